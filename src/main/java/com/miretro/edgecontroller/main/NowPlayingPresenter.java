/*
 * Drives a now-playing screen from the shared control point's reactive streams. On register it
 * subscribes to initial values and live updates for the current source, power state, zone play
 * state, play position, play-control capabilities, system info, the source list and cast setup
 * state, and hands each one to a method that pushes text, art and seek state into the View. Cached
 * fields hold the current source id, unit name, source list and cast state, and the play-state
 * rendering reads them later. Every subscription goes through addToUnsubscribe. A user seek sets a
 * flag that drops the next incoming position.
 */
package com.miretro.edgecontroller.main;

import android.content.Context;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.PlayControl;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.smoip.model.metadata.CastMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Input;
import com.miretro.edgecontroller.smoip.model.metadata.TidalMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Presenter for the now-playing screen. It only reads from the control point and the view, and
 * writes cached state that later rendering uses.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingPresenter.View> {

    private static final String TAG = "NPP";

    private Context context;
    /**
     * Starts as "NONE" so that the first real source id always counts as a change and triggers a
     * play-state fetch.
     */
    private String currentSourceID = "NONE";
    private String unitName = "";
    private List<InputSource> sourceList;
    /**
     * Set by seekTo and cleared by the next handlePlayPosition call, so exactly one position
     * update is skipped after each seek.
     */
    private boolean ignorePlayPosition = false;
    /**
     * Defaults to DISABLED, so a CAST prompt asks for setup until the fetched cast state replaces
     * it.
     */
    private CAST.State castSetupState = CAST.State.DISABLED;

    public NowPlayingPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void register(final View view) {
        super.register(view);

        // Without a control point the view stays registered but gets no data, because every method
        // below calls ControlPoint.getInstance().
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        // Source, power state and play position each get a one-off fetch and a change
        // subscription, so the view gets both the current value and later changes. Zone play state
        // has only a subscription here; its one-off fetch comes from source and power changes.
        addToUnsubscribe(getSystemSourcesCASTDisposable());
        addToUnsubscribe(getCurrentSourceDisposable());
        addToUnsubscribe(sourceChangesDisposable());
        addToUnsubscribe(systemSourcesDisposable());
        addToUnsubscribe(getPowerStateSubscription());
        addToUnsubscribe(powerStateDisposable());
        addToUnsubscribe(zonePlayStateDisposable());
        addToUnsubscribe(getSystemInfoDisposable());
        addToUnsubscribe(getPlayPositionDisposable());
        addToUnsubscribe(playPositionDisposable());
        addToUnsubscribe(playControlSpecDisposable());

        // Positions requested by the view are sent to the device through seekTo.
        addToUnsubscribe(view.onSeekToPosition()
            .subscribe(this::seekTo));
    }

    private Disposable getSystemSourcesCASTDisposable() {
        return ((SMoIPControlPoint) ControlPoint.getInstance())
            .httpGetSystemSourcesCAST()
            .subscribe(cast -> castSetupState = cast.getCastSetupState(), Log::logThrowable);
    }

    private void handleZonePlayState(final ZonePlayState zonePlayState) {

        // The prompt path returns early, so no title, artist, scrub or art updates happen while a
        // prompt is shown.
        if (MetadataDecoder.decodeIsShowPrompt(zonePlayState)) {
            showPrompt(zonePlayState);
            return;
        }

        getView().showPrompt(false);

        if (MetadataDecoder.decodeShowScrub(zonePlayState)) {
            getView().setSeekVisible(true);
            // Duration and position are set only for Track metadata; other metadata that allows
            // scrubbing shows the bar without updating time or position.
            if (zonePlayState.getMetadata() instanceof Track) {
                getView().setTrackTotalTime(((Track) zonePlayState.getMetadata()).getDuration());
                handlePlayPosition(zonePlayState.getPosition());
            }
        } else {
            getView().setSeekVisible(false);
        }

        // The cast on the next line is valid only when the metadata is CastMetadata, so this
        // branch depends on getCastSourceName returning non-null only in that case.
        if (MetadataDecoder.getCastSourceName(zonePlayState) != null) {
            getView().setPlayingFrom(context.getString(R.string.cast_casting_source_name, ((CastMetadata) zonePlayState.getMetadata()).getPlaybackSource()));
        } else if (zonePlayState.getMetadata() instanceof TidalMetadata) {
            getView().setPlayingFrom(context.getString(R.string.playing_from, context.getString(R.string.tidal)));
        } else {
            getView().setPlayingFrom(context.getString(R.string.playing_from, getSourceName(zonePlayState.getMetadata().getSource())));
        }

        final String title = MetadataDecoder.decodeTitle(zonePlayState, context);
        getView().setTitle(title);
        getView().setArtist(MetadataDecoder.decodeArtist(zonePlayState));
        getView().setAlbum(MetadataDecoder.decodeAlbum(zonePlayState));

        // The bitrate/codec line is blanked whenever there is no title, so it never shows on its
        // own.
        if (title == null || title.isEmpty()) {
            getView().setBitrateCodec("");
        } else {
            getView().setBitrateCodec(MetadataDecoder.getBitrateCodecString(zonePlayState));
        }

        // For inputs, the art comes from setInputArt, which leaves the art unchanged for input ids
        // it does not list. All other metadata uses its art URL with a fallback drawable.
        if (zonePlayState.getMetadata() instanceof Input) {
            setInputArt(zonePlayState);
            getView().setHasSignal(((Input) zonePlayState.getMetadata()).isSignal());
        } else {
            getView().setAlbumArt(zonePlayState.getMetadata().getArtUrl(), MetadataDecoder.getNoAlbumArtResId(zonePlayState));
        }
    }

    private void showPrompt(final ZonePlayState zonePlayState) {
        // A null URL clears any previous album art so that only the fallback drawable shows behind
        // the prompt.
        getView().setAlbumArt(null, MetadataDecoder.getNoAlbumArtResId(zonePlayState));
        getView().setPlayingFrom(context.getString(R.string.playing_from, getSourceName(zonePlayState.getMetadata().getSource())));
        getView().setPromptText(getPromptTextForSource(zonePlayState.getMetadata().getSource()));
        getView().showPrompt(true);
    }

    /**
     * Example: "CAST" with castSetupState NOT_SET_UP returns cast_setup_required, while "CAST"
     * with any other state builds main_playback_prompt from unitName and the source name. Unknown
     * ids return an empty string. A null source throws a NullPointerException, as any Java switch
     * on a null String does.
     */
    private String getPromptTextForSource(final String source) {
        switch (source) {
            case "MEDIA_PLAYER":
                return context.getString(R.string.main_empty_queue_prompt);

            case "CAST":
                switch (castSetupState) {
                    case NOT_SET_UP:
                    case DISABLED:
                        return context.getString(R.string.cast_setup_required);
                    default:
                        return context.getString(R.string.main_playback_prompt, unitName, getSourceName(source));
                }

            case "SPOTIFY":
            case "TIDAL":
            case "AIRPLAY":
            case "ROON":
            case "BLUETOOTH":
                return context.getString(R.string.main_playback_prompt, unitName, getSourceName(source));

            case "IR":
                return context.getString(R.string.main_no_radio_station_prompt);

            default:
                return "";
        }
    }

    /**
     * Linear search of the cached list. It returns an empty string when the list has not arrived
     * yet or the id is absent, so "playing from" text can lack a name early on.
     */
    private String getSourceName(final String sourceID) {
        if (sourceList != null) {
            for (InputSource source : sourceList) {
                if (source.getId().equals(sourceID)) {
                    return source.getName();
                }
            }
        }
        return "";
    }

    private void handlePowerStateChange(final PowerState powerState) {
        // Any state other than network standby leaves standby and refetches the play state to
        // redraw the screen.
        if (powerState == PowerState.NETWORK_STANDBY) {
            getView().showStandby(true);
            getView().setSourceArt(R.drawable.ic_no_album_standby);
        } else {
            getView().showStandby(false);
            // Each non-standby update adds another one-off play-state subscription to the
            // unsubscribe set.
            addToUnsubscribe(getZonePlayState());
        }
    }

    private void handlePlayPosition(final Integer playPosition) {
        // Example: after a seek to 90, an incoming 85 is logged but not shown and the flag clears;
        // the next value, say 91, is shown.
        Log.d(TAG, "handlePlayPosition " + playPosition + " ignorePlayPosition=" + ignorePlayPosition);
        if (!ignorePlayPosition) {
            getView().setPlayPosition(playPosition);
        }
        ignorePlayPosition = false;
    }

    private void setInputArt(ZonePlayState zonePlayState) {
        // Analogue ids share one raw art resource, and the listed digital ids share another.
        switch (zonePlayState.getMetadata().getSource()) {
            case "ANALOGUE1":
            case "ANALOGUE2":
            case "ANALOGUE3":
                getView().setInputArt(R.raw.analogue_input);
                break;

            case "SPDIF_TOSLINK":
            case "SPDIF_TOSLINK2":
            case "SPDIF_COAX":
            case "HDMI1":
            case "USB_AUDIO":
                getView().setInputArt(R.raw.digital_input);
                break;
        }
    }

    private void handleSourceChange(final InputSource source) {
        // Repeats of the same id, e.g. "SPOTIFY" twice, are ignored, so the play state is not
        // refetched on every duplicate emission.
        if (currentSourceID.equals(source.getId())) {
            return;
        }

        // "NONE" is skipped without overwriting currentSourceID, so returning to the same real
        // source afterwards does not refetch.
        if ("NONE".equals(source.getId())) {
            return;
        }

        // The id is stored before the fetch so that a duplicate arriving while the fetch is
        // pending is filtered out.
        currentSourceID = source.getId();
        addToUnsubscribe(getZonePlayState());
    }

    private Disposable getCurrentSourceDisposable() {
        return ControlPoint.getInstance().getCurrentSource()
            .subscribe(this::handleSourceChange, Log::logThrowable);
    }

    private Disposable sourceChangesDisposable() {
        return ControlPoint.getInstance().subscribeSourceChanges()
            .subscribe(this::handleSourceChange, Log::logThrowable);
    }

    private Disposable getSystemInfoDisposable() {
        return ControlPoint.getInstance().getSystemInfo()
            .subscribe(systemInfo -> unitName = systemInfo.getName(), Log::logThrowable);
    }

    /**
     * One-off play-state fetch, used by source and power changes. It renders through the same
     * handler as the live subscription.
     */
    private Disposable getZonePlayState() {
        return ((SMoIPControlPoint) ControlPoint.getInstance()).getZonePlayState()
            .subscribe(this::handleZonePlayState, Log::logThrowable);
    }

    private Disposable zonePlayStateDisposable() {
        return ((SMoIPControlPoint) ControlPoint.getInstance()).subscribeToZonePlayState()
            .subscribe(this::handleZonePlayState, Log::logThrowable);
    }

    private Disposable getPlayPositionDisposable() {
        return ControlPoint.getInstance().getPlayPosition()
            .subscribe(this::handlePlayPosition, Log::logThrowable);
    }

    private Disposable playPositionDisposable() {
        return ControlPoint.getInstance().subscribeToPlayPosition()
            .subscribe(this::handlePlayPosition, Log::logThrowable);
    }

    private Disposable playControlSpecDisposable() {
        // Seekable is true only when the spec list contains SEEK; any new spec replaces the
        // previous answer.
        return ControlPoint.getInstance().subscribeToPlayControlSpec()
            .subscribe(playControlCapabilities -> getView().setSeekable(playControlCapabilities.getPlayControlSpec().contains(PlayControl.SEEK)), Log::logThrowable);
    }

    private Disposable getPowerStateSubscription() {
        return ControlPoint.getInstance().getPowerState()
            .subscribe(this::handlePowerStateChange, Log::logThrowable);
    }

    private Disposable powerStateDisposable() {
        return ControlPoint.getInstance().subscribeToPowerState()
            .subscribe(this::handlePowerStateChange, Log::logThrowable);
    }

    private Disposable systemSourcesDisposable() {
        // Each emission replaces the whole cached list that getSourceName searches.
        return ((SMoIPControlPoint) ControlPoint.getInstance()).subscribeToSystemSources()
            .subscribe(inputSources -> sourceList = inputSources, Log::logThrowable);
    }

    private void seekTo(final Integer positionSeconds) {
        Log.d(TAG, "seekTo " + positionSeconds);
        // The flag is set before the request so that the position update caused by the seek is not
        // drawn over the spot the user picked.
        ignorePlayPosition = true;
        addToUnsubscribe(((SMoIPControlPoint) ControlPoint.getInstance()).seekTo(positionSeconds)
            .subscribe(o -> {}, Log::logThrowable));
    }

    /**
     * Callbacks the presenter drives. onSeekToPosition is the only input, and all other methods
     * are output.
     */
    interface View extends BasePresenterView {
        void setAlbum(String album);

        void setAlbumArt(String albumArtUrl, int id);

        void setArtist(String artist);

        void setBitrateCodec(String bitrateCodecString);

        void setHasSignal(boolean signal);

        void setInputArt(int rawResId);

        void setPlayPosition(int pos);

        void setPlayingFrom(String string);

        void setPromptText(String string);

        void setSeekVisible(boolean seekVisible);

        void setSeekable(boolean seekable);

        void setSourceArt(int id);

        void setTitle(String string);

        void setTrackTotalTime(int duration);

        void showPrompt(boolean show);

        void showStandby(boolean showStandby);

        /**
         * Each emitted value is passed to seekTo as a position in seconds.
         */
        Observable<Integer> onSeekToPosition();
    }
}
