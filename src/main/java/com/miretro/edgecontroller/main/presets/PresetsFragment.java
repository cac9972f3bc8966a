/*
 * Lists IR presets and acts as PresetsPresenter's view. User input becomes events on four subjects
 * the presenter subscribes to: a row tap selects, a delete-button tap deletes, a long press asks
 * to save the current source and volume into that preset number, and the edit button toggles edit
 * mode. The presenter pushes back loading state, the preset list, the edit-mode icon and errors.
 * It is registered in onResume and unregistered in onPause, and the adapter is dropped there so
 * the next loaded list builds a new one.
 */
package com.miretro.edgecontroller.main.presets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.main.FragmentTouchListener;
import com.miretro.edgecontroller.main.presets.model.data.Preset;
import com.miretro.edgecontroller.smoip.SMoIPUtils;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import retrofit2.HttpException;

/**
 * Fragment displaying IR Presets.
 */

public class PresetsFragment extends Fragment implements PresetsPresenter.View, PresetListAdapter.IOnLongClickListener, PresetListAdapter.IOnClickListener {
    private static final String TAG = "PREF";

    private PresetsPresenter presenter;

    private ImageButton editModeImageButton;
    private RecyclerView recyclerView;
    private PresetListAdapter adapter;
    private ProgressBar progressBar;

    private PublishSubject<Preset> selectPresetPublishSubject;
    private PublishSubject<Preset> deletePresetPublishSubject;
    private PublishSubject<Integer> addPresetPublishSubject;
    private PublishSubject<Boolean> editModeClickedPublishSubject;

    private FragmentTouchListener fragmentTouchListener;

    {
        // The subjects are created once per fragment instance, so every presenter registration
        // subscribes to the same ones; being PublishSubjects, they drop events fired while no
        // presenter is registered.
        editModeClickedPublishSubject = PublishSubject.create();
        addPresetPublishSubject = PublishSubject.create();
        deletePresetPublishSubject = PublishSubject.create();
        selectPresetPublishSubject = PublishSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_presets, container, false);

        editModeImageButton = view.findViewById(R.id.presets_edit_mode_button);
        recyclerView = view.findViewById(R.id.presets_recycler_view);
        progressBar = view.findViewById(R.id.presets_progressbar);

        // A new presenter is made for each created view, but it only starts listening in onResume.
        presenter = new PresetsPresenter();

        // Always emits true; the presenter ignores the value and flips its own edit-mode flag.
        RxView.clicks(editModeImageButton).subscribe(o -> editModeClickedPublishSubject.onNext(true));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Forwards each touch on the list to the host activity captured in onAttach.
        recyclerView.setOnTouchListener((touchedView, motionEvent) -> {
            fragmentTouchListener.onFragmentTouch(motionEvent);

            // we don't have to take care of the event, so return false
            return false;
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentTouchListener; otherwise attaching fails with
        // ClassCastException.
        if (context instanceof FragmentTouchListener) {
            fragmentTouchListener = (FragmentTouchListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement FragmentTouchListener");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Registering subscribes the presenter to this view's subjects and starts a preset load.
        presenter.register(this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        presenter.unregister();
        // Dropping the adapter makes the next updatePresetList create and attach a fresh one.
        // Until then, setEditMode and onItemClick do nothing.
        adapter = null;
    }

    @Override
    public Observable<Integer> onAddPreset() {
        return addPresetPublishSubject;
    }

    @Override
    public Observable<Preset> onDeletePreset() {
        return deletePresetPublishSubject;
    }

    @Override
    public Observable<Preset> onSelectPreset() {
        return selectPresetPublishSubject;
    }

    @Override
    public Observable<Boolean> onEditModeClick() {
        return editModeClickedPublishSubject;
    }

    @Override
    public void setEditModeResID(int res) {
        editModeImageButton.setImageResource(res);
    }

    @Override
    public void setEditMode(boolean edoitModeEnabled) {
        // the adapter only exists once the preset list has been loaded
        if (adapter != null) {
            adapter.setEditMode(edoitModeEnabled);
        }
    }

    @Override
    public void updatePresetList(ArrayList<Preset> presetList) {
        updateRecyclerView(presetList);
    }

    @Override
    public void displayError(HttpException e) {
        // Maps the HTTP error to a string resource through SMoIPUtils.httpExceptionToResId and
        // shows it briefly.
        Toast.makeText(getContext(), getString(SMoIPUtils.httpExceptionToResId(e)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        int pos = position + 1; // Preset numbers are 1-based

        // For example, a long press on the first row (position 0) asks the presenter to save
        // preset 1.
        addPresetPublishSubject.onNext(pos);
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick view=" + view.getId());
        // The adapter check ignores clicks arriving after onPause has dropped the adapter.
        if (adapter != null && adapter.getItemAt(position) != null) {
            // Row, delete and move clicks all arrive here. Only the row and delete-button ids act;
            // the move handle falls to default and does nothing.
            switch (view.getId()) {
                case R.id.item_preset:
                    selectPresetPublishSubject.onNext(adapter.getItemAt(position));
                    break;
                case R.id.item_preset_delete:
                    deletePresetPublishSubject.onNext(adapter.getItemAt(position));
                    break;
                default:
                    break;
            }
        }
    }

    private void updateRecyclerView(@NonNull final ArrayList<Preset> presets) {
        Log.d(TAG, "updateRecyclerView");
        for(Preset p : presets) {
            // Blank names are replaced in place with the misc_empty string on the Preset objects
            // themselves; the adapter compares against that same string to disable delete.
            if (p.getName().isEmpty()) {
               p.setName(getString(R.string.misc_empty));
            }
        }
        Log.d(TAG, "adapter=" + adapter);
        // The first list after the view is created, or after onPause, builds the adapter; later
        // lists replace its contents.
        if (adapter == null) {
            adapter = new PresetListAdapter(presets, this, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.update(presets);
        }
    }

    @Override
    public void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
