/*
 * Keeps the home playback card in step with the connected unit. It tracks the current source,
 * power state, unit name, source list, cast setup state and whether the current item is
 * presettable, and pushes the matching art, texts, prompt and button to its View. register
 * subscribes to ControlPoint streams observed on the main thread, so the handlers sharing these
 * fields do not run concurrently. Power, source and play state each get a one-off fetch plus a
 * change stream feeding one handler that ignores repeats. Taps from the View are routed by this
 * state to power-on, now playing, queue or presets.
 */
package com.miretro.edgecontroller.main.home;

import android.content.Context;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.analytics.AnalyticsHelper;
import com.miretro.edgecontroller.analytics.model.AnalyticsEventType;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.main.MetadataDecoder;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PlaybackStatusPresenter extends BasePresenter<PlaybackStatusPresenter.View> {

  private static final String TAG = "PSP";
  /**
   * Starts at "NONE", which handleSourceChange never accepts as a new value, so the first real
   * source reported always counts as a change; "IDLE" marks network standby.
   */
  private String currentSourceID = "NONE";
  /**
   * The source before network standby put "IDLE" in its place; it comes back when the unit powers
   * on, since the unit reports no source change then.
   */
  private String sourceIDBeforeStandby = "NONE";
  /**
   * Holds the name from the last lookup; the standby label is sent to the View without touching
   * this field, so the name can be shown again on power-on.
   */
  private String currentSourceName = "";

  /**
   * Starts as ON, so a first report of ON changes nothing, and only a unit that starts in standby
   * runs the standby branch.
   */
  private PowerState powerState = PowerState.ON;
  private String unitName = "";

  /**
   * Set from each play state that has metadata; read by updateButtons and by the button-one click
   * handler.
   */
  private boolean isPresettable = false;

  /**
   * Starts as DISABLED, so a CAST source shows the setup prompt until the fetch reports another
   * state.
   */
  private CAST.State castSetupState = CAST.State.DISABLED;

  /**
   * Null until the first system sources arrive; until then updateCurrentSourceName uses the ID as
   * the name.
   */
  private List<InputSource> sourceList;

  /**
   * Passed to MetadataDecoder when decoding titles.
   */
  private Context context;

  public PlaybackStatusPresenter(Context context) {
    this.context = context;
  }

  @Override
  public void register(View v) {
    super.register(v);
    // The View stays registered even without a control point, but no streams or click handlers are
    // attached.
    if (ControlPoint.getInstance() == null) {
      Log.d(TAG, "ControlPoint == null. Aborting.");
      return;
    }

    // Each pair fetches the current value once and then follows changes, with both going through
    // the same handler.
    addToUnsubscribe(getPowerStateSubscription());
    addToUnsubscribe(powerStateDisposable());

    // The cast setup state is fetched once only; it decides which prompt a CAST source shows.
    addToUnsubscribe(getSystemSourcesCASTSubscription());

    addToUnsubscribe(getCurrentSourceDisposable());
    addToUnsubscribe(sourceChangesDisposable());

    addToUnsubscribe(systemSourcesSubscription());

    addToUnsubscribe(getZonePlayStateDisposable());
    addToUnsubscribe(zonePlayStateDisposable());

    addToUnsubscribe(getSystemInfoDisposable());

    // The click handlers read the state that the streams above keep current.
    addToUnsubscribe(getArtworkClickedDisposable());
    addToUnsubscribe(getButtonOneClickedDisposable());
  }

  private Disposable getSystemSourcesCASTSubscription() {
    return ((SMoIPControlPoint) ControlPoint.getInstance())
      .httpGetSystemSourcesCAST()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(cast -> {
          castSetupState = cast.getCastSetupState();
          Log.d(TAG, "castSetupState=" + castSetupState);
        },
        e -> Log.crashLog(TAG, "** onError getSystemSourcesCASTSubscription **")
      );
  }

  private Disposable getButtonOneClickedDisposable() {
    return getView().onButtonOneClicked()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(buttonOnePressed -> {
        Log.d(TAG, "onButtonOneClicked");
        // MEDIA_PLAYER always opens the queue; any other source opens presets only for presettable
        // content, and otherwise the tap does nothing.
        if (currentSourceID.equals("MEDIA_PLAYER")) {
          getView().showQueue();
        } else if (isPresettable){
          // show the list of presets
          getView().startPresetsActivity();
        }
      });
  }

  private Disposable getArtworkClickedDisposable() {
    return getView().onArtworkClicked()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(artworkClicked -> {
        Log.d(TAG, "onArtworkClicked powerState=" + powerState);
        // While the unit is not ON, tapping the art asks it to power on instead of opening now
        // playing; that request is tracked like the other disposables and its errors are only
        // logged.
        if(powerState != PowerState.ON){
          addToUnsubscribe(ControlPoint.getInstance().setPowerState(PowerState.ON).subscribe(o -> {}, Log::logThrowable));
        } else {
          AnalyticsHelper.getInstance().logEvent(AnalyticsEventType.ALBUM_ART_TAP, true);
          getView().startNowPlaying();
        }
      });
  }

  private Disposable getPowerStateSubscription() {
    return ControlPoint.getInstance()
      .getPowerState()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        powerState -> {
          Log.d(TAG, "powerState (1) " + this.powerState + " -> " + powerState);
          handlePowerStateChange(powerState);
        },
        e -> Log.crashLog(TAG, "** onError getPowerStateSubscription **")
      );
  }

  private Disposable getSystemInfoDisposable() {
    return ControlPoint.getInstance()
      .getSystemInfo()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(systemInfo -> {
        Log.d(TAG, "getSystemInfo " + systemInfo.getName());
        // The prompt is refreshed because the main playback prompt embeds the unit name; this
        // changes only the prompt text, not whether it is visible.
        unitName = systemInfo.getName();
        setPromptTextForSource(currentSourceID);
      },
      e -> Log.crashLog(TAG, "** onError getSystemInfo **")
    );
  }

  private Disposable powerStateDisposable() {
    return ControlPoint.getInstance()
      .subscribeToPowerState()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        powerState -> {
          Log.d(TAG, "powerState (2) " + this.powerState + " -> " + powerState);
          handlePowerStateChange(powerState);
        },
        e -> Log.crashLog(TAG, "** onError (powerStateDisposable) **")
      );
  }

  private Disposable getCurrentSourceDisposable() {
    return ControlPoint.getInstance()
      .getCurrentSource()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        currentSource -> {
          Log.d(TAG , "SourceChange (1) "
            + currentSourceID
            + " -> "
            + currentSource.getId()
            + " (name="
            + currentSource.getName()
            +")"
          );
          handleSourceChange(currentSource);
        },
        e -> Log.crashLog(TAG, "** onError getCurrentSourceDisposable **")
      );
  }

  private Disposable sourceChangesDisposable() {
    return ControlPoint.getInstance()
      .subscribeSourceChanges()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        currentSource -> {
          Log.d(TAG , "SourceChange (2) "
            + currentSourceID
            + " -> "
            + currentSource.getId()
            + " (name="
            + currentSource.getName()
            +")"
          );
          handleSourceChange(currentSource);
        },
        e -> Log.crashLog(TAG, "** onError sourceChangesDisposable **")
      );
  }

  private Disposable systemSourcesSubscription() {
    return ((SMoIPControlPoint)ControlPoint.getInstance())
      .subscribeToSystemSources()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        sourceList -> {
          Log.d(TAG, "system/sources " + sourceList.toString());
          // The list is kept so that later source changes can look up names without fetching it
          // again.
          this.sourceList = sourceList;
          updateCurrentSourceName();
        },
        e -> Log.crashLog(TAG, "** onError systemSourcesSubscription **")
      );
  }

  private Disposable getZonePlayStateDisposable() {
    return ((SMoIPControlPoint)ControlPoint.getInstance())
      .getZonePlayState()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        zonePlayState -> {
          Log.d(TAG, "zone/play_state (1)" + zonePlayState);
          handleZonePlayState(zonePlayState);
        },
        e -> Log.crashLog(TAG, "** onError getZonePlayStateDisposable **")
      );
  }

  private Disposable zonePlayStateDisposable() {
    return ((SMoIPControlPoint)ControlPoint.getInstance())
      .subscribeToZonePlayState()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        zonePlayState -> {
          Log.d(TAG, "zone/play_state (2)" + zonePlayState);
          handleZonePlayState(zonePlayState);
        },
        e -> Log.crashLog(TAG, "** onError zonePlayStateDisposable **")
      );
  }

  private void handleSourceChange(InputSource currentSource) {
    Log.d(TAG, "handleSourceChange " + currentSource.getName());
    // IDs that are null or "NONE" are dropped, so they never replace a known source.
    if(currentSource.getId() == null){
      return;
    }
    if(currentSource.getId().equals("NONE")){
      return;
    }
    // Repeats from the fetch and from the change stream for the same source stop here, so the card
    // is not cleared twice.
    if(currentSourceID.equals(currentSource.getId())){
      Log.d(TAG, "  IGNORE - source has not changed");
      return;
    }
    // The ID is set first because clearInfo, the name lookup, the prompt and the buttons all read
    // it. Example: moving from "AIRPLAY" to "MEDIA_PLAYER" draws the media player's default art,
    // blanks the texts, shows the looked-up name and the empty-queue prompt, and updates the
    // button.
    currentSourceID = currentSource.getId();
    clearInfo();
    updateCurrentSourceName();
    showPrompt(true);

    updateButtons();
    // A fresh play state is requested because the stored presettable flag and the shown metadata
    // still belong to the previous source.
    addToUnsubscribe(getZonePlayStateDisposable());
  }

  private void handlePowerStateChange(PowerState newPowerState) {
    
    // Both power streams can report the same state, so a repeat is ignored here.
    if(powerState == newPowerState){
      Log.d(TAG, "  IGNORE - powerState has not changed");
      return;
    }

    // Example: going to standby while on "TIDAL" saves "TIDAL", sets the ID to "IDLE", clears the
    // card to the idle art, shows the standby prompt and sets the source line to the standby
    // label.
    if(newPowerState == PowerState.NETWORK_STANDBY){
      // if powerState has changed to networkStandby, then clear artistText etc.
      sourceIDBeforeStandby = currentSourceID;
      currentSourceID = "IDLE";
      clearInfo();
      showPrompt(true);
      getView().setSourceNameText(R.string.main_standby);
    } else {
      // On leaving standby, the source, its art, name and buttons are restored at once. Title and
      // artist stay blank until the next play state arrives.
      if (currentSourceID.equals("IDLE")) {
        // The ID is restored only if it is still "IDLE"; a source change reported during standby
        // has already set a real ID.
        currentSourceID = sourceIDBeforeStandby;
        updateButtons();
      }
      // Every state other than standby takes this branch, not only ON. The stored name is reused
      // because updateCurrentSourceName would return early here, since powerState is updated only
      // at the end.
      getView().drawAlbumArt(MetadataDecoder.getDummyArtResID(currentSourceID));
      getView().setSourceNameText(currentSourceName);
      getView().setTitleText("");
      getView().setArtistText("");
    }
    // Stored last, so every step above still sees the previous power state.
    powerState = newPowerState;
  }

  private void handleZonePlayState(ZonePlayState zonePlayState) {
    // Play states without metadata are skipped, which leaves the card and the presettable flag as
    // they were.
    if(zonePlayState != null) {
      if(zonePlayState.getMetadata() != null){
        // The flag is set before updateButtons, which reads it.
        isPresettable = zonePlayState.isPresettable();
        updateMetaData(zonePlayState);
        updateButtons();
        showPrompt(MetadataDecoder.decodeIsShowPrompt(zonePlayState));
      }
    }
  }

  private void updateMetaData(ZonePlayState zonePlayState) {
    Log.d(TAG, "updateMetadata for: " + zonePlayState);
    // Each field has a fallback: the art falls back to a resource chosen from the play state,
    // title and artist to blank so old text is cleared, and the source line to the stored name
    // unless a cast source name is present.
    if(MetadataDecoder.getArtURL(zonePlayState) != null){
      getView().drawAlbumArt(MetadataDecoder.getArtURL(zonePlayState));
    } else {
      getView().drawAlbumArt(MetadataDecoder.getNoAlbumArtResId(zonePlayState));
    }

    if(MetadataDecoder.decodeTitle(zonePlayState, context) != null){
      getView().setTitleText(MetadataDecoder.decodeTitle(zonePlayState, context));
    } else {
      getView().setTitleText("");
    }

    if(MetadataDecoder.decodeArtist(zonePlayState) != null){
      getView().setArtistText(MetadataDecoder.decodeArtist(zonePlayState));
    } else {
      getView().setArtistText("");
    }

    if(MetadataDecoder.getCastSourceName(zonePlayState) != null){
      getView().setCastSourceNameText(MetadataDecoder.getCastSourceName(zonePlayState));
    } else {
      // should already be set ...
      getView().setSourceNameText(currentSourceName);
    }

  }

  private void updateCurrentSourceName() {
    // Skipped unless ON, so during standby the standby label stays on screen and the stored name
    // keeps its value from before standby.
    if (powerState != PowerState.ON) {
      return;
    }

    Log.d(TAG, "updateCurrentSourceName (current ID = " + currentSourceID + ", Name = " + currentSourceName + ")");

    if(sourceList != null) {
      int sourceListSize = sourceList.size();
      for (int i = 0; i < sourceListSize; i++) {
        InputSource source = sourceList.get(i);
        // The first match wins; if no entry matches, the previous name is kept and sent to the
        // View again.
        if (source.getId().equals(currentSourceID)) {
          currentSourceName = source.getName();
          break;
        }
      }
    } else {
      // handle source list not being available
      currentSourceName = currentSourceID;
    }
    Log.d(TAG, "currentSourceName = " + currentSourceName);
    getView().setSourceNameText(currentSourceName);
  }

  private void updateButtons(){
    Log.d(TAG, "updateButtons currentSourceID=" + currentSourceID + " isPresettable=" + isPresettable);
    // The presettable check runs after this one, so a presettable MEDIA_PLAYER item ends with the
    // preset icon in place of the queue icon; the button is hidden only when neither case applies.
    if("MEDIA_PLAYER".equals(currentSourceID)){
      getView().buttonOneSetVisibility(android.view.View.VISIBLE);
      getView().buttonOneSetImageResource(R.drawable.ic_queue_icon);
    } else {
      if(!isPresettable){
        getView().buttonOneSetVisibility(android.view.View.INVISIBLE);
      }
    }
    if(isPresettable){
      getView().buttonOneSetVisibility(android.view.View.VISIBLE);
      getView().buttonOneSetImageResource(R.drawable.ic_add_preset_icon);
    }
  }

  private void setPromptTextForSource(String sourceID) {
    // Sources with no case leave the prompt text unchanged.
    switch (sourceID) {
      case "CAST":
        // NOT_SET_UP or DISABLED shows the setup message; any other cast state gets the same main
        // prompt as the streaming sources.
        switch(castSetupState) {
          case NOT_SET_UP:
          case DISABLED:
            getView().setPromptText(R.string.cast_setup_required);
            break;
          default:
            getView().setMainPlaybackPromptText(unitName, currentSourceName);
            break;
        }
        break;
      case "SPOTIFY":
      case "ROON":
      case "BLUETOOTH":
      case "AIRPLAY":
      case "TIDAL":
        getView().setMainPlaybackPromptText(unitName, currentSourceName);
        break;
      case "MEDIA_PLAYER":
        getView().setPromptText(R.string.main_empty_queue_prompt);
        break;
      case "IDLE":
        getView().setPromptText(R.string.message_device_in_standby);
        break;
      case "IR":
        getView().setPromptText(R.string.main_no_radio_station_prompt);
        break;
    }
  }

  private void clearInfo() {
    // Art is drawn here because the View's clearInfo leaves the image untouched; the default art
    // depends on the current ID, so callers must set the ID first.
    getView().drawAlbumArt(MetadataDecoder.getDummyArtResID(currentSourceID));
    getView().clearInfo();
  }

  private void showPrompt(boolean showPrompt) {
    // The text is set before the visibility changes, so a shown prompt carries the message for the
    // current source.
    setPromptTextForSource(currentSourceID);
    getView().showPrompt(showPrompt);
  }

  /**
   * The fragment implements this contract: two click streams the presenter subscribes to, plus the
   * setters and navigation calls the presenter drives.
   */
  interface View extends BasePresenterView {

    Observable<Boolean> onArtworkClicked();
    Observable<Boolean> onButtonOneClicked();
    void buttonOneSetVisibility(int visibility);
    void buttonOneSetImageResource(int imageResource);

    void showPrompt(boolean showPrompt);
    void setPromptText(int promptStringResId);
    void setMainPlaybackPromptText(String deviceName, String sourceName);
    void clearInfo();
    void setSourceNameText(String sourceName);
    void setCastSourceNameText(String sourceName);
    void setSourceNameText(int sourceNameTextStringResId);
    void setTitleText(String title);
    void setTitleText(int titleStringResId);
    void setArtistText(String artist);
    void drawAlbumArt(int artResId);
    void drawAlbumArt(String artURL);
    void startPresetsActivity();
    void showQueue();
    void startNowPlaying();
  }

}
