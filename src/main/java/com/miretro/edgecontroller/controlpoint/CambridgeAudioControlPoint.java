/*
 * Defines the contract for controlling one audio unit: a connection lifecycle with its own state
 * enum, one-shot commands that return a Single, reads that return an Observable, and long-lived
 * subscription streams that push changes. Callers reach an implementation through ControlPoint and
 * talk to the unit only through these methods. Among the methods returning Single, only
 * systemServices and queueDelete carry a type argument, so for every other command callers learn
 * only that the call finished or failed and must cast any emitted value themselves.
 */
package com.miretro.edgecontroller.controlpoint;

import com.miretro.edgecontroller.main.presets.model.data.Preset;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.Metadata;
import com.miretro.edgecontroller.model.PlayControlCapabilities;
import com.miretro.edgecontroller.model.PlayState;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.model.SystemInfo;
import com.miretro.edgecontroller.smoip.model.QueueList;
import com.miretro.edgecontroller.smoip.model.SystemPower;
import com.miretro.edgecontroller.smoip.model.SystemPowerSpec;
import com.miretro.edgecontroller.smoip.model.request.QueueAddRequest;
import com.miretro.edgecontroller.smoip.model.response.QueueDeleteResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemServicesResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The methods that any Control Point must implement.
 *
 */
public interface CambridgeAudioControlPoint
{
    /**
     * Connection states reported by getState and pushed through subscribeToControlPointEvents; the
     * trailing comma after FAILURE is legal Java and adds no constant.
     */
    enum ControlPointState {CONNECTED, DISCONNECTED,  FAILURE,}
    void reconnect();
    boolean isConnected();
    void destroyControlPoint();
    ControlPointState getState();


    Single setSource(InputSource value);
    Single setVolume(int value);
    Single setMute(boolean value);
    Single doPlay();
    Single doPause();
    Single doToggle();
    Single setSkipNext();
    Single setSkipPrevious();
    Single setPowerState(PowerState value);
    Single setName(String value);
    Single setRadio(String value);
    Single setStandbyMode(SystemPower.StandbyMode value);
    Single setInputSource(InputSource value);
    Single<SystemServicesResponse> systemServices();
    Single setVolumeLimitPercent(Integer percent);
    Single setAPD(Integer value);
    Single setTimezone(String value);
    Single setPreset(Integer number, String name, Integer volume);

    // Download attribute endpoints
    Observable<Boolean> doUpdate();
    Observable<SystemPowerSpec> getSystemPowerSpec();
    Observable<PowerState> getPowerState();
    Observable<SystemPower.StandbyMode> getStandbyMode();
    Observable<InputSource> getSources();
    Observable<InputSource> getCurrentSource();
    Observable<SystemInfo> getSystemInfo();
    Observable<Integer> getMaxPresets();
    Observable<Integer> getVolumeLimitPercent();
    Observable<Integer> getAPD();
    Observable<Preset> getPresets();
    /**
     * Unlike removePreset, recalling a preset returns a raw Observable rather than a Single, so
     * callers subscribe to it as a stream and receive untyped items.
     */
    Observable recallPreset(Preset preset);
    Single removePreset(Preset preset);

    Single    queuePlay(Integer queueIndex, Integer queueId);
    /**
     * All three parameters are boxed types, so null is a possible argument an implementation must
     * handle.
     */
    Observable<QueueList> queueList(Integer[] ids, Integer start, Integer size);
    Single     queueAdd(QueueAddRequest.Action action, String playFromId, String didl, String serverUdn);
    /**
     * Overload of the previous queueAdd keyed by a content type and access token instead of a DIDL
     * string and server UDN; both take the same Action.
     */
    Single     queueAdd(QueueAddRequest.Action action, QueueAddRequest.Type type, String playFromId, String id, String accessToken);
    Single<QueueDeleteResponse> queueDelete(Integer[] ids);

    // Download Play position
    Observable<Integer> getPlayPosition();

    // Subscriptions
    Observable<PowerState> subscribeToPowerState();
    Observable<Boolean> subscribeToUpdates();
    Observable<SystemPower.StandbyMode> subscribeToStandbyMode();
    Observable<Boolean> subscribeMuteChanges();
    Observable<InputSource> subscribeSourceChanges();
    Observable<ControlPointState> subscribeToControlPointEvents();
    Observable<Integer> subscribeToVolume();
    Observable<Integer> subscribeToPlayPosition();
    Observable<Integer> subscribeToVolumeLimitPercent();
    Observable<PlayState> subscribePlayState();
    Observable<Metadata> subscribeMetadata();
    Observable<PlayControlCapabilities> subscribeToPlayControlSpec();
    Observable<Metadata> getMetadata();
    Observable<Integer> getVolume();

}
