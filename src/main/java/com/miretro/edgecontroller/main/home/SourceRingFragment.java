/*
 * Drives the source selection ring: it fills an InputSourceSelectionView from the control point's
 * input source list, keeps the ring's selection in step with the device's current source, and
 * sends the user's choices back to the control point. onResume opens four subscriptions that share
 * one CompositeDisposable, and onPause clears them together with any pending throttle callback.
 * Outgoing choices pass through updateSource, which sends the first one at once and merges later
 * ones with a 300 ms timer. Incoming source events are kept in currentInputSource, so a source
 * list that arrives later can still restore the selection.
 */
package com.miretro.edgecontroller.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.analytics.model.KeyVal;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Fragment for SOURCE ring
 *
 */
public class SourceRingFragment extends Fragment implements InputSourceSelectionView.SourceChangeListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "SRCRF";

    private InputSourceSelectAdapter inputSourceSelectAdapter;
    private PowerState powerState = PowerState.NETWORK_STANDBY;
    private InputSourceSelectionView inputSourceSelectionView;
    private CompositeDisposable compositeDisposable;
    private ProgressBar progressSpinner;

    // source change waiting for power on
    private Boolean deferredSourceSwitchPending = false;
    /**
     * Latest source passed to updateSource; the throttle timer sends it when a burst of changes
     * ends.
     */
    private InputSource deferredSource;
    /**
     * Last source reported by the device, kept so a source list that arrives after it can select
     * it.
     */
    private InputSource currentInputSource = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Created once here rather than in onResume, because onPause only clears it and each
        // resume reuses the same container.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View inflatedView = inflater.inflate(R.layout.fragment_source_ring, container, false);

        progressSpinner = inflatedView.findViewById(R.id.source_ring_progress_spinner);

        inputSourceSelectionView = inflatedView.findViewById(R.id.sourceInputs);
        inputSourceSelectionView.setOnItemSelectedListener(this);
        inputSourceSelectionView.setSourceChangedListener(this);

        // Starts empty; the real items arrive through getInputSourceListDisposable.
        inputSourceSelectAdapter = new InputSourceSelectAdapter(getContext() , new ArrayList<>());
        // Registered before setAdapter so the selection view sees each later setItems change.
        inputSourceSelectAdapter.registerDataSetObserver(inputSourceSelectionView.getDataSetObserver());
        inputSourceSelectionView.setAdapter(inputSourceSelectAdapter);

        return inflatedView;
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();

        // Every subscription below calls ControlPoint.getInstance(), so with no instance nothing
        // is subscribed until the next resume.
        if (null == ControlPoint.getInstance() ) {
            Log.d(TAG,"ControlPoint == null. Aborting.");
            return;
        }
        compositeDisposable.add(currentSourceSubscription());
        compositeDisposable.add(sourceChangesSubscription());
        compositeDisposable.add(powerStateDisposable());
        compositeDisposable.add(getInputSourceListDisposable());
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        // clear() disposes all four subscriptions and any in-flight setSource calls but leaves the
        // container usable for the next onResume.
        compositeDisposable.clear();
        // Drops a pending throttled send, so no source change goes out while the fragment is
        // paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private void setSourceNow(InputSource inputSource) {
        Log.d(TAG,"setSourceNow id=" + inputSource.getId());
        // Analytics are logged only when setSource emits; errors are just logged. The disposable
        // joins the composite so onPause cancels it.
        Disposable d = ControlPoint.getInstance().setSource(inputSource).subscribe(o -> {
            AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.SOURCE_SELECT_WHEEL, true,
                    new KeyVal<>("SourceID", inputSource.getId()), new KeyVal<>("SourceName", inputSource.getName()));
        }, Log::logThrowable);
        compositeDisposable.add(d);
    }

    private Boolean throttling = false;
    private Integer throttleEventCount = 0;
    /**
     * Bound to the looper of the thread that creates the fragment, so the runnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "(tx throttler) count=" + throttleEventCount);
            // Ends the burst, so the next updateSource sends immediately again.
            throttling = false;
            // A count of 0 means the only event in the burst was already sent by updateSource, so
            // nothing is repeated.
            if (throttleEventCount > 0) {
                // newest event so execute it
                setSourceNow(deferredSource);
            }
        }
    };

    @Override
    public void updateSource(InputSource inputSource) {

        Log.d(TAG, "updateSource id=" + inputSource.getId());
        // While a switch waits for power on, user choices are dropped rather than queued.
        if (deferredSourceSwitchPending) {
            // waiting for power on before changing source
            return;
        }

        // throttle the transmit of source change events
        if (!throttling) {
            // Worked example: choices A, B and C arrive 100 ms apart. A is sent here at once; B
            // and C only raise the count to 2 and replace deferredSource; 300 ms after C the
            // runnable sends C. A single choice is sent once.
            throttling = true;
            setSourceNow(inputSource);
            throttleEventCount = 0;
        } else {
            throttleEventCount++;
        }
        // Set for every event, including the one just sent, so the runnable always holds the
        // newest choice.
        deferredSource = inputSource;
        // replace any existing timeout
        handler.removeCallbacks(runnable);
        // Restarting the timer on each event means the send happens 300 ms after the last change,
        // not the first.
        handler.postDelayed(runnable, 300);
    }

    private Disposable getInputSourceListDisposable() {
        // The cast requires the control point instance to be an SMoIPControlPoint; any other type
        // throws ClassCastException here.
        return ((SMoIPControlPoint) ControlPoint.getInstance()).subscribeToInputSourceList().subscribe(sources -> {
            Log.d(TAG, "system/sources " + sources.toString() +
                    " currentInputSource=" + currentInputSource );

            inputSourceSelectAdapter.setItems(sources);
            // Re-initialises the ring for the new items before the remembered source is applied.
            inputSourceSelectionView.init();

            if (currentInputSource != null) {
                // Restores a source that was reported while the list was still empty, when
                // selectInputSource could not move the selection.
                inputSourceSelectionView.setInitialInputSource(currentInputSource);
            }

            // The spinner is hidden on the first list emission and stays hidden for later ones.
            progressSpinner.setVisibility(View.GONE);
        }, e -> Log.logThrowable(TAG, "", e));
    }


    private Disposable powerStateDisposable() {
        return ControlPoint.getInstance().subscribeToPowerState().subscribe(powerState -> {
            Log.d(TAG, "powerState " + powerState);
            this.powerState = powerState;

            if (powerState == PowerState.ON) {
                // Sends the source that was held back while the device was off, then clears the
                // flag so it is sent once.
                if (deferredSourceSwitchPending) {
                    setSourceNow(deferredSource);
                    deferredSourceSwitchPending = false;
                }
            } else if (powerState == PowerState.NETWORK_STANDBY) {
                // Integer.MIN_VALUE is passed straight to the selection view as the position in
                // network standby.
                inputSourceSelectionView.setSelection(Integer.MIN_VALUE);
            }
        }, Log::logThrowable);
    }

    private Disposable currentSourceSubscription() {
        return ControlPoint.getInstance().getCurrentSource().subscribe(currentSource -> {
            Log.d(TAG, "SourceChange (1) " +
                    (currentInputSource == null ? "NULL" : currentInputSource.getId()) +
                    " -> " + currentSource.getId() + " (name=" + currentSource.getName() + ")");
            // Both this one-off current source and the change stream below funnel into
            // selectInputSource.
            selectInputSource(currentSource);
        }, e -> Log.logThrowable(TAG, "currentSourceSubscription", e));
    }

    private Disposable sourceChangesSubscription() {
        return ControlPoint.getInstance().subscribeSourceChanges().subscribe(currentSource -> {
            Log.d(TAG, "SourceChange (2) " +
                    (currentInputSource == null ? "NULL" : currentInputSource.getId()) +
                    " -> " + currentSource.getId() + " (name=" + currentSource.getName() + ")");
            selectInputSource(currentSource);
        }, e -> Log.logThrowable(TAG, "sourceChangesSubscription", e) );
    }

    private void selectInputSource(InputSource inputSource) {
        // Position lookup is left to the adapter; the count check below guards against an empty
        // list.
        int pos = inputSourceSelectionView.getAdapter().getSourcePosition(inputSource);
        int count = inputSourceSelectionView.getAdapter().getCount();
        Log.d(TAG, "selectInputSource pos=" + pos + " id=" + inputSource.getId() + " count=" + count);
        // With no items yet the selection is left alone, but the source is still stored for the
        // list subscription to apply.
        if (count > 0) {
            inputSourceSelectionView.setSelection(pos);
        }
        currentInputSource = inputSource;
    }

    @Override
    public void onItemSelected(AdapterView<?> listView, View view, int position, long id) {
        // Only logs the choice; sending a source change goes through updateSource instead.
        InputSource inputSource = (InputSource) listView.getItemAtPosition(position);
        Log.d(TAG, "Source selected " + inputSource.getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
