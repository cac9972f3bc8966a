/*
 * Maps each protocol path, such as "/zone/state", to a typed RxJava stream, and every path goes
 * through one private method that picks a delivery mode. A request whose params carry an update
 * value above zero becomes a long-lived feed backed by a BehaviorSubject that is registered with
 * the client under the path. That feed is cached so repeat callers share it, and an update of zero
 * or less tears it down. Every other request becomes a cold stream that sends one message per
 * subscription and fails after 30 seconds without a reply. Zone-scoped methods fill in a default
 * zone kept here when the request names none, and the two schedulers are fixed into each stream
 * when it is built.
 */
package com.miretro.edgecontroller.smoip;

import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.miretro.edgecontroller.smoip.model.request.DisplayLayoutRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetAddRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetDeleteRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetListRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetMoveRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetRenameRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueAddRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueDeleteRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueInfoRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueListRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueMoveRequest;
import com.miretro.edgecontroller.smoip.model.request.RequestParam;
import com.miretro.edgecontroller.smoip.model.request.SessionBeginRequest;
import com.miretro.edgecontroller.smoip.model.request.SessionLocaleRequest;
import com.miretro.edgecontroller.smoip.model.request.SessionMatchingRequest;
import com.miretro.edgecontroller.smoip.model.request.StreamRadioRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemDisplayRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemInfoRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemNetworkRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemNetworkWirelessRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemPowerRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemSourcesCASTRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemSourcesRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemSourcesUSB_AUDIORequest;
import com.miretro.edgecontroller.smoip.model.request.SystemUpdateRequest;
import com.miretro.edgecontroller.smoip.model.request.UpdatableRequestParam;
import com.miretro.edgecontroller.smoip.model.request.UpdatableZoneRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneAudioRequest;
import com.miretro.edgecontroller.smoip.model.request.ZonePlayControlRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneRecallPresetRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneSavePresetRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneStateRequest;
import com.miretro.edgecontroller.smoip.model.response.DisplayLayoutResponse;
import com.miretro.edgecontroller.smoip.model.response.MetadataExampleResponse;
import com.miretro.edgecontroller.smoip.model.response.PresetListResponse;
import com.miretro.edgecontroller.smoip.model.response.PresetsSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueAddResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueDeleteResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueListResponse;
import com.miretro.edgecontroller.smoip.model.response.SessionResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemDisplayResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemDisplaySpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessSignalResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemServicesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesCASTResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemUpdateResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemZonesResponse;
import com.miretro.edgecontroller.smoip.model.response.USB_AUDIOPropertiesResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneAudioPropertiesResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneAudioPropertiesSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayControlSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStatePositionResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateSpecResponse;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SMoIPApi {
    private static final String TAG = "SMoIPApi";
    /**
     * Scheduler applied with subscribeOn to every stream makeRequest builds; changing it affects
     * only streams built afterwards, not feeds already cached.
     */
    private Scheduler subscribeOnThread;
    /**
     * Scheduler applied with observeOn, fixed into each stream at build time in the same way.
     */
    private Scheduler observeOnThread;
    /**
     * Package-visible client used by every branch of makeRequest to check the connection, send
     * messages, register subjects per path and unregister single-reply emitters by id.
     */
    SMoIPClient client;
    /**
     * Default zone copied into zone-scoped requests whose own zone is null; it never replaces a
     * zone the caller set.
     */
    private String zone;
    /**
     * Live feeds keyed by the simple name of the response class, not by path, so two updatable
     * requests answered by the same class share one entry whatever their zone. Entries are added
     * when a feed is created and removed by the last subscriber's doFinally or by an explicit
     * unsubscription.
     */
    private final Map<String, Observable> requestedObservables;

    /**
     * Subscriptions run on the io scheduler, and results are delivered on a new thread for each
     * subscription.
     */
    public SMoIPApi(SMoIPClient client) {
        this(client, Schedulers.io(), Schedulers.newThread());
    }

    /**
     * The schedulers are only stored here; makeRequest applies them when it builds each stream.
     */
    public SMoIPApi(SMoIPClient client, Scheduler subscribeOnThread, Scheduler observeOnThread) {
        this.client = client;
        this.observeOnThread = observeOnThread;
        this.subscribeOnThread = subscribeOnThread;
        this.requestedObservables = new HashMap<>();
    }

    public Scheduler getSubscribeOnThread() {
        return subscribeOnThread;
    }

    public void setSubscribeOnThread(Scheduler subscribeOnThread) {
        this.subscribeOnThread = subscribeOnThread;
    }

    public Scheduler getObserveOnThread() {
        return observeOnThread;
    }

    public void setObserveOnThread(Scheduler observeOnThread) {
        this.observeOnThread = observeOnThread;
    }

    public SMoIPClient getClient() {
        return client;
    }

    /**
     * Cached feeds stay in requestedObservables after a swap, and their cleanup calls unsubscribe
     * on whichever client is set at the moment it runs.
     */
    public void setClient(SMoIPClient client) {
        this.client = client;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Builds the stream for one request, choosing the branch from the params: an
     * UpdatableRequestParam with an update above zero opens or reuses a feed, one with an update
     * of zero or below closes it, and anything else, including a null update, goes out as a single
     * request. paramsClass is read only on the two updatable branches, where its simple name is
     * the cache key.
     */
    private <T extends SMoIPMessage.Params> Observable<T>
    makeRequest(SMoIPMessage.Request request, Class<T> paramsClass) {
        Observable<T> result;
        if ((request.getParams() instanceof UpdatableRequestParam) && (((UpdatableRequestParam) request.getParams()).getUpdate() != null)) {
            if (((UpdatableRequestParam) request.getParams()).getUpdate() > 0) {
                // Example: a second zonePlayState call with update 1, made while the first feed is
                // alive, finds "ZonePlayStateResponse" here and returns the same stream without
                // sending anything.
                if (requestedObservables.containsKey(paramsClass.getSimpleName())) {
                    //observable already exists
                    result = requestedObservables.get(paramsClass.getSimpleName());
                    Log.d(TAG, "observable recovered " + request.getPath());
                } else {
                    // When offline, the caller gets an empty stream that completes at once and
                    // nothing is cached, so the next call after reconnecting builds a real feed;
                    // the "created" log line below is written in both cases.
                    if (client.isConnected()) {
                        //create observables for updatable request
                        BehaviorSubject<T> behaviorSubject = BehaviorSubject.create();
                        // The BehaviorSubject replays its latest value, so a subscriber that joins
                        // a shared feed late still gets the current state at once. This callable
                        // runs right away on the io scheduler, not when the caller subscribes, and
                        // it registers the subject for the path before sending the request, so the
                        // first reply already has a target.
                        Observable.fromCallable(() -> {
                            client.subscribe(request.getPath(), behaviorSubject);
                            client.sendMessage(request);
                            return behaviorSubject;
                        }).subscribeOn(Schedulers.io()).subscribe();
                        // The same wrapped instance is cached so later callers share the subject
                        // and its scheduler settings. Once the last subscriber has gone, the path
                        // is unsubscribed and the stream leaves the cache.
                        result = behaviorSubject.doFinally(() -> {
                            // doFinally fires as each downstream subscription ends or is disposed;
                            // the path is released and the entry dropped only once no observer is
                            // left, so one subscriber leaving does not end the feed for the
                            // others.
                            if (!behaviorSubject.hasObservers()) {
                                client.unsubscribe(request.getPath());
                                requestedObservables.remove(paramsClass.getSimpleName());
                            }
                        }).observeOn(observeOnThread).subscribeOn(subscribeOnThread);
                        requestedObservables.put(paramsClass.getSimpleName(), result);
                    } else {
                        //if not connected return empty
                        result = Observable.empty();
                    }
                    Log.d(TAG, "observable created" + request.getPath());
                }
            } else {
                //unsubscription
                if (client.unsubscribe(request.getPath())) {
                    // The cache entry is cleared only when the client reports a successful
                    // unsubscribe; observers of an existing feed are not completed here.
                    requestedObservables.remove(paramsClass.getSimpleName());
                }
                // The caller gets a stream that only completes, delivered on the observe
                // scheduler.
                result = Observable.<T>empty().observeOn(observeOnThread);
                Log.d(TAG, "observable unsubscription" + request.getPath());
            }
        } else {
            //create single observables
            result = Observable.<T>create(emitter -> {
                        // This stream is cold, so each subscription sends its own message, and
                        // subscribing twice sends the request twice. If no item arrives within 30
                        // seconds of subscribing, or of the previous item, the stream fails with a
                        // TimeoutException and the upstream is disposed.
                        if (client.isConnected()) {
                            // The emitter is handed to the client along with the request, and the
                            // returned id is what disposal later uses to unregister it.
                            long id = client.sendMessage(request, emitter);
                            // Disposal, whether by the caller or by the timeout, unregisters the
                            // id with the client.
                            emitter.setDisposable(new Disposable() {
                                @Override
                                public void dispose() {
                                    client.unregisterSubscriber(id);
                                }

                                @Override
                                public boolean isDisposed() {
                                    return false;
                                }
                            });
                        } else {
                            // Unlike the updatable branch, being offline here is an error raised
                            // on subscription rather than an empty stream.
                            emitter.onError(new SMoIPException());
                        }
                    }
            ).timeout(30, TimeUnit.SECONDS).observeOn(observeOnThread).subscribeOn(subscribeOnThread);
            // Logged when the stream is built, before anything is sent.
            Log.d(TAG, "observable single" + request.getPath());
        }
        return result;
    }

    /**
     * Whether a session or system call opens a feed or sends once depends only on the update value
     * in the params passed.
     */
    public Observable<SessionResponse> sessionBegin(SessionBeginRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/session/begin", params), SessionResponse.class);
    }

    /**
     * No response class is passed, so the stream is untyped; because makeRequest reads that class
     * on both updatable branches, calls that pass null rely on params that are not updatable or
     * have a null update.
     */
    public Observable sessionEnd(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/session/end", params), null);
    }

    public Observable<SessionResponse> sessionLocale(SessionLocaleRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/session/locale", params), SessionResponse.class);
    }

    public Observable<SessionResponse> sessionMatching(SessionMatchingRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/session/matching", params), SessionResponse.class);
    }

    public Observable<SystemInfoResponse> systemInfo(SystemInfoRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/info", params), SystemInfoResponse.class);
    }

    public Observable<SystemNetworkResponse> systemNetwork(SystemNetworkRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/network", params), SystemNetworkResponse.class);
    }

    public Observable<SystemNetworkWirelessResponse> systemNetworkWireless(SystemNetworkWirelessRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/network/wireless", params), SystemNetworkWirelessResponse.class);
    }

    /**
     * Takes a bare UpdatableRequestParam, so an update above zero turns this path into a shared
     * live feed.
     */
    public Observable<SystemNetworkWirelessSignalResponse> systemNetworkWirelessSignal(UpdatableRequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/network/wireless/signal", params), SystemNetworkWirelessSignalResponse.class);
    }

    public Observable<SystemZonesResponse> systemZones(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/zones", params), SystemZonesResponse.class);
    }

    public Observable<SystemSourcesResponse> systemSources(SystemSourcesRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/sources", params), SystemSourcesResponse.class);
    }

    public Observable<USB_AUDIOPropertiesResponse> systemSourcesUSB_AUDIO(SystemSourcesUSB_AUDIORequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/sources/USB_AUDIO", params), USB_AUDIOPropertiesResponse.class);
    }

    public Observable<SystemSourcesCASTResponse> systemSourcesCAST(SystemSourcesCASTRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/sources/CAST", params), SystemSourcesCASTResponse.class);
    }

    public Observable<SystemServicesResponse> systemServices(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/services", params), SystemServicesResponse.class);
    }

    public Observable<SystemPowerResponse> systemPower(SystemPowerRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/power", params), SystemPowerResponse.class);
    }

    public Observable<SystemPowerSpecResponse> systemPowerSpec(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/power/spec", params), SystemPowerSpecResponse.class);
    }

    public Observable<SystemDisplayResponse> systemDisplay(SystemDisplayRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/display", params), SystemDisplayResponse.class);
    }

    public Observable<SystemDisplaySpecResponse> systemDisplaySpec(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/display/spec", params), SystemDisplaySpecResponse.class);
    }

    public Observable<SystemUpdateResponse> systemUpdate(SystemUpdateRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/system/update", params), SystemUpdateResponse.class);
    }

    /**
     * Fills the default zone only when the request names none, and it does so by changing the
     * caller's request object, so a reused request keeps that zone afterwards.
     */
    public Observable<ZoneStateResponse> zoneState(ZoneStateRequest request) {
        if (request.getZone() == null && zone != null)
            request.setZone(zone);

        return makeRequest(new SMoIPMessage.Request<>("/zone/state", request), ZoneStateResponse.class);
    }

    public Observable<ZoneStateSpecResponse> zoneStateSpec(UpdatableZoneRequest request) {
        if (request.getZone() == null && zone != null)
            request.setZone(zone);

        return makeRequest(new SMoIPMessage.Request<>("/zone/state/spec", request), ZoneStateSpecResponse.class);
    }

    public Observable<ZoneAudioPropertiesResponse> zoneAudio(ZoneAudioRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);

        return makeRequest(new SMoIPMessage.Request<>("/zone/audio", params), ZoneAudioPropertiesResponse.class);
    }

    public Observable<ZoneAudioPropertiesSpecResponse> zoneAudioSpec(ZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/audio/spec", params), ZoneAudioPropertiesSpecResponse.class);
    }

    public Observable<ZonePlayStateResponse> zonePlayState(UpdatableZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/play_state", params), ZonePlayStateResponse.class);
    }

    /**
     * Play state and position use separate response classes, so both can be live at once as two
     * cache entries.
     */
    public Observable<ZonePlayStatePositionResponse> zonePlayStatePosition(UpdatableZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/play_state/position", params), ZonePlayStatePositionResponse.class);
    }

    /**
     * Play control, cancel skip and cancel seek pass no response class and only fill in the
     * default zone first.
     */
    public Observable zonePlayControl(ZonePlayControlRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/play_control", params), null);
    }

    public Observable<ZonePlayControlSpecResponse> zonePlayControlSpec(UpdatableZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/play_control/spec", params), ZonePlayControlSpecResponse.class);
    }

    public Observable zoneCancelSkip(ZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/cancel_skip", params), null);
    }

    public Observable zoneCancelSeek(ZoneRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/cancel_seek", params), null);
    }

    /**
     * The reply class is PresetListResponse, the same one presetsList uses, so as feeds the two
     * would share one cache entry.
     */
    public Observable<PresetListResponse> zoneSavePreset(ZoneSavePresetRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/save_preset", params), PresetListResponse.class);
    }

    public Observable zoneRecallPreset(ZoneRecallPresetRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/zone/recall_preset", params), null);
    }

    /**
     * Preset calls take no zone here, and the default zone is not applied to them.
     */
    public Observable<PresetsSpecResponse> presetsSpec(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/spec", params), PresetsSpecResponse.class);
    }

    public Observable<PresetListResponse> presetsList(PresetListRequest request) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/list", request), PresetListResponse.class);
    }

    public Observable presetAdd(PresetAddRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/add", params), null);
    }

    public Observable presetsDelete(PresetDeleteRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/delete", params), null);
    }

    public Observable presetsMove(PresetMoveRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/move", params), null);
    }

    public Observable presetsRename(PresetRenameRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/presets/rename", params), null);
    }

    /**
     * Radio streaming takes the default zone in the same way as the zone calls.
     */
    public Observable streamRadio(StreamRadioRequest params) {
        if (params.getZone() == null && zone != null)
            params.setZone(zone);
        return makeRequest(new SMoIPMessage.Request<>("/stream/radio", params), null);
    }

    public Observable<MetadataExampleResponse> metadataExamples(RequestParam params) {
        return makeRequest(new SMoIPMessage.Request<>("/metadata/examples", params), MetadataExampleResponse.class);
    }

    public Observable<DisplayLayoutResponse> metadataDisplayLayout(DisplayLayoutRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/metadata/display_layout", params), DisplayLayoutResponse.class);
    }

    /**
     * Queue calls take no default zone, and queueMove passes no response class.
     */
    public Observable<QueueListResponse> queueList(QueueListRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/queue/list", params), QueueListResponse.class);
    }

    public Observable<QueueInfoResponse> queueInfo(QueueInfoRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/queue/info", params), QueueInfoResponse.class);
    }

    public Observable<QueueAddResponse> queueAdd(QueueAddRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/queue/add", params), QueueAddResponse.class);
    }

    public Observable<QueueDeleteResponse> queueDelete(QueueDeleteRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/queue/delete", params), QueueDeleteResponse.class);
    }

    public Observable queueMove(QueueMoveRequest params) {
        return makeRequest(new SMoIPMessage.Request<>("/queue/move", params), null);
    }
}
