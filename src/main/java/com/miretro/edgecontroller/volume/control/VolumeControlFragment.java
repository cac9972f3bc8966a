/*
 * Drives a circular volume control and a mute button from a shared control point. When resumed, it
 * subscribes to mute-button clicks, a one-off volume read, a volume change stream and a mute
 * change stream, all observed on the main thread and held in one CompositeDisposable that is
 * cleared on pause. When the user drags the arc, the new value is sent back as a volume
 * percentage, but a large upward jump is capped at ten above the current volume and animated
 * there. The touch callbacks, the animator and the incoming stream share the fields userTouching,
 * firstTouch, animating and currentVolume, which decide whether a server value moves the arc.
 */
package com.miretro.edgecontroller.volume.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.view.SeekArc;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class VolumeControlFragment extends Fragment implements SeekArc.OnSeekArcChangeListener
{
    private static final String      TAG                 = "VOL";
    /**
     * Local copy of the mute state. setMute writes it from button toggles and from the server's
     * mute stream, and a drag reads it to decide whether to unmute first.
     */
    private              boolean     muted               = false;
    private              SeekArc     seekArc;
    private              ImageButton muteButton;
    /**
     * True from the start to the end of a touch on the arc. While it is true, server volume
     * updates change currentVolume but leave the arc where the finger is.
     */
    private              boolean     userTouching;
    private              CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Last volume taken from the server or from the end of an animation; drag jumps are measured
     * against this baseline.
     */
    private int                     currentVolume       = 0;
    
    /**
     * Set from the animator's start until its end or cancel; while set, drag events and server
     * volume updates are dropped.
     */
    private boolean        animating = false;
    /**
     * True at the start of each touch and after each capping animation, so the next move is held
     * to the tighter 10-step limit.
     */
    private boolean        firstTouch = true;
    private ValueAnimator  animator;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_volume_control, container, false);
        
        seekArc = view.findViewById(R.id.volume_control_seekarc);
        muteButton = view.findViewById(R.id.volume_control_mute_button);
        
        seekArc.setOnSeekArcChangeListener(this);
        seekArc.setTouchInSide(true);
        seekArc.setRoundedEdges(true);
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Subscriptions are made here and dropped in onPause, so the views are not updated while
        // the fragment is out of the foreground.
        compositeDisposable.add(RxView.clicks(muteButton)
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(unit -> toggleMute()));
        // A single read seeds both currentVolume and the arc before any stream update arrives.
        compositeDisposable.add(ControlPoint.getInstance().getVolume()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(volume -> {
                                                currentVolume = volume.intValue();
                                                seekArc.setProgress(currentVolume);
                                            }, Log::logThrowable));
        // retry() resubscribes after any error without limit, so the stream keeps running after
        // failures.
        compositeDisposable.add(ControlPoint.getInstance().subscribeToVolume()
                                .observeOn(AndroidSchedulers.mainThread())
                                .retry()
                                .subscribe(volume -> 
                                        {
                                          if (!animating) // Do not process while animation is updating
                                          {
                                              // Check if user touching screen
                                              if (userTouching)
                                              {
                                                  // Only the baseline moves, so the thumb doesn't jump
                                                  // away from the finger mid-drag.
                                                  currentVolume = volume.intValue();
                                              }
                                              else
                                              {
                                                  currentVolume = volume.intValue();
                                                  seekArc.setProgress(currentVolume);
                                              }
                                          }
                                        },
                                        Log::logThrowable)
                                       );
        
        compositeDisposable.add(ControlPoint.getInstance().subscribeMuteChanges()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(this::setMute, Log::logThrowable));
    }
    
    
    /**
     * Updates the flag and swaps the button icon; it sends nothing to the device, so callers that
     * need the device changed must also call ControlPoint.setMute.
     */
    private void setMute(Boolean muted)
    {
        this.muted = muted;
        if (muted)
        {
            muteButton.setImageResource(R.drawable.ic_mute_icon);
        }
        else
        {
            muteButton.setImageResource(R.drawable.ic_volume_icon);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // clear() disposes the current subscriptions but leaves the container usable, so onResume
        // can add new ones.
        compositeDisposable.clear();
    }
    
    /**
     * Flips the icon at once, before the device answers, then sends the new state; the reply is
     * ignored and errors are only logged.
     */
    private void toggleMute()
    {
        if (muted)
        {
            setMute(false);
            compositeDisposable.add(ControlPoint.getInstance().setMute(false)
                                                .subscribe(result -> {}, Log::logThrowable));
        }
        else
        {
            setMute(true);
            compositeDisposable.add(ControlPoint.getInstance().setMute(true)
                                                .subscribe(result -> {}, Log::logThrowable));
        }
    }
    
    @Override
    public void onProgressChanged(final SeekArc seekArc, final int progress, final boolean fromUser)
    {
        if (fromUser)
        {
            int targetVolume = progress;

            // -- if MUTE is on, turn it off
            if (muted)
            {
                // Dragging while muted sends an unmute but leaves the local muted flag and icon
                // unchanged.
                compositeDisposable.add(ControlPoint.getInstance().setMute(false)
                        .subscribe(result -> {}, Log::logThrowable));
            }
            // Moves made while the cap animation runs are dropped, so the finger position doesn't
            // override the animated value.
            if(animating)
            {
                return;
            }
            // Caps upward jumps: the first move of a touch may go at most 10 above currentVolume,
            // and any later move at most 40. Example: with currentVolume 20, a first move to 35 is
            // above 30, so the target becomes 30; a later move to 55 passes because it is not
            // above 60. Downward moves are never capped.
            if ((firstTouch && progress > currentVolume + 10) || progress > currentVolume + 40)
            {
                targetVolume = currentVolume + 10;
                animateVolumeChange(seekArc, targetVolume);
            }
            // Sent whether or not the value was capped; for a capped move the target goes out at
            // once while the arc is still animating toward it.
            setCurrentVolume(targetVolume);
            firstTouch = false;
        }
    }
    
    /**
     * Animates the arc linearly from currentVolume to targetVolume; on end or cancel, animationEnd
     * stores the target as the new currentVolume.
     */
    private void animateVolumeChange(final SeekArc seekArc, final int targetVolume)
    {
        // Cancelling the running animator fires its cancel listener, which sets currentVolume to
        // the old target, so the new animation starts from there.
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }
        
        animator = ValueAnimator.ofInt(currentVolume, targetVolume);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> seekArc.setProgress((Integer) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(final Animator animation)
            {
                super.onAnimationEnd(animation);
                animationEnd(targetVolume);
            }
            
            @Override
            public void onAnimationStart(final Animator animation)
            {
                super.onAnimationStart(animation);
                animating = true;
            }
            
            @Override
            public void onAnimationCancel(final Animator animation)
            {
                super.onAnimationCancel(animation);
                animationEnd(targetVolume);
            }
        });
        
        animator.start();
    }
    
    /**
     * Also re-arms firstTouch, so the first drag move after a capped jump is again limited to 10
     * above the new baseline.
     */
    private void animationEnd(final int volume)
    {
        firstTouch = true;
        animating = false;
        currentVolume = volume;
    }
    
    
    @Override
    public void onStartTrackingTouch(final SeekArc seekArc)
    {
        userTouching = true;
        firstTouch = true;
    }
    
    @Override
    public void onStopTrackingTouch(final SeekArc seekArc)
    {
        userTouching = false;
        // Cleared so a finished touch doesn't leave the tighter limit armed; onStartTrackingTouch
        // arms it again.
        firstTouch = false;
        AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.VOLUME_CHANGE_WHEEL, true);
    }
    
    private void setCurrentVolume(final int volumePercent)
    {
        // Casts the shared control point to SMoIPControlPoint to reach setVolumePercent; the
        // result is ignored and errors are logged.
        compositeDisposable.add(((SMoIPControlPoint) ControlPoint.getInstance()).setVolumePercent(volumePercent)
                                            .subscribe(result -> {}, Log::logThrowable));
    }
}
