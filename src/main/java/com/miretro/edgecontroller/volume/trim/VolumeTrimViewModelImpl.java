/*
 * Turns trim edits from the trim screen into set-input-source requests on the shared control
 * point. Both paths change the InputSource objects in place before sending them, and each send
 * subscription is kept in one CompositeDisposable that is cleared when the view model is cleared.
 */
package com.miretro.edgecontroller.volume.trim;

import androidx.lifecycle.ViewModel;

import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.volume.trim.model.VolumeTrimConstants;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VolumeTrimViewModelImpl extends ViewModel implements IVolumeTrim.ViewModel
{
    private static final String TAG = "VTVM";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    
    public VolumeTrimViewModelImpl()
    {
        Log.d(TAG, "VolumeTrimViewModelImpl");
    }
    
    @Override
    public void onCleared()
    {
        Log.d(TAG, "onCleared");
        compositeDisposable.clear();
    }
    
    
    @Override
    public void setSourceTrim(final int trimVal, final InputSource inputSource)
    {
        // Sources without trim data are skipped, so such a row never sends.
        if (inputSource != null && inputSource.getTrim() != null)
        {
            // -- trimVal is the seek bar position in TRIM_STEP_CB steps; convert it to a trim value offset by the trim minimum
            Integer trim = trimVal * VolumeTrimConstants.TRIM_STEP_CB + inputSource.getTrim().getMinimum();
            // Skips the write if the value is unchanged. With minimum -100 and step 5, position 25
            // gives 25 * 5 - 100 = 25.
            if (inputSource.getTrim().getCurrent() != trim.intValue())
            {
                Log.d(TAG, "setSourceTrim " + trim);
                // The new value goes into the shared entry before sending, so the row and the
                // fragment's list already hold it.
                inputSource.getTrim().setCurrent(trim);
                // Sent with a bare subscribe(), so the result is not used.
                compositeDisposable.add(ControlPoint.getInstance().setInputSource(inputSource).subscribe());
            }
        }
        
    }
    
    /**
     * Cold: nothing is reset until the caller subscribes. Zipping with a 50 ms interval sends one
     * source per tick, and the zip completes once the list runs out; for 4 sources, writes go out
     * at about 50, 100, 150 and 200 ms, followed by completion.
     */
    @Override
    public Observable<InputSource> resetAllTrim(final List<InputSource> sourceTrimList)
    {
        Log.d(TAG, "resetAllTrim");
        return Observable.fromIterable(sourceTrimList)
                         .zipWith(Observable.interval(50, TimeUnit.MILLISECONDS), new BiFunction<InputSource, Long, InputSource>()
                         {
                             @Override
                             public InputSource apply(final InputSource inputSource, final Long aLong)
                             {
                                 return inputSource;
                             }
                         })
                         .doOnNext(inputSource ->
                         {
                             // Each source is set to 0 whatever its range. This runs on the
                             // interval's scheduler, not the main thread.
                             inputSource.getTrim().setCurrent(0);
                             compositeDisposable.add(ControlPoint.getInstance().setInputSource(inputSource).subscribe());
                         });
    }
}
