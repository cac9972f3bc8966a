/*
 * Displays the list of input sources and forwards the user's changes to a SourcesPresenter. The
 * presenter is registered in onResume and unregistered in onPause; while registered, it subscribes
 * to the two subjects here and pushes source lists into updateSourcesList. Adapter callbacks give
 * a row position, which is turned into the InputSource at that index and emitted as a pair. The
 * first list builds the adapter, and later lists only update entries whose name or uiSelectable
 * flag changed.
 */
package com.miretro.edgecontroller.sources;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SourcesFragment extends Fragment implements SourcesPresenter.View, SourceListAdapter.IOnTextChangeListener, SourceListAdapter.IUiIsEnabledChangeListener {

    private static final String TAG = "SRCF";

    private SourcesPresenter presenter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SourceListAdapter adapter;
    private List<InputSource> inputSourceList;

    /**
     * PublishSubject keeps no past values, so edits made while the presenter is not subscribed,
     * such as after onPause, are not delivered later.
     */
    private PublishSubject<Pair<InputSource, String>> sourceNamePublishSubject = PublishSubject.create();
    private PublishSubject<Pair<InputSource, Boolean>> uiSelectablePublishSubject = PublishSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SourcesPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sources, container, false);
        progressBar = view.findViewById(R.id.sources_progress_spinner);
        recyclerView = view.findViewById(R.id.sources_recycler_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public Observable<Pair<InputSource, String>> sourceNameObservable() {
        return sourceNamePublishSubject;
    }

    @Override
    public Observable<Pair<InputSource, Boolean>> uiSelectableObservable() {
        return uiSelectablePublishSubject;
    }

    @Override
    public void displayError(int stringResourceID) {
        Toast.makeText(getActivity(), stringResourceID, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTextChange(String newText, int position) {
        // Only the upper bound is checked here; the adapter already drops negative positions.
        if (inputSourceList != null && inputSourceList.size() > position) {
            sourceNamePublishSubject.onNext(new Pair<>(inputSourceList.get(position), newText));
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked, int position) {
        if (inputSourceList != null && inputSourceList.size() > position) {
            uiSelectablePublishSubject.onNext(new Pair<>(inputSourceList.get(position), isChecked));
        }
    }

    @Override
    public void updateSourcesList(List<InputSource> inputSources) {
        Log.d(TAG, "updateSourcesList");
        // The first list is kept and also handed to the adapter, which copies the list but shares
        // the InputSource objects, so changing those objects below is what the adapter shows when
        // a row is rebound.
        if (this.inputSourceList == null) {
            // First time getting data
            this.inputSourceList = inputSources;
            adapter = new SourceListAdapter(inputSources, this, this);
            progressBar.setVisibility(View.GONE);
            setupRecyclerView();
        } else {
            // Update existing only if Source.uiSelectable or Source.name has changed
            for (int i = 0; i < inputSourceList.size(); i++) {
                InputSource oldSource = inputSourceList.get(i);
                InputSource newSource = inputSources.get(i);

                if (oldSource.isUiSelectable() != newSource.isUiSelectable() ||
                        !oldSource.getName().equals(newSource.getName())) {
                    Log.d(TAG, "CHANGED: [" + i + "] id=" + newSource.getId() + " name=" + newSource.getName() + " uiSelectable=" + newSource.isUiSelectable());
                    inputSourceList.get(i).setName(newSource.getName());
                    inputSourceList.get(i).setUiSelectable(newSource.isUiSelectable());
                    // Rebinding the row updates its text and switch; the switch update is not
                    // reported back as a user toggle because of the adapter's flag.
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(getResources().getDrawable(R.drawable.sources_list_divider));
        recyclerView.addItemDecoration(itemDecorator);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Without change animations, notifyItemChanged rebinds the row in place instead of
        // cross-fading an old view and a new one.
        itemAnimator.setSupportsChangeAnimations(false);
    }
}
