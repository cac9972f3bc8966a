/*
 * Shows one trim slider row per input source and keeps the rows in step with the device's source
 * list. After resume, on an SMoIPControlPoint, the first source list received builds the adapter
 * and list view, and later lists are merged into that first list by index. Slider releases come
 * back through onProgressChanged and go to the view model. The reset button runs the view model's
 * paced reset and refreshes all rows when it completes. The adapter copies the list but not its
 * entries, so trim changes made by the view model or by the merge show in the rows on the next
 * rebind.
 */
package com.miretro.edgecontroller.volume.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class VolumeTrimDialogFragment extends DialogFragment implements VolumeTrimListAdapter.ISeekBarChangeListener
{
    private static final String          TAG      = "VTDF";
    private VolumeTrimListAdapter adapter;
    private IVolumeTrim.ViewModel viewModel;
    private List<InputSource>     inputSourceList;
    /**
     * Guards the reset button: set when a reset starts and cleared on completion or error, so taps
     * during a reset do nothing.
     */
    private Boolean               resetInProgress = false;
    private ProgressBar progressBarLarge;
    
    private CompositeDisposable compositeDisposable;
    
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model is kept across configuration changes and
        // cleared only when the fragment is finally destroyed.
        viewModel = ViewModelProviders.of(this)
                                      .get(VolumeTrimViewModelImpl.class);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        compositeDisposable = new CompositeDisposable();
    }
    
    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();
        // Only SMoIPControlPoint has the source-list stream, which systemSourcesDisposable casts
        // to, so other control points get no rows.
        if (ControlPoint.getInstance() instanceof SMoIPControlPoint)
        {
            compositeDisposable.add(systemSourcesDisposable());
        }
    }
    
    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause");
        super.onPause();
        // Stops the source-list updates. On the next resume the adapter already exists, so the new
        // subscription goes straight to the merge path.
        compositeDisposable.clear();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.dialog_trim_settings, container, false);
        ProgressBar progressBar = rootView.findViewById(R.id.volume_trim_progress);
        progressBarLarge = rootView.findViewById(R.id.volume_trim_progress_large);
        Button resetAllButton = rootView.findViewById(R.id.volume_trim_reset_button);
        RxView.clicks(resetAllButton).observeOn(AndroidSchedulers.mainThread()).subscribe(unit ->
        {
            if (!resetInProgress)
            {
                resetInProgress = true;
                progressBar.setVisibility(View.VISIBLE);
                Log.d(TAG, "resetAllTrim");
                // Completion drives the UI, not each item: onNext does nothing, and onComplete
                // rebinds every row because the view model has already zeroed the shared entries.
                viewModel.resetAllTrim(inputSourceList).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InputSource>()
                {
                    @Override
                    public void onSubscribe(final Disposable d) {}
                    
                    @Override
                    public void onNext(final InputSource inputSource)
                    {
                    }
                    
                    @Override
                    public void onError(final Throwable e) {Log.logThrowable(TAG, "resetAllTrim", e);
                        progressBar.setVisibility(View.GONE);
                        resetInProgress = false;
                    }
                    
                    @Override
                    public void onComplete()
                    {
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        resetInProgress = false;
                    }
                });
            }
        });
        return rootView;
    }
    
    /**
     * Needs the fragment's view, so it runs from the source-list callback, which is only
     * subscribed in onResume, after onCreateView.
     */
    private void setUpRecyclerView()
    {
        Log.d(TAG, "setUpRecyclerView");
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(getResources().getDrawable(R.drawable.volume_trim_list_divider));
        RecyclerView recyclerView = getView().findViewById(R.id.trim_recycler_view);
        recyclerView.addItemDecoration(itemDecorator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are turned off next, so a notifyItemChanged from the merge updates a
        // row in place instead of cross-fading it.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    
    private Disposable systemSourcesDisposable()
    {
        return ((SMoIPControlPoint) ControlPoint.getInstance()).subscribeToSystemSources()
                                                               .subscribe(new Consumer<List<InputSource>>()
                                                               {
                                                                   @Override
                                                                   public void accept(final List<InputSource> inputSources) throws Exception
                                                                   {
                                                                       Log.d(TAG, "RX system/sources");
                                                                       // A null adapter marks the first list.
                                                                       // inputSourceList keeps that list object, and each
                                                                       // later list is merged into it rather than replacing
                                                                       // it.
                                                                       if (adapter == null)
                                                                       {
                                                                           Log.d(TAG, "Initialising adapter");
                                                                           inputSourceList = inputSources;
                                                                           adapter = new VolumeTrimListAdapter(inputSources, VolumeTrimDialogFragment.this);
                                                                           setUpRecyclerView();
                                                                           progressBarLarge.setVisibility(View.GONE);
                                                                       }
                                                                       else
                                                                       {
                                                                           // Entries are matched by index over the first list's
                                                                           // length, so this relies on later lists holding the
                                                                           // same sources in the same order and at least as
                                                                           // many of them.
                                                                           InputSource oldSource;
                                                                           InputSource newSource;
                                                                           // update trim and name if changed
                                                                           for(int inputLoop = 0; inputLoop < inputSourceList.size(); inputLoop++)
                                                                           {
                                                                               oldSource = inputSourceList.get(inputLoop);
                                                                               newSource = inputSources.get(inputLoop);
                                                                               // Trim is compared by current value only, and name
                                                                               // by equals. A change in either copies both onto the
                                                                               // kept entry, which the adapter shares, then rebinds
                                                                               // that one row. setSourceTrim has already written a
                                                                               // user's own change into the entry, so the device
                                                                               // echoing it compares equal and causes no rebind.
                                                                               if((oldSource.getTrim().getCurrent() != newSource.getTrim
                                                                                       ().getCurrent()) || (!oldSource.getName().equals(newSource.getName())))
                                                                               {
                                                                                   Log.d(TAG, "CHANGED: ["+inputLoop+"] id="+newSource.getId()+" trim="+newSource.getTrim().getCurrent()+" name="+newSource.getName());
                                                                                   inputSourceList.get(inputLoop).setTrim(newSource.getTrim());
                                                                                   inputSourceList.get(inputLoop).setName(newSource.getName());
                                                                                   adapter.notifyItemChanged(inputLoop);
                                                                               }
                                                                           }
                                                                       }
                                                                   }
                                                               }, new Consumer<Throwable>()
                                                               {
                                                                   @Override
                                                                   public void accept(final Throwable throwable) throws Exception
                                                                   {
                                                                       Log.logThrowable(TAG, "systemSourcesDisposable", throwable);
                                                                   }
                                                               });
    }
    
    /**
     * Called when a slider is released. position is the row's layout position, and progress is the
     * slider position, which the view model turns into a trim value.
     */
    @Override
    public void onProgressChanged(final int progress, final int position)
    {
        Log.d(TAG, "onProgressChanged [" + position + "] trimValue=" + progress);
        viewModel.setSourceTrim(progress, adapter.getItemAt(position));
    }
}
