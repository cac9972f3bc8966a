/*
 * Shows the shuffle, repeat, play/pause and skip buttons and keeps them in step with the state
 * reported by the current control point. While resumed, it subscribes to play-control capabilities
 * on any control point. On an SMoIPControlPoint it also subscribes to play state, shuffle, repeat,
 * source and queue info. The streams fill the fields that the click handlers read to pick a
 * command, and the capability stream enables or disables each button. Click commands join the same
 * CompositeDisposable, so onPause cancels them along with the streams.
 */
package com.miretro.edgecontroller.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.analytics.model.KeyVal;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.PlayControl;
import com.miretro.edgecontroller.model.PlayControlCapabilities;
import com.miretro.edgecontroller.model.PlayState;
import com.miretro.edgecontroller.smoip.model.ModeRepeat;
import com.miretro.edgecontroller.smoip.model.QueueInfo;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaybackControlsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PlaybackControlsFragment";

    private ImageButton shuffleIcon;
    private ImageButton repeatIcon;
    private ImageButton playIcon;
    private ImageButton skipNextIcon;
    private ImageButton skipPrevIcon;
    /**
     * Null until the first spec arrives; togglePlaying, toggleShuffle and toggleRepeat ignore
     * clicks while it is null.
     */
    private PlayControlCapabilities currentPlayControlSpec;
    /**
     * Null until the first play state arrives, and null counts as not playing, so the button shows
     * play and togglePlaying sends play.
     */
    private PlayState currentPlayState;
    /**
     * Read only for the MEDIA_PLAYER check that gates the shuffle analytics.
     */
    private InputSource inputSource;
    /**
     * Created once in onCreate and only cleared in onPause, so it can be refilled on every
     * onResume.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Set only from the device's shuffle stream; toggleShuffle never flips it locally.
     */
    private boolean shuffle = false;
    /**
     * These four flags are recomputed from each spec and read by updatePlayIcon to choose the
     * drawable.
     */
    private boolean pauseSupported = false;
    private boolean playSupported = false;
    private boolean stopSupported = false;
    private boolean toggleSupported = false;

    /**
     * Total from the latest QueueInfo, 0 until one arrives; reported as QueueLength in the shuffle
     * analytics.
     */
    private int queueLength = 0;

    public PlaybackControlsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        shuffleIcon = view.findViewById(R.id.media_shuffle);
        repeatIcon = view.findViewById(R.id.media_repeat);
        playIcon = view.findViewById(R.id.media_play);
        skipNextIcon = view.findViewById(R.id.media_skip_next);
        skipPrevIcon = view.findViewById(R.id.media_skip_back);

        shuffleIcon.setOnClickListener(this);
        repeatIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        skipNextIcon.setOnClickListener(this);
        skipPrevIcon.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // With no control point nothing subscribes, so the spec stays null and the guarded
        // handlers ignore clicks.
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        // The helpers below cast to SMoIPControlPoint, so they may only run behind this check;
        // other control points get capability updates alone.
        if (ControlPoint.getInstance() instanceof SMoIPControlPoint) {
            compositeDisposable.add(playStateDisposable());
            compositeDisposable.add(shuffleDisposable());
            compositeDisposable.add(repeatDisposable());
            compositeDisposable.add(currentSourceDisposable());
            compositeDisposable.add(sourceChangesDisposable());
            compositeDisposable.add(queueInfoDisposable());
        }

        // Added for every control point; its callback also calls updatePlayIcon, which reads
        // currentPlayState from the play-state stream.
        compositeDisposable.add(playControlSpecDisposable());
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // clear disposes everything held, including commands from clicks still in flight, but
        // leaves the container usable for the next onResume.
        compositeDisposable.clear();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v.getId());
        switch (v.getId()) {
            case R.id.media_shuffle:
                Log.d(TAG, "SHUFFLE");
                toggleShuffle();
                break;
            case R.id.media_repeat:
                Log.d(TAG, "REPEAT");
                toggleRepeat();
                break;
            case R.id.media_play:
                Log.d(TAG, "PLAY");
                togglePlaying();
                break;
            case R.id.media_skip_next:
                Log.d(TAG, "SKIP_NEXT");
                skipTrack(true);
                break;
            case R.id.media_skip_back:
                Log.d(TAG, "SKIP_PREV");
                skipTrack(false);
                break;
        }
    }

    private void toggleShuffle() {
        // Clicks are ignored until the first play control spec has arrived, and on a control point
        // that is not SMoIP.
        if (currentPlayControlSpec == null || !(ControlPoint.getInstance() instanceof SMoIPControlPoint)) return;

        SMoIPControlPoint controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        // The success handler reads shuffle as last reported by shuffleDisposable, so the event is
        // logged only if that flag is true when the command completes.
        Disposable disposable = controlPoint.toggleShuffle().subscribe(o -> {
            if (shuffle){
                // The null checks run before equals, so a source without an id skips logging.
                if (inputSource != null && inputSource.getId() != null && inputSource.getId().equals("MEDIA_PLAYER")) {
                    AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.SHUFFLE_ALL_MEDIA, true,
                            new KeyVal<>("QueueLength", String.valueOf(queueLength)));
                }
            }
        }, throwable -> Log.crashLog(TAG, "** onError (toggleShuffle) **"));
        compositeDisposable.add(disposable);
    }

    private void toggleRepeat() {
        if (currentPlayControlSpec == null || !(ControlPoint.getInstance() instanceof SMoIPControlPoint)) return;
        SMoIPControlPoint controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        Disposable disposable = controlPoint.toggleRepeat().subscribe(o -> {}, Log::logThrowable);
        compositeDisposable.add(disposable);
    }

    /**
     * Sends the command to whichever control point is current; whether these buttons can be
     * pressed is set by the SKIP capability in playControlSpecDisposable.
     */
    private void skipTrack(boolean isForward) {
        Disposable disposable;
        if (isForward) {
            disposable = ControlPoint.getInstance().setSkipNext().subscribe(o -> {}, Log::logThrowable);
        } else {
            disposable = ControlPoint.getInstance().setSkipPrevious().subscribe(o -> {}, Log::logThrowable);
        }
        compositeDisposable.add(disposable);
    }

    /**
     * TOGGLE wins when present; otherwise both PLAY and PAUSE are needed and the current play
     * state picks one. With a spec of only PLAY and STOP, for example, the click sends nothing.
     */
    private void togglePlaying() {
        if (currentPlayControlSpec == null) return;
        Disposable disposable;

        if (currentPlayControlSpec.getPlayControlSpec().contains(PlayControl.TOGGLE)){
            disposable = ControlPoint.getInstance().doToggle().subscribe(o -> {}, Log::logThrowable);
        } else if (currentPlayControlSpec.getPlayControlSpec().containsAll(Arrays.asList(PlayControl.PLAY, PlayControl.PAUSE))) {
            // Any state other than PLAYING, including null before the first report, sends play.
            if (currentPlayState == PlayState.PLAYING) {
                disposable = ControlPoint.getInstance().doPause().subscribe(o -> {}, Log::logThrowable);
            } else {
                disposable = ControlPoint.getInstance().doPlay().subscribe(o -> {}, Log::logThrowable);
            }
        } else {
            return;
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Keeps queueLength current and, while shuffle is on and the source id is MEDIA_PLAYER,
     * decides whether to log the shuffle-all event. With no tracked event it tracks one and logs
     * with updateExisting false. Otherwise it logs again only when the queue has grown: stored
     * "20" and a new total of 35 logs with updateExisting true, while a total of 20 or less logs
     * nothing.
     */
    private Disposable queueInfoDisposable() {
        SMoIPControlPoint controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        return controlPoint.subscribeToQueueInfo().subscribe((QueueInfo queueInfo) -> {
            queueLength = queueInfo.total;
            if (shuffle){
                if (inputSource != null && inputSource.getId() != null && inputSource.getId().equals("MEDIA_PLAYER")) {
                    AnalyticsHelper helper = AnalyticsHelper.getInstance();
                    ArrayList<KeyVal> eventMap = helper.getEventMap(AnalyticsEventType.SHUFFLE_ALL_MEDIA);
                    boolean logEvent = false;
                    // true when an already tracked event is logged again with a longer queue
                    boolean updateExisting = false;
                    if (eventMap == null) {
                        logEvent = true;
                        helper.trackEvent(AnalyticsEventType.SHUFFLE_ALL_MEDIA, true,
                                new KeyVal<>("QueueLength", String.valueOf(queueLength)));
                    }else {
                        // Reads entry 0 of the stored map as the queue length; a non-numeric value
                        // there would make parseInt throw inside this callback.
                        String queueLengthString = String.valueOf(eventMap.get(0).getVal());
                        if (queueLength > Integer.parseInt(queueLengthString)) {
                            logEvent = true;
                            updateExisting = true;
                        }
                    }
                    if (logEvent) {
                        helper.logEvent(AnalyticsEventType.SHUFFLE_ALL_MEDIA, updateExisting,
                                new KeyVal<>("QueueLength", String.valueOf(queueLength)));
                    }
                }
            }
        }, throwable -> Log.crashLog(TAG, "** onError (subscribeToQueueInfo) **"));
    }

    private Disposable sourceChangesDisposable() {
        return ControlPoint.getInstance().subscribeSourceChanges()
                .subscribe(inputSource -> {
                    // This and currentSourceDisposable both write inputSource, so whichever emits
                    // last sets the value.
                    this.inputSource = inputSource;
                }, throwable -> Log.crashLog(TAG, "** onError (subscribeSourceChanges) **"));
    }

    private Disposable currentSourceDisposable() {
        return ControlPoint.getInstance().getCurrentSource()
                .subscribe(inputSource -> {
                    this.inputSource = inputSource;
                }, throwable -> Log.crashLog(TAG, "** onError (getCurrentSource) **"));
    }

    private Disposable playControlSpecDisposable() {
        // Runs on every spec emission, so a capability change on the device re-enables or disables
        // buttons while the fragment stays resumed.
        return ControlPoint.getInstance().subscribeToPlayControlSpec().subscribe(playControlSpec -> {
            this.currentPlayControlSpec = playControlSpec;
            this.playSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.PLAY);
            this.stopSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.STOP);
            this.toggleSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.TOGGLE);
            this.pauseSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.PAUSE);
            boolean skipSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.SKIP);
            boolean shuffleSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.SHUFFLE);
            boolean repeatSupported = playControlSpec.getPlayControlSpec().contains(PlayControl.REPEAT);

            Log.d(TAG, "playControlSpec");
            Log.d(TAG, "  play " + this.playSupported);
            Log.d(TAG, "  pause " + this.pauseSupported);
            Log.d(TAG, "  stop " + this.stopSupported);
            Log.d(TAG, "  skip " + skipSupported);
            Log.d(TAG, "  toggle " + this.toggleSupported);
            Log.d(TAG, "  shuffle " + shuffleSupported);
            Log.d(TAG, "  repeat " + repeatSupported);

            // Called here as well as on play-state changes, because the icon depends on both the
            // capabilities and the state.
            updatePlayIcon();
            repeatIcon.setEnabled(repeatSupported);
            Log.d(TAG, "repeatSupported=" + repeatSupported);
            shuffleIcon.setEnabled(shuffleSupported);
            // When shuffle is unsupported the icon is deselected whatever state was last reported;
            // the shuffle field itself keeps that value.
            if (shuffleSupported) {
                shuffleIcon.setSelected(shuffle);
            } else {
                shuffleIcon.setSelected(false);
            }
            // One play button serves all four play controls, so it is enabled if any of them is
            // supported.
            playIcon.setEnabled(playSupported || stopSupported || pauseSupported || toggleSupported);
            // Both skip buttons share the single SKIP capability.
            skipNextIcon.setEnabled(skipSupported);
            skipPrevIcon.setEnabled(skipSupported);
        }, Log::logThrowable);
    }

    private Disposable shuffleDisposable() {
        SMoIPControlPoint controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        return controlPoint.subscribeShuffleState().subscribe(shuffle -> {
            Log.d(TAG, "shuffle " + shuffle);
            this.shuffle = shuffle;
            shuffleIcon.setSelected(shuffle);
        }, Log::logThrowable);
    }

    private Disposable repeatDisposable() {
        SMoIPControlPoint controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        return controlPoint.subscribeRepeatState().subscribe(modeRepeat -> {
            Log.d(TAG, "modeRepeat " + modeRepeat);
            updateRepeatButton(modeRepeat);
        }, Log::logThrowable);
    }


    private void updateRepeatButton(ModeRepeat modeRepeat) {
        // OFF deselects the button; ONE shows the repeat-one drawable, and any other mode shows
        // the plain repeat drawable selected.
        boolean selected = modeRepeat != ModeRepeat.OFF;
        repeatIcon.setSelected(selected);
        int resourceId = R.drawable.ic_repeat;
        if (modeRepeat == ModeRepeat.ONE) {
            resourceId = R.drawable.ic_repeat_1;
        }
        repeatIcon.setImageResource(resourceId);
    }

    private void updatePlayIcon() {
        int resourceId;
        // A toggle-only spec always gets the combined play/pause drawable, whatever the play
        // state. A spec of PLAY and STOP while PLAYING gets the stop drawable, and any state other
        // than PLAYING gets the play drawable.
        if (toggleSupported && !playSupported && !pauseSupported && !stopSupported) {
            resourceId = R.drawable.ic_play_pause;
        } else if (currentPlayState == PlayState.PLAYING) {
            resourceId = pauseSupported ? R.drawable.ic_pause_icon : R.drawable.ic_stop_button;
        } else {
            resourceId = R.drawable.ic_play_icon;
        }
        playIcon.setImageResource(resourceId);
    }

    private Disposable playStateDisposable() {
        return ControlPoint.getInstance().subscribePlayState().subscribe(playState -> {
            Log.d(TAG, "playState " + playState);
            this.currentPlayState = playState;
            updatePlayIcon();
        }, Log::logThrowable);
    }

}
