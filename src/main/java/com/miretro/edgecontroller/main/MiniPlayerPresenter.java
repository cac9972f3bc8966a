/*
 * Drives the mini player from the control point's Rx streams: register subscribes to current
 * source, source changes, zone play state, play state, play-control capabilities, play position
 * and the view's two click streams, passing each Disposable to addToUnsubscribe. Zone play states
 * go through MetadataDecoder to choose visibility and fill title, artist, progress and artwork.
 * Play state and capability updates are cached in fields, which updatePlayIcon combines to pick
 * the control button image and togglePlaying uses to choose toggle, play or pause. A new source ID
 * triggers another read of the zone play state.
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
import com.miretro.edgecontroller.model.PlayControlCapabilities;
import com.miretro.edgecontroller.model.PlayState;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;

import kotlin.Unit;

public class MiniPlayerPresenter extends BasePresenter<MiniPlayerPresenter.View> {

	interface View extends BasePresenterView {
		Observable<Unit> onMainAreaClicked();
		Observable<Unit> onControlButtonClicked();
		void setTitleText(String title);
		void setArtistText(String artist);
		void drawAlbumArt(String url);
		void drawAlbumArt(int resourceId);
		void setControlButtonImage(int resourceId);
		void setSeekVisible(boolean visible);
		void setPlayPosition(int positionInSeconds);
		void setTrackTotalTime(int totalTimeInSeconds);
		void setMiniPlayerVisible(boolean visible);
		void startNowPlaying();
	}

	private static final String TAG = "MPP";

	private Context context;
	private PlayControlCapabilities currentPlayControlSpec;
	private PlayState currentPlayState;
	/**
	 * Starts as "NONE", a value handleSourceChange never stores, so the first real source always
	 * counts as a change.
	 */
	private String currentSourceID = "NONE";
	private boolean pauseSupported = false;
	private boolean playSupported = false;
	private boolean stopSupported = false;
	private boolean toggleSupported = false;

	public MiniPlayerPresenter(Context context) {
		this.context = context;
	}

	// METHODS ////////////////////////////////////////////////////////////////////////////////////

	/** This is triggered from the onResume() of the view fragment */
	@Override
	public void register(View view) {
		super.register(view);

		// With no control point nothing is subscribed, not even the click streams, so the player
		// stays inert until the next register.
		if (ControlPoint.getInstance() == null) {
			Log.d(TAG, "ControlPoint == null. Aborting.");
			return;
		}

		// Each get/subscribe pair feeds the same handler, so emissions from either stream update
		// the view in the same way.
		addToUnsubscribe(getCurrentSourceDisposable());
		addToUnsubscribe(sourceChangesDisposable());
		addToUnsubscribe(getZonePlayStateDisposable());
		addToUnsubscribe(zonePlayStateDisposable());
		addToUnsubscribe(playStateDisposable());
		addToUnsubscribe(playControlSpecDisposable());
		addToUnsubscribe(getPlayPositionDisposable());
		addToUnsubscribe(playPositionDisposable());
		addToUnsubscribe(getArtworkClickedDisposable());
		addToUnsubscribe(getControlButtonClickedDisposable());
	}

	// PRIVATE METHODS ////////////////////////////////////////////////////////////////////////////

	private Disposable getArtworkClickedDisposable() {
		return getView().onMainAreaClicked()
				.subscribe(ignored -> {
					Log.d(TAG, "onMainAreaClicked");
					getView().startNowPlaying();
				});
	}
	private Disposable getControlButtonClickedDisposable() {
		return getView().onControlButtonClicked()
				.subscribe(ignored -> {
					Log.d(TAG, "onControlButtonClicked");
					togglePlaying();
				});
	}
	private Disposable getCurrentSourceDisposable() {
		return ControlPoint.getInstance().getCurrentSource()
				.subscribe(source -> {
					Log.d(TAG, "SourceChange (1) " + currentSourceID + " -> " + source.getId() + " (name=" + source.getName() + ")");
					handleSourceChange(source);
				}, throwable -> Log.crashLog(TAG, "** onError getCurrentSourceDisposable **"));
	}
	private Disposable sourceChangesDisposable() {
		return ControlPoint.getInstance().subscribeSourceChanges()
				.subscribe(source -> {
					Log.d(TAG, "SourceChange (2) " + currentSourceID + " -> " + source.getId()  + " (name=" + source.getName() +")");
					handleSourceChange(source);
				}, throwable -> Log.crashLog(TAG, "** onError sourceChangesDisposable **"));
	}
	private Disposable getZonePlayStateDisposable() {
		// The control point must be an SMoIPControlPoint here, or the cast throws
		// ClassCastException.
		return ((SMoIPControlPoint) ControlPoint.getInstance()).getZonePlayState()
				.subscribe(zonePlayState -> {
					Log.d(TAG, "zone/play_state (1)");
					handleZonePlayState(zonePlayState);
				}, throwable -> Log.crashLog(TAG, "** onError getZonePlayStateDisposable **"));
	}
	private Disposable zonePlayStateDisposable() {
		return ((SMoIPControlPoint) ControlPoint.getInstance()).subscribeToZonePlayState()
				.subscribe(zonePlayState -> {
					Log.d(TAG, "zone/play_state (2)");
					handleZonePlayState(zonePlayState);
				}, throwable -> Log.crashLog(TAG, "** onError zonePlayStateDisposable **"));
	}
	private Disposable getPlayPositionDisposable() {
		return ControlPoint.getInstance().getPlayPosition().subscribe(this::handlePlayPosition, Log::logThrowable);
	}
	private Disposable playPositionDisposable() {
		return ControlPoint.getInstance().subscribeToPlayPosition().subscribe(this::handlePlayPosition, Log::logThrowable);
	}
	private void handlePlayPosition(Integer seconds) {
		getView().setPlayPosition(seconds);
	}
	private Disposable playControlSpecDisposable() {

		return ControlPoint.getInstance().subscribeToPlayControlSpec()
				.subscribe(playControlCapabilities -> {
					// The spec is cached for togglePlaying, and the four flags drive only the icon
					// choice.
					currentPlayControlSpec = playControlCapabilities;
					playSupported = playControlCapabilities.getPlayControlSpec().contains(PlayControl.PLAY);
					stopSupported = playControlCapabilities.getPlayControlSpec().contains(PlayControl.STOP);
					toggleSupported = playControlCapabilities.getPlayControlSpec().contains(PlayControl.TOGGLE);
					pauseSupported = playControlCapabilities.getPlayControlSpec().contains(PlayControl.PAUSE);
					Log.d(TAG, "RX: playControlSpec");
					Log.d(TAG, "  play " + playSupported);
					Log.d(TAG, "  pause " + pauseSupported);
					Log.d(TAG, "  stop " + stopSupported);
					Log.d(TAG, "  toggle " + toggleSupported);
					updatePlayIcon();
				}, throwable -> Log.crashLog(TAG, "** onError subscribeToPlayControlSpec **"));
	}
	private void updatePlayIcon() {
		// A toggle-only spec shows the combined play/pause icon. Otherwise PLAYING shows pause if
		// supported, else stop; any other state, including null before the first play state, shows
		// play. Flags start false, so PLAYING before capabilities arrive shows stop.
		getView().setControlButtonImage((toggleSupported && !playSupported && !pauseSupported && !stopSupported) ? R.drawable.ic_play_pause : (currentPlayState == PlayState.PLAYING ? (pauseSupported ? R.drawable.ic_pause_icon : R.drawable.ic_stop_button) : R.drawable.ic_play_icon));
	}
	private Disposable playStateDisposable() {
		return ControlPoint.getInstance().subscribePlayState()
				.subscribe(
						state -> {
							Log.d(TAG, "RX: playState " + state);
							currentPlayState = state;
							updatePlayIcon();
						},
						Log::logThrowable);
	}

	private void togglePlaying() {

		// Called from the control button

		if (currentPlayControlSpec == null) {
			return;
		}

		Disposable d;
		// TOGGLE wins; otherwise both PLAY and PAUSE are needed, chosen by cached play state, and
		// specs with only play or only stop leave the button without effect.
		if (currentPlayControlSpec.getPlayControlSpec().contains(PlayControl.TOGGLE)) {
			d = ControlPoint.getInstance().doToggle().subscribe(o -> {}, Log::logThrowable);
		} else if (currentPlayControlSpec.getPlayControlSpec().containsAll(Arrays.asList(PlayControl.PLAY, PlayControl.PAUSE))) {
			if (currentPlayState == PlayState.PLAYING) {
				d = ControlPoint.getInstance().doPause().subscribe(o -> {}, Log::logThrowable);
			} else {
				d = ControlPoint.getInstance().doPlay().subscribe(o -> {}, Log::logThrowable);
			}
		} else {
			return;
		}
		// The command subscription joins the others so it is released with them.
		addToUnsubscribe(d);

	}

	private void handleSourceChange(InputSource inputSource) {
		Log.d(TAG, "handleSourceChange " + inputSource.getName());
		// Null and "NONE" IDs are ignored, as is a repeat of the current ID, so only a real switch
		// triggers a refresh.
		if (inputSource.getId() == null) {
			return;
		}
		if (inputSource.getId().equals("NONE")) {
			return;
		}

		if (currentSourceID.equals(inputSource.getId())) {
			Log.d(TAG, "  IGNORE - source has not changed");
			return;
		}
		currentSourceID = inputSource.getId();

		// Each real source change adds one more zone play state subscription alongside the
		// continuing one.
		addToUnsubscribe(getZonePlayStateDisposable());

	}

	private void handleZonePlayState(ZonePlayState zonePlayState) {
		// When hidden, nothing else is updated, so the views keep their last content until shown
		// again.
		if (MetadataDecoder.decodeIsShowMiniPlayer(zonePlayState)) {
			getView().setMiniPlayerVisible(true);
			updateMetaData(zonePlayState);
			updateProgressBar(zonePlayState);
			updateArtwork(zonePlayState);
		}
		else {
			getView().setMiniPlayerVisible(false);
		}
	}

	private void updateProgressBar(ZonePlayState zonePlayState) {
		// Check if scrub should be shown
		if (MetadataDecoder.decodeShowScrub(zonePlayState)) {
			getView().setSeekVisible(true);
			// Only Track metadata sets duration and position; a scrubbable source with other
			// metadata shows the bar with its previous values.
			if (zonePlayState.getMetadata() instanceof Track) {
				Track t = (Track) zonePlayState.getMetadata();
				getView().setTrackTotalTime(t.getDuration());
				handlePlayPosition(zonePlayState.getPosition());
			}
		}
		else {
			getView().setSeekVisible(false);
		}
	}

	private void updateMetaData(ZonePlayState zonePlayState) {
		Log.d(TAG, "updateMetaData");
		if (zonePlayState == null || zonePlayState.getMetadata() == null) {
			return;
		}
		// Null title or artist becomes an empty string so text from the previous track does not
		// linger.
		if (MetadataDecoder.decodeTitle(zonePlayState, context) != null) {
			getView().setTitleText(MetadataDecoder.decodeTitle(zonePlayState, context));
		} else {
			getView().setTitleText("");
		}
		if (MetadataDecoder.decodeArtist(zonePlayState) != null) {
			getView().setArtistText(MetadataDecoder.decodeArtist(zonePlayState));
		} else {
			getView().setArtistText("");
		}

	}

	private void updateArtwork(ZonePlayState currentPlayState) {
		// With no URL the placeholder comes from the source string, which is -1 for sources
		// getDummyArtResID does not list.
		if (MetadataDecoder.getArtURL(currentPlayState) != null) {
			getView().drawAlbumArt(MetadataDecoder.getArtURL(currentPlayState));
		} else {
			getView().drawAlbumArt(MetadataDecoder.getNoAlbumArtResId(currentPlayState));
		}
	}

}
