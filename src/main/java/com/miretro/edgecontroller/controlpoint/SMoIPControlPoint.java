/*
 * Wraps a networked audio unit behind the control-point interface, sending each operation over one
 * of two channels: a push-capable client wrapped by SMoIPApi for most reads, writes and live
 * subscriptions, and a Retrofit HTTP interface for a few one-shot GETs and preset saving. Callers
 * get an instance through Builder, whose connect() opens the client and fixes the schedulers;
 * until then sMoIPApi is null. Subscription methods send their request with the update flag at 1
 * and, when disposed, a private helper sends the matching request with update 0. One-shot calls
 * usually add a five-second timeout with a fallback value and take(1) before becoming a Single.
 * Client callbacks record the connection state and publish it to an application-wide subject.
 */
package com.miretro.edgecontroller.controlpoint;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.model.Metadata;
import com.miretro.edgecontroller.model.PlayControl;
import com.miretro.edgecontroller.model.PlayControlCapabilities;
import com.miretro.edgecontroller.model.PlayState;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.model.SystemInfo;
import com.miretro.edgecontroller.model.Trim;
import com.miretro.edgecontroller.smoip.SMoIPApi;
import com.miretro.edgecontroller.smoip.SMoIPCallback;
import com.miretro.edgecontroller.smoip.SMoIPClient;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.Info;
import com.miretro.edgecontroller.smoip.model.ModeRepeat;
import com.miretro.edgecontroller.smoip.model.Position;
import com.miretro.edgecontroller.smoip.model.Preset;
import com.miretro.edgecontroller.smoip.model.PresetSpec;
import com.miretro.edgecontroller.smoip.model.QueueInfo;
import com.miretro.edgecontroller.smoip.model.QueueList;
import com.miretro.edgecontroller.smoip.model.Source;
import com.miretro.edgecontroller.smoip.model.SourceData;
import com.miretro.edgecontroller.smoip.model.SystemDisplay;
import com.miretro.edgecontroller.smoip.model.SystemInfoSpec;
import com.miretro.edgecontroller.smoip.model.SystemNetwork;
import com.miretro.edgecontroller.smoip.model.SystemNetworkWireless;
import com.miretro.edgecontroller.smoip.model.SystemPower;
import com.miretro.edgecontroller.smoip.model.SystemPowerSpec;
import com.miretro.edgecontroller.smoip.model.SystemUpdate;
import com.miretro.edgecontroller.smoip.model.WifiInfo;
import com.miretro.edgecontroller.smoip.model.ZoneAudioProperties;
import com.miretro.edgecontroller.smoip.model.ZonePlayControlSpec;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.smoip.model.ZoneState;
import com.miretro.edgecontroller.smoip.model.ZoneStateSpec;
import com.miretro.edgecontroller.smoip.model.metadata.Radio;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.miretro.edgecontroller.smoip.model.request.PresetDeleteRequest;
import com.miretro.edgecontroller.smoip.model.request.PresetListRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueAddRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueDeleteRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueInfoRequest;
import com.miretro.edgecontroller.smoip.model.request.QueueListRequest;
import com.miretro.edgecontroller.smoip.model.request.RequestParam;
import com.miretro.edgecontroller.smoip.model.request.StreamRadioRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemDisplayRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemInfoRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemNetworkRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemNetworkWirelessRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemPowerRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemPowerSpecRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemSourcesCASTRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemSourcesRequest;
import com.miretro.edgecontroller.smoip.model.request.SystemUpdateRequest;
import com.miretro.edgecontroller.smoip.model.request.UpdatableZoneRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneAudioRequest;
import com.miretro.edgecontroller.smoip.model.request.ZonePlayControlRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneRecallPresetRequest;
import com.miretro.edgecontroller.smoip.model.request.ZoneStateRequest;
import com.miretro.edgecontroller.smoip.model.response.PresetListResponse;
import com.miretro.edgecontroller.smoip.model.response.PresetsSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueDeleteResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemDisplayResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemInfoSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemServicesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesCASTResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemUpdateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneAudioPropertiesResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayControlSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStatePositionResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateSpecResponse;
import com.miretro.edgecontroller.utils.Constants;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Utils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements both the control-point contract and the client callback, so the instance that issues
 * requests also receives the socket's open, failure and close events and turns them into
 * ControlPointState values.
 */
public class SMoIPControlPoint implements CambridgeAudioControlPoint, SMoIPCallback {

    private static final String TAG = "SMOIPCP" ;
    /**
     * Seconds a one-shot request waits for its next emission before timeout switches to the
     * fallback source; the update-0 stop requests use the same limit.
     */
    private static final int TIMEOUT_SINGLE = 5;
    /**
     * Base URL format: the host replaces %s, and the trailing slash is needed because Retrofit
     * rejects a base URL that does not end in one.
     */
    private static final String SMOIP_ADDRESS = "http://%s/smoip/";
    /**
     * Seconds allowed for the HTTP Wi-Fi scan; unlike TIMEOUT_SINGLE it is used without a
     * fallback, so expiry reaches the subscriber as an error.
     */
    private static final int TIMEOUT_SCAN = 15;
    /**
     * One-second limit for the HTTP info and CAST probes, also without a fallback, so an
     * unreachable host fails quickly.
     */
    private static final int TIMEOUT_SYSTEM_INFO = 1;
    /**
     * Push client created in connect() and cleared in destroyControlPoint(); null before the first
     * connect and after destruction.
     */
    private SMoIPClient sMoIPClient;
    /**
     * Request layer built on sMoIPClient; its being null is what isConnected() and every
     * unsubscribe helper test.
     */
    private SMoIPApi sMoIPApi;
    /**
     * Socket status as reported by the callbacks, DISCONNECTED until onOpened runs; it is separate
     * from isConnected(), which only checks that sMoIPApi exists.
     */
    private CambridgeAudioControlPoint.ControlPointState state = ControlPointState.DISCONNECTED;

    /**
     * Retrofit interface built in the constructor, so it exists even before connect(); used by the
     * HTTP GET probes and by setPreset.
     */
    private HttpApi httpApi;

    /**
     * Zone applied to sMoIPApi on every connect; setPreset reads it back through
     * sMoIPApi.getZone().
     */
    private static final String DEFAULT_ZONE = "ZONE1";
    /**
     * Only Builder.connect() assigns these; connect() replaces a null with the I/O pool and the
     * Android main thread respectively.
     */
    private Scheduler subscribeOnScheduler;
    private Scheduler observeOnScheduler;
    /**
     * Address given to the Builder, reused by every connect() and therefore by reconnect().
     */
    private String host;

    /**
     * Private so instances only come from Builder; it prepares the HTTP side only and leaves the
     * push client to connect().
     */
    private SMoIPControlPoint(String address) {
        this.host = address;
        // Underscore naming maps Java fields to JSON keys, e.g. a field named volumePercent is
        // read and written as volume_percent.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        // OkHttp client with library defaults; per-call limits are applied later with Rx timeout
        // operators rather than here.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        // Gson conversion plus the RxJava2 call adapter let the HttpApi methods return Single or
        // Maybe values that the methods below chain on directly.
        httpApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(String.format(SMOIP_ADDRESS, address))
                .build()
                .create(HttpApi.class);
    }

    /**
     * Collects optional schedulers and hands out the instance, which is already created in the
     * Builder constructor before any setter runs.
     */
    public static class Builder {

        /**
         * Both stay null unless set; connect() turns a null into its default scheduler.
         */
        private Scheduler subscribeOnSchedule = null;
        private Scheduler observeOnSchedule = null;
        private SMoIPControlPoint controlPoint;

        /**
         * Creates the control point at once, so get() and connect() hand back the same object.
         */
        public Builder(String address) {
            controlPoint = new SMoIPControlPoint(address);
        }

        public Builder setSubscribeOnSchedule(Scheduler schedule) {
            subscribeOnSchedule = schedule;
            return this;
        }

        public Builder setObserveOnSchedule(Scheduler schedule) {
            observeOnSchedule = schedule;
            return this;
        }

        /**
         * Returns the instance without connecting: sMoIPApi stays null, isConnected() is false,
         * and the scheduler fields stay null until connect() or reconnect() runs.
         */
        public SMoIPControlPoint get() {
            return controlPoint;
        }

        /**
         * Copies the chosen schedulers first, because connect() only substitutes defaults for
         * fields that are still null and passes the result into SMoIPApi.
         */
        public SMoIPControlPoint connect() {
            controlPoint.subscribeOnScheduler = subscribeOnSchedule;
            controlPoint.observeOnScheduler = observeOnSchedule;
            controlPoint.connect();
            return controlPoint;
        }
    }

    /**
     * Builds a new client with this instance as its callback, then SMoIPApi around it; the order
     * matters because SMoIPApi takes the client and both schedulers at construction. Every call,
     * including reconnect(), creates fresh client and API objects.
     */
    private void connect() {
        sMoIPClient = new SMoIPClient.Builder(host).withCallback(this).connect();

        if (observeOnScheduler == null) {
            observeOnScheduler = AndroidSchedulers.mainThread();
        }
        if (subscribeOnScheduler == null) {
            subscribeOnScheduler = Schedulers.io();
        }

        sMoIPApi = new SMoIPApi(sMoIPClient, subscribeOnScheduler, observeOnScheduler);
        // Zone requests from this class target DEFAULT_ZONE; nothing here changes the zone
        // afterwards.
        sMoIPApi.setZone(DEFAULT_ZONE);
    }

    /**
     * True as soon as connect() has built the API, even if the socket has not opened or has
     * failed; getState() reports the socket itself. False again after destroyControlPoint().
     */
    @Override
    public boolean isConnected() {
        return sMoIPApi != null;
    }

    /**
     * Queues media described by a didl string from the given server; only the action, start id,
     * didl and server fields are set on the request.
     */
    @Override
    public Single queueAdd(QueueAddRequest.Action action, String playFromId, String didl, String serverUdn) {
        QueueAddRequest request = new QueueAddRequest();
        request.setAction(action);
        request.setPlay_from_id(playFromId);
        request.setDidl(didl);
        request.setServer_udn(serverUdn);

        // No timeout or take(1) here: Single.fromObservable waits for completion and fails if the
        // stream completes empty or emits a second item.
        Observable<?> response = sMoIPApi.queueAdd(request)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queueAdd) **"));

        return Single.fromObservable(response);
    }

    /**
     * Adds by type and id with an access token instead of a didl payload; the returned Single
     * follows the same completion rule as the first overload.
     */
    @Override
    public Single queueAdd(QueueAddRequest.Action action, QueueAddRequest.Type type, String playFromId, String id, String accessToken) {
        QueueAddRequest request = new QueueAddRequest();
        request.setAction(action);
        request.setType(type);
        request.setPlay_from_id(playFromId);
        request.setId(id);
        request.setAccess_token(accessToken);

        Observable<?> response = sMoIPApi.queueAdd(request)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queueAdd) **"));

        return Single.fromObservable(response);
    }

    /**
     * The only HTTP read using the configured schedulers; the other HTTP reads fix the I/O pool
     * and main thread themselves.
     */
    @Override
    public Single<SystemServicesResponse> systemServices() {
        return httpApi.getSystemServices().subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler);
    }

    /**
     * Reads part of the play queue chosen by ids or by start and count; replies without a
     * queueList are dropped, and with no timeout or take(1) the stream lasts as long as the
     * underlying call emits.
     */
    @Override
    public Observable<QueueList> queueList(Integer[] ids, Integer start, Integer count) {
        QueueListRequest request = new QueueListRequest();
        request.ids = ids;
        request.start = start;
        request.count = count;

        return sMoIPApi.queueList(request)
                .filter(response -> response.queueList != null)
                .map(response -> response.queueList)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queueList) **"));
    }

    /**
     * Starts playback at a queue position by index and/or id; five seconds without a reply emits
     * an empty ZonePlayStateResponse, so the Single still succeeds.
     */
    @Override
    public Single queuePlay(Integer queueIndex, Integer queueId) {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setQueueIndex(queueIndex);
        request.setQueueId(queueId);

        // The fallback plus take(1) guarantees exactly one item followed by completion, which
        // Single.fromObservable needs; the same pattern recurs in every write below that carries a
        // timeout.
        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queuePlay) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Deletes the queue entries with the given ids, with the same five-second empty-response
     * fallback.
     */
    @Override
    public Single<QueueDeleteResponse> queueDelete(Integer[] ids) {
        QueueDeleteRequest request = new QueueDeleteRequest();
        request.ids = ids;

        Observable<QueueDeleteResponse> observable = sMoIPApi.queueDelete(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new QueueDeleteResponse()))
                .take(1)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queueDelete) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Same path as queueDelete, but sets deleteAll instead of listing ids.
     */
    public Single<QueueDeleteResponse> queueDeleteAll() {
        QueueDeleteRequest request = new QueueDeleteRequest();
        request.deleteAll = true;

        Observable<QueueDeleteResponse> observable = sMoIPApi.queueDelete(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new QueueDeleteResponse()))
                .take(1)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (queueDeleteAll) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Turns on queue info pushes and emits each reply's data; disposal runs
     * unsubscribeFromQueueInfo to send update 0.
     */
    public Observable<QueueInfo> subscribeToQueueInfo() {

        QueueInfoRequest request = new QueueInfoRequest();
        // Update 1 asks for continuing pushes; every subscribe method in this class uses the same
        // flag.
        request.setUpdate(1);

        return sMoIPApi.queueInfo(request)
                .map(response -> response.data)

                .doOnDispose(this::unsubscribeFromQueueInfo)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToQueueInfo) **"));
    }


    /**
     * Fire-and-forget stop request run from doOnDispose; returns early after
     * destroyControlPoint(), when sMoIPApi is null.
     */
    private void unsubscribeFromQueueInfo() {
        QueueInfoRequest request = new QueueInfoRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        // Falls back to Observable.empty(), so a device that never answers produces no log line at
        // all, while the other stop helpers log Not unsubscribed.
        Observable<QueueInfo> queueInfoObservable = sMoIPApi.queueInfo(request)
                .filter(response -> response.data != null)
                .map(response -> response.data)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.empty())
                .take(1);
        // Subscribed here because no caller holds this stream; errors go to the log instead of
        // propagating.
        queueInfoObservable
                .subscribe(info -> Log.d(TAG, "Unsubscribed from queue info"), Log::logThrowable);
    }

    /**
     * One-shot source list emitted one InputSource at a time in preferred order with TEST_TONE
     * removed; on timeout the fallback is an empty list, so the stream completes with no items.
     */
    @Override
    public Observable<InputSource> getSources() {
        SystemSourcesRequest systemSourcesRequest = new SystemSourcesRequest();
        return sMoIPApi.systemSources(systemSourcesRequest)
                .filter(response -> response.getData() != null)
                .map(SystemSourcesResponse::getData)
                .filter(data -> data.getSources() != null)
                .map(SourceData::getSources)
                .map(sourceList -> {
                    // Sorts the reply's list in place: sources without a preferred order come
                    // first, the rest ascend, e.g. orders 3, null, 1 become null, 1, 3.
                    Collections.sort(sourceList, (o1, o2) -> {
                        if (o1.getPreferredOrder() != null && o2.getPreferredOrder() != null) {
                            return o1.getPreferredOrder() - o2.getPreferredOrder();
                        } else if (o1.getPreferredOrder() == null && o2.getPreferredOrder() == null) {
                            return 0;
                        } else {
                            // Exactly one order is null here; a non-null o1 ranks after o2 and a
                            // null o1 before it.
                            return o1.getPreferredOrder() != null ? 1 : -1;
                        }
                    });
                    return sourceList;
                })
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ArrayList<>()))
                .take(1)
                .flatMapIterable(sourceList -> sourceList)
                .filter(source -> !source.getId().equals("TEST_TONE"))
                .map(this::source2InputSource)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getSources) **"));
    }

    /**
     * Live version emitting the whole sorted list per push, TEST_TONE included; disposal sends
     * update 0 through unsubscribeFromSystemSources.
     */
    public Observable<List<InputSource>> subscribeToSystemSources() {
        Log.d(TAG, "subscribeToSystemSources");
        SystemSourcesRequest systemSourcesRequest = new SystemSourcesRequest();
        systemSourcesRequest.setUpdate(1);
        return sMoIPApi.systemSources(systemSourcesRequest)
                .filter(response -> response.getData() != null)
                .map(SystemSourcesResponse::getData)
                .filter(data -> data.getSources() != null)
                .map(SourceData::getSources)
                .map(sourceList -> {
                    Collections.sort(sourceList, (o1, o2) -> {
                        if (o1.getPreferredOrder() != null && o2.getPreferredOrder() != null) {
                            return o1.getPreferredOrder() - o2.getPreferredOrder();
                        } else if (o1.getPreferredOrder() == null && o2.getPreferredOrder() == null) {
                            return 0;
                        } else {
                            return o1.getPreferredOrder() != null ? 1 : -1;
                        }
                    });
                    return sourceList;
                })
                .map(sources -> {
                    List<InputSource> inputSources = new ArrayList<>();

                    // Converts in sorted order so the output index follows preferred order.
                    for (int i = 0; i < sources.size(); i++) {
                        inputSources.add(source2InputSource(sources.get(i)));
                    }
                    return inputSources;
                })

                .doOnDispose(this::unsubscribeFromSystemSources)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToSystemSources) **"));
    }

    /**
     * Same live list as subscribeToSystemSources, with the sort and conversion done by
     * sourceDataToInputSourceList; both share one stop helper.
     */
    public Observable<List<InputSource>> subscribeToInputSourceList() {
        Log.d(TAG, "subscribeToInputSourceList");

        SystemSourcesRequest systemSourcesRequest = new SystemSourcesRequest();
        systemSourcesRequest.setUpdate(1);
        return sMoIPApi.systemSources(systemSourcesRequest)
                .filter(response -> response.getData() != null)
                .map(SystemSourcesResponse::getData)
                .filter(data -> data.getSources() != null)
                .map(this::sourceDataToInputSourceList)
                .doOnDispose(this::unsubscribeFromSystemSources)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToInputSourceList) **"));
    }

    /**
     * Shared by both source subscriptions, so disposing either one sends update 0 for the system
     * sources.
     */
    private void unsubscribeFromSystemSources() {
        Log.d(TAG, "unsubscribeFromSystemSources");

        SystemSourcesRequest systemSourcesRequest = new SystemSourcesRequest();
        systemSourcesRequest.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        // The fallback reply has no data, so a timeout logs Not unsubscribed.
        sMoIPApi.systemSources(systemSourcesRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemSourcesResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Raw zone state pushes, skipping replies that carry no data.
     */
    public Observable<ZoneState> zoneStateObservable() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setUpdate(1);
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (zoneStateObservable) **"));
    }

    /**
     * Raw zone state spec pushes through the generic updatable zone request.
     */
    public Observable<ZoneStateSpec> zoneStateSpecObservable() {
        UpdatableZoneRequest zoneStateSpecRequest = new UpdatableZoneRequest();

        zoneStateSpecRequest.setUpdate(1);
        return sMoIPApi.zoneStateSpec(zoneStateSpecRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateSpecResponse::getData)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (zoneStateSpecObservable) **"));
    }

    /**
     * One-shot volume percentage; five seconds without a reply yields 0, which looks the same as a
     * real volume of 0.
     */
    @Override
    public Observable<Integer> getVolume() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .map(ZoneState::getVolumePercent)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(0))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getVolume) **"));
    }

    /**
     * Live volume percentage; distinctUntilChanged drops repeats of the last value, e.g. pushes of
     * 40, 40, 45 emit 40, 45.
     */
    @Override
    public Observable<Integer> subscribeToVolume() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setUpdate(1);
        // Disposal runs unsubscribeZoneState, the helper also used by subscribeSourceChanges and
        // subscribeMuteChanges, so the same stop request is sent whichever of them is disposed.
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .map(ZoneState::getVolumePercent)
                .distinctUntilChanged()
                .doOnDispose(this::unsubscribeZoneState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToVolume) **"));
    }

    /**
     * Writes the preamp mode flag to zone state, with the usual five-second empty-response
     * fallback.
     */
    public Single setPreAmpMode(boolean preAmpMode) {
        ZoneStateRequest request = new ZoneStateRequest();
        request.setPreampMode(preAmpMode);
        request.setMatch("none");
        Observable<ZoneStateResponse> observable = sMoIPApi.zoneState(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setPreAmpMode) **"));
        return Single.fromObservable(observable);
    }


    /**
     * The argument goes into the request's volume-percent-change field, not the level field;
     * setVolumePercent writes the level itself.
     */
    @Override
    public Single setVolume(int volumePercentChange) {
        ZoneStateRequest request = new ZoneStateRequest();
        request.setVolumePercentChange(volumePercentChange);
        request.setMatch("none");
        Observable<ZoneStateResponse> observable = sMoIPApi.zoneState(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setVolume) **"));
        return Single.fromObservable(observable);
    }

    /**
     * Writes the absolute level with the same fallback as setVolume; errors are not logged on this
     * chain.
     */
    public Single setVolumePercent(int volumePercent) {
        ZoneStateRequest request = new ZoneStateRequest();
        request.setVolumePercent(volumePercent);
        request.setMatch("none");
        Observable<ZoneStateResponse> observable = sMoIPApi.zoneState(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1);
        return Single.fromObservable(observable);
    }

    /**
     * Selects the source by its id only; the other InputSource fields are not sent.
     */
    @Override
    public Single setSource(InputSource source) {
        ZoneStateRequest request = new ZoneStateRequest();
        request.setSource(source.getId());
        Observable<ZoneStateResponse> observable = sMoIPApi.zoneState(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setSource) **"));
        return Single.fromObservable(observable);
    }

    /**
     * One-shot current source as an InputSource carrying only its id; replies without a source are
     * skipped and a timeout yields an InputSource with no fields set.
     */
    @Override
    public Observable<InputSource> getCurrentSource() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .filter(zoneState -> zoneState.getSource() != null)
                .map(ZoneState::getSource)
                .map(this::stringSource2InputSource)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new InputSource()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getCurrentSource) **"));
    }

    /**
     * Live source changes as id-only InputSource values, compared by id so repeated pushes of the
     * same source emit once.
     */
    @Override
    public Observable<InputSource> subscribeSourceChanges() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setUpdate(1);
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .filter(zoneState -> zoneState.getSource() != null)
                .map(ZoneState::getSource)
                .map(this::stringSource2InputSource)
                .distinctUntilChanged(this::inputSourceIDCompare)

                .doOnDispose(this::unsubscribeZoneState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeSourceChanges) **"));
    }

    /**
     * Live play state, emitted only when it differs from the previous one; disposal runs
     * unsubscribeFromZonePlayState.
     */
    @Override
    public Observable<PlayState> subscribePlayState() {

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .map(ZonePlayState::getState)
                .distinctUntilChanged()

                .doOnDispose(this::unsubscribeFromZonePlayState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribePlayState) **"));
    }

    /**
     * Live shuffle flag derived from the shuffle mode string, emitted only when it changes.
     */
    public Observable<Boolean> subscribeShuffleState() {

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .map(this::zonePlayStateToShuffleState)
                .distinctUntilChanged()

                .doOnDispose(this::unsubscribeFromZonePlayState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeShuffleState) **"));
    }

    /**
     * Live repeat mode, emitted only when it changes, sharing the play-state stop helper.
     */
    public Observable<ModeRepeat> subscribeRepeatState() {

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .map(ZonePlayState::getModeRepeat)
                .distinctUntilChanged()

                .doOnDispose(this::unsubscribeFromZonePlayState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeRepeatState) **"));
    }

    /**
     * One-shot metadata; because the timeout sits after the filters, replies without metadata do
     * not count and five seconds without one yields an empty Metadata.
     */
    @Override
    public Observable<Metadata> getMetadata() {
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .filter(zoneState -> zoneState.getMetadata() != null)
                .map(ZonePlayState::getMetadata)
                .map(this::zonePlayState2metadata)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new Metadata()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getMetadata) **"));
    }

    /**
     * Live metadata converted on every push without de-duplication, so identical pushes are
     * emitted again.
     */
    @Override
    public Observable<Metadata> subscribeMetadata() {

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .filter(zoneState -> zoneState.getMetadata() != null)
                .map(ZonePlayState::getMetadata)
                .map(this::zonePlayState2metadata)
                .doOnDispose(this::unsubscribeFromZonePlayState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeMetadata) **"));
    }

    /**
     * One-shot play state that must carry metadata; the fallback is an empty ZonePlayState.
     */
    public Observable<ZonePlayState> getZonePlayState() {
        Log.d(TAG, "getZonePlayState");

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .filter(zoneState -> zoneState.getMetadata() != null)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayState()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getZonePlayState) **"));
    }

    /**
     * Live play state pushes that carry metadata. This, subscribePlayState, the shuffle, repeat
     * and metadata subscriptions all stop through unsubscribeFromZonePlayState, which sends the
     * same update 0 request.
     */
    public Observable<ZonePlayState> subscribeToZonePlayState() {
        Log.d(TAG, "subscribeToZonePlayState");

        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayState(request)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStateResponse::getData)
                .filter(zoneState -> zoneState.getMetadata() != null)
                .doOnDispose(this::unsubscribeFromZonePlayState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToZonePlayState) **"));
    }

    /**
     * Skips forward by one track, with the repeat and interval fields also set to 1.
     */
    @Override
    public Single setSkipNext() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setSkipTrack(1);
        request.setSkipRepeat(1);
        request.setSkipInterval(1);

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setSkipNext) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Identical to setSkipNext except that skip track is -1.
     */
    @Override
    public Single setSkipPrevious() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setSkipTrack(-1);
        request.setSkipRepeat(1);
        request.setSkipInterval(1);

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setSkipPrevious) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Sends the given value as the play control position field.
     */
    public Single seekTo(Integer seekPosition) {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setPosition(seekPosition);

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (seekTo) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Sends toggle as the shuffle mode, so the device picks the next mode.
     */
    public Single toggleShuffle() {
        ZonePlayControlRequest stateRequest = new ZonePlayControlRequest();
        stateRequest.setModeShuffle("toggle");

        Observable<ZonePlayStateResponse> shuffleToggle = sMoIPApi.zonePlayControl(stateRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (toggleShuffle) **"));
        return Single.fromObservable(shuffleToggle);
    }

    /**
     * Sends toggle as the repeat mode.
     */
    public Single toggleRepeat() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setModeRepeat("toggle");

        Observable<ZonePlayStateResponse> repeatToggle = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (toggleRepeat) **"));
        return Single.fromObservable(repeatToggle);
    }

    /**
     * Play, pause and toggle differ only in the action string; each returns the reply or the empty
     * fallback after five seconds.
     */
    @Override
    public Single doPlay() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setAction("play");

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (doPlay) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Pause variant of the action request.
     */
    @Override
    public Single doPause() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setAction("pause");

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (doPause) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Toggle variant of the action request.
     */
    @Override
    public Single doToggle() {
        ZonePlayControlRequest request = new ZonePlayControlRequest();
        request.setAction("toggle");

        Observable<ZonePlayStateResponse> observable = sMoIPApi.zonePlayControl(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (doToggle) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Writes mute to the given value rather than flipping it.
     */
    @Override
    public Single setMute(boolean mute) {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setMute(mute);
        Observable<ZoneStateResponse> muteToggle = sMoIPApi.zoneState(zoneStateRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setMute) **"));
        return Single.fromObservable(muteToggle);
    }

    /**
     * Live mute flag; unlike subscribeToVolume there is no distinctUntilChanged, so every push is
     * emitted.
     */
    @Override
    public Observable<Boolean> subscribeMuteChanges() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setUpdate(1);
        return sMoIPApi.zoneState(zoneStateRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneStateResponse::getData)
                .map(ZoneState::getMute)
                .doOnDispose(this::unsubscribeZoneState)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeMuteChanges) **"));
    }

    /**
     * One-shot unit info through systemInfoMapper, so the name is shortened and the application
     * version removed; a timeout yields an empty SystemInfo.
     */
    @Override
    public Observable<SystemInfo> getSystemInfo() {
        Log.d(TAG, "getSystemInfo");

        SystemInfoRequest systemInfoRequest = new SystemInfoRequest();
        return sMoIPApi.systemInfo(systemInfoRequest)
                .filter(response -> response.getData() != null)
                .map(SystemInfoResponse::getData)
                .map(this::systemInfoMapper)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemInfo()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getSystemInfo) **"));
    }

    /**
     * HTTP read of the info spec on the I/O pool, delivered on the main thread; there is no
     * timeout, and a reply without data completes the Maybe empty.
     */
    public Maybe<SystemInfoSpec> httpGetSystemInfoSpec() {
        return httpApi.getSystemInfoSpec()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> response.getData() != null)
                .map(SystemInfoSpecResponse::getData)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (httpGetSystemInfoSpec) **"));
    }

    /**
     * Live unit info through the same mapper; disposal sends update 0 via
     * unsubscribeFromSystemInfo.
     */
    public Observable<SystemInfo> subscribeToSystemInfo() {
        Log.d(TAG, "subscribeToSystemInfo");

        SystemInfoRequest systemInfoRequest = new SystemInfoRequest();
        systemInfoRequest.setUpdate(1);
        return sMoIPApi.systemInfo(systemInfoRequest)
                .filter(response -> response.getData() != null)
                .map(SystemInfoResponse::getData)

                .map(this::systemInfoMapper)

                .doOnDispose(this::unsubscribeFromSystemInfo)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToSystemInfo) **"));
    }

    /**
     * Stop request for system info pushes; silence for five seconds logs Not unsubscribed.
     */
    private void unsubscribeFromSystemInfo() {
        Log.d(TAG, "unsubscribeFromSystemInfo");
        SystemInfoRequest systemInfoRequest = new SystemInfoRequest();
        systemInfoRequest.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.systemInfo(systemInfoRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemInfoResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Renames the unit; the name is sent as given, while reads through systemInfoMapper truncate
     * it.
     */
    @Override
    public Single setName(String name) {
        SystemInfoRequest request = new SystemInfoRequest();
        request.setName(name);

        Observable<SystemInfoResponse> observable = sMoIPApi.systemInfo(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemInfoResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setName) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Live update-available flag; shares unsubscribeFromUpdates with subscribeToSystemUpdate.
     */
    @Override
    public Observable<Boolean> subscribeToUpdates() {
        SystemUpdateRequest request = new SystemUpdateRequest();
        request.setUpdate(1);
        return sMoIPApi.systemUpdate(request)
                .filter(response -> response.getData() != null)
                .map(SystemUpdateResponse::getData)
                .map(SystemUpdate::getUpdateAvailable)
                .doOnDispose(this::unsubscribeFromUpdates)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToUpdates) **"));
    }

    /**
     * Same pushes as subscribeToUpdates, emitting the whole SystemUpdate instead of the flag.
     */
    public Observable<SystemUpdate> subscribeToSystemUpdate() {
        SystemUpdateRequest request = new SystemUpdateRequest();
        request.setUpdate(1);
        return sMoIPApi.systemUpdate(request)
                .filter(response -> response.getData() != null)
                .map(SystemUpdateResponse::getData)
                .doOnDispose(this::unsubscribeFromUpdates)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToSystemUpdate) **"));
    }

    /**
     * Sends the UPDATE action and emits the update-available flag from the reply; replies without
     * it are skipped and five seconds without one yields false.
     */
    @Override
    public Observable<Boolean> doUpdate() {
        SystemUpdateRequest request = new SystemUpdateRequest();
        request.setAction("UPDATE");
        return sMoIPApi.systemUpdate(request)
                .filter(response -> response.getData() != null)
                .map(SystemUpdateResponse::getData)
                .filter(systemUpdate -> systemUpdate.getUpdateAvailable() != null)
                .map(SystemUpdate::getUpdateAvailable)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(false))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (doUpdate) **"));
    }

    /**
     * HTTP Wi-Fi scan with a 15-second limit and no fallback, so a slow scan ends in a
     * TimeoutException; a reply without data completes empty.
     */
    public Maybe<List<WifiInfo>> getWifiList() {
        return httpApi.getWifiList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> response.getData() != null)
                .map(SystemNetworkWirelessResponse::getData)
                .map(SystemNetworkWireless::getAvailable)
                .timeout(TIMEOUT_SCAN, TimeUnit.SECONDS)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getWifiList) **"));
    }

    /**
     * HTTP info probe with a one-second limit; a reply without data completes empty and a slower
     * one errors.
     */
    public Maybe<Info> httpGetSystemInfo() {
        Log.d(TAG, "httpGetSystemInfo");
        return httpApi.getSystemInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(systemInfoResponse -> systemInfoResponse.getData() != null)
                .map(SystemInfoResponse::getData)
                .timeout(TIMEOUT_SYSTEM_INFO, TimeUnit.SECONDS)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (httpGetSystemInfo) **"));
    }

    /**
     * Joins a network with DHCP on, copying SSID, name and encryption from the scan entry and
     * sending the password as the key; the delay-forced-update flag is set too.
     */
    public Single setWifi(WifiInfo wifiInfo, String password) {
        SystemNetworkRequest request = new SystemNetworkRequest();
        request.setDhcp(true);
        request.setWirelessSsid(wifiInfo.getSsid());
        request.setWirelessName(wifiInfo.getName());
        request.setWirelessEncryption(wifiInfo.getEncryption());
        request.setWirelessKey(password);
        request.setDelayForcedUpdate(true);

        Observable<SystemNetworkResponse> observable = sMoIPApi.systemNetwork(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemNetworkResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setWifi) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Reads network settings with no timeout or take(1), so the Single resolves only when the
     * underlying stream completes after exactly one item.
     */
    public Single<SystemNetwork> getNetworkInfo() {
        SystemNetworkRequest request = new SystemNetworkRequest();

        Observable<SystemNetwork> observable = sMoIPApi.systemNetwork(request)
                .map(SystemNetworkResponse::getData)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getNetworkInfo) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Reads the current wireless network; this chain sets its own schedulers, and a timeout yields
     * an empty WifiInfo.
     */
    public Single<WifiInfo> getCurrentWifi() {
        SystemNetworkWirelessRequest request = new SystemNetworkWirelessRequest();

        Observable<WifiInfo> observable = sMoIPApi.systemNetworkWireless(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> response.getData() != null)
                .map(SystemNetworkWirelessResponse::getData)
                .filter(systemNetworkWireless -> systemNetworkWireless.getCurrent() != null)
                .map(SystemNetworkWireless::getCurrent)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new WifiInfo()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getCurrentWifi) **"));

        return Single.fromObservable(observable);
    }

    /**
     * One-shot standby mode; replies without a mode are skipped and five seconds of silence yields
     * ECO_MODE.
     */
    @Override
    public Observable<SystemPower.StandbyMode> getStandbyMode() {
        SystemPowerRequest request = new SystemPowerRequest();

        return sMoIPApi.systemPower(request)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .filter(systemPower -> systemPower.getStandbyMode() != null)
                .map(SystemPower::getStandbyMode)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(SystemPower.StandbyMode.ECO_MODE))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getStandbyMode) **"));
    }

    /**
     * Sends the mode's getValue() form, not the enum constant name.
     */
    @Override
    public Single setStandbyMode(SystemPower.StandbyMode mode) {
        SystemPowerRequest request = new SystemPowerRequest();
        request.setStandbyMode(mode.getValue());

        Observable<SystemPowerResponse> observable = sMoIPApi.systemPower(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemPowerResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setStandbyMode) **"));

        return Single.fromObservable(observable);
    }

    /**
     * One-shot auto power down value; with no timeout, nothing is emitted until a reply with data
     * arrives.
     */
    @Override
    public Observable<Integer> getAPD() {
        SystemPowerRequest request = new SystemPowerRequest();

        return sMoIPApi.systemPower(request)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .map(SystemPower::getAutoPowerDown)
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getAPD) **"));
    }

    /**
     * Live auto power down value; disposal sends update 0 through unsubscribeFromPowerState, the
     * helper subscribeToPowerState also uses.
     */
    public Observable<Integer> apdObservable() {
        SystemPowerRequest request = new SystemPowerRequest();
        request.setUpdate(1);
        return sMoIPApi.systemPower(request)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .map(SystemPower::getAutoPowerDown)

                .doOnDispose(this::unsubscribeFromPowerState)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (apdObservable) **"));
    }

    /**
     * Writes the given value to the auto power down field, with the usual fallback.
     */
    @Override
    public Single setAPD(Integer autoPowerDownMins) {
        SystemPowerRequest request = new SystemPowerRequest();
        request.setAutoPowerDown(autoPowerDownMins);

        Observable<SystemPowerResponse> observable = sMoIPApi.systemPower(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemPowerResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setAPD) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Sends the brightness enum's getValue() form to the display path.
     */
    public Single setSystemDisplayBrightness(SystemDisplay.Brightness brightness) {
        SystemDisplayRequest request = new SystemDisplayRequest();
        request.setBrightness(brightness.getValue());

        Observable<SystemDisplayResponse> observable = sMoIPApi.systemDisplay(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemDisplayResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setSystemDisplayBrightness) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Stop request run when systemDisplayBrightnessObservable is disposed.
     */
    private void unsubscribeFromSystemDisplayBrightness() {
        Log.d(TAG, "unsubscribeFromSystemDisplayBrightness");
        SystemDisplayRequest systemDisplayRequest = new SystemDisplayRequest();
        systemDisplayRequest.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.systemDisplay(systemDisplayRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemDisplayResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Live display brightness, skipping replies with no data or no brightness.
     */
    public Observable<SystemDisplay.Brightness> systemDisplayBrightnessObservable() {
        SystemDisplayRequest request = new SystemDisplayRequest();
        request.setUpdate(1);

        return sMoIPApi.systemDisplay(request)
                .filter(response -> response.getData() != null)
                .map(SystemDisplayResponse::getData)
                .filter(systemDisplay -> systemDisplay.getBrightness() != null)
                .map(SystemDisplay::getBrightness)

                .doOnDispose(this::unsubscribeFromSystemDisplayBrightness)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (systemDisplayBrightnessObservable) **"));
    }

    /**
     * Writes the volume limit percentage through the zone audio path.
     */
    @Override
    public Single setVolumeLimitPercent(Integer volumeLimitPercent) {
        ZoneAudioRequest request = new ZoneAudioRequest();
        request.setVolumeLimitPercent(volumeLimitPercent);

        Observable<ZoneAudioPropertiesResponse> observable = sMoIPApi.zoneAudio(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneAudioPropertiesResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setVolumeLimitPercent) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Live standby mode, skipping replies that carry none.
     */
    @Override
    public Observable<SystemPower.StandbyMode> subscribeToStandbyMode() {
        SystemPowerRequest request = new SystemPowerRequest();
        request.setUpdate(1);

        return sMoIPApi.systemPower(request)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .filter(systemPower -> systemPower.getStandbyMode() != null)
                .map(SystemPower::getStandbyMode)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToStandbyMode) **"));
    }

    /**
     * Live play control capabilities; every push is mapped, and one without data becomes an empty
     * PlayControlCapabilities.
     */
    @Override
    public Observable<PlayControlCapabilities> subscribeToPlayControlSpec() {
        Log.d(TAG, "subscribeToPlayControlSpec");
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayControlSpec(request)
                .map(this::playControlSpecResponseMapper)
                .doOnDispose(this::unsubscribeFromPlayControlSpec)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToPlayControlSpec) **"));
    }

    /**
     * Live play position; the null-reply filter runs first so getData() is never called on null.
     */
    @Override
    public Observable<Integer> subscribeToPlayPosition() {
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(1);
        return sMoIPApi.zonePlayStatePosition(request)
                .filter(response -> response != null)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStatePositionResponse::getData)
                .map(this::playControlPositionMapper)

                .doOnDispose(this::unsubscribeFromPlayPosition)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToPlayPosition) **"));
    }

    /**
     * One-shot position with the same mapping; five seconds without a reply yields 0.
     */
    @Override
    public Observable<Integer> getPlayPosition() {
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        return sMoIPApi.zonePlayStatePosition(request)
                .filter(response -> response != null)
                .filter(response -> response.getData() != null)
                .map(ZonePlayStatePositionResponse::getData)
                .map(this::playControlPositionMapper)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(0))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getPlayPosition) **"));
    }

    /**
     * One-shot power state through systemPowerMapper; a silent device reads as OFF after five
     * seconds.
     */
    @Override
    public Observable<PowerState> getPowerState() {
        SystemPowerRequest systemPowerRequest = new SystemPowerRequest();
        return sMoIPApi.systemPower(systemPowerRequest)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .map(this::systemPowerMapper)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(PowerState.OFF))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getPowerState) **"));
    }

    /**
     * Power spec data with null-data replies dropped; no timeout or take(1) is applied.
     */
    @Override
    public Observable<SystemPowerSpec> getSystemPowerSpec() {
        SystemPowerSpecRequest systemPowerSpecRequest = new SystemPowerSpecRequest();
        return sMoIPApi.systemPowerSpec(systemPowerSpecRequest)
                .filter(response -> response.getData() != null)
                .map(SystemPowerSpecResponse::getData)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getSystemPowerSpec) **"));
    }

    /**
     * Converts the enum to the device string first: ON to ON, NETWORK_STANDBY to NETWORK, anything
     * else to default.
     */
    @Override
    public Single setPowerState(PowerState powerState) {
        SystemPowerRequest systemPowerRequest = new SystemPowerRequest();
        systemPowerRequest.setPower(powerStateToSystemPower(powerState));
        systemPowerRequest.setMatch("none");

        Observable<SystemPowerResponse> observable = sMoIPApi.systemPower(systemPowerRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemPowerResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setPowerState) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Live power state; disposal shares unsubscribeFromPowerState with apdObservable.
     */
    @Override
    public Observable<PowerState> subscribeToPowerState() {
        SystemPowerRequest systemPowerRequest = new SystemPowerRequest();
        systemPowerRequest.setUpdate(1);
        return sMoIPApi.systemPower(systemPowerRequest)
                .filter(response -> response.getData() != null)
                .map(SystemPowerResponse::getData)
                .map(this::systemPowerMapper)


                .doOnDispose(this::unsubscribeFromPowerState)


                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToPowerState) **"));
    }

    /**
     * Live volume limit percentage from zone audio pushes; disposal sends update 0 for zone audio.
     */
    @Override
    public Observable<Integer> subscribeToVolumeLimitPercent() {
        ZoneAudioRequest zoneAudioRequest = new ZoneAudioRequest();
        zoneAudioRequest.setUpdate(1);

        return sMoIPApi.zoneAudio(zoneAudioRequest)
                .filter(response -> response.getData() != null)
                .map(ZoneAudioPropertiesResponse::getData)
                .map(this::zoneAudioPropertiesMapper)

                .doOnDispose(this::unsubscribeFromVolumeLimitPercent)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToVolumeLimitPercent) **"));
    }

    /**
     * Sends update 1, takes the first value and completes; take(1) then disposes upstream, which
     * runs unsubscribeFromVolumeLimitPercent, so every call sends one update 1 and one update 0
     * request.
     */
    @Override
    public Observable<Integer> getVolumeLimitPercent() {
        return subscribeToVolumeLimitPercent().take(1);
    }

    /**
     * Writes the terms acceptance flag on the CAST sources path; with no timeout, the Single waits
     * for completion after exactly one item.
     */
    public Single setTermsAndCondition(boolean accept) {
        SystemSourcesCASTRequest request = new SystemSourcesCASTRequest();
        request.setAcceptTerms(accept);
        Observable<SystemSourcesCASTResponse> observable = sMoIPApi.systemSourcesCAST(request)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setTermsAndCondition) **"));
        return Single.fromObservable(observable);
    }

    /**
     * Reads the tutorial-seen flag; take(1) lets the Single complete after the first reply
     * carrying data.
     */
    public Single<Boolean> getCastTutorialSeen() {
        SystemSourcesCASTRequest request = new SystemSourcesCASTRequest();
        Observable<Boolean> observable = sMoIPApi.systemSourcesCAST(request)
                .filter(response -> response.getData() != null)
                .map(SystemSourcesCASTResponse::getData)
                .map(CAST::isTutorialSeen)
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getCastTutorialSeen) **"));
        return Single.fromObservable(observable);
    }

    /**
     * Marks the tutorial as seen; only true is ever sent.
     */
    public Single setCastTutorialSeen() {
        SystemSourcesCASTRequest request = new SystemSourcesCASTRequest();
        request.setTutorialSeen(true);
        Observable<SystemSourcesCASTResponse> observable = sMoIPApi.systemSourcesCAST(request)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setCastTutorialSeen) **"));
        return Single.fromObservable(observable);
    }


    /**
     * Writes the usage sharing flag, under the same completion rule as setTermsAndCondition.
     */
    public Single setShareUsageData(boolean share) {
        SystemSourcesCASTRequest request = new SystemSourcesCASTRequest();
        request.setShareUsageData(share);
        Observable<SystemSourcesCASTResponse> observable = sMoIPApi.systemSourcesCAST(request)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setShareUsageData) **"));
        return Single.fromObservable(observable);
    }

    /**
     * Reads the usage sharing flag from the first reply carrying data.
     */
    public Single<Boolean> getShareUsageData() {
        SystemSourcesCASTRequest request = new SystemSourcesCASTRequest();
        Observable<Boolean> observable = sMoIPApi.systemSourcesCAST(request)
                .filter(response -> response.getData() != null)
                .map(SystemSourcesCASTResponse::getData)
                .map(CAST::isShareUsageData)
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getShareUsageData) **"));
        return Single.fromObservable(observable);
    }

    /**
     * HTTP CAST read with the one-second limit and the fixed I/O and main-thread schedulers.
     */
    public Maybe<CAST> httpGetSystemSourcesCAST() {
        Log.d(TAG, "httpGetSystemSourcesCAST");
        return httpApi.getSystemSourcesCAST()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> response.getData() != null)
                .map(SystemSourcesCASTResponse::getData)
                .timeout(TIMEOUT_SYSTEM_INFO, TimeUnit.SECONDS)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (httpGetSystemSourcesCAST) **"));
    }

    /**
     * Writes the timezone string through the system info path, logging it first.
     */
    @Override
    public Single setTimezone(String timezone) {
        Log.d(TAG, "setTimezone timezone=" + timezone);
        SystemInfoRequest request = new SystemInfoRequest();
        request.setTimezone(timezone);

        Observable<SystemInfoResponse> observable = sMoIPApi.systemInfo(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemInfoResponse()))
                .take(1)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setTimezone) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Parses the id as a long before any request, so a null or non-numeric id throws
     * NumberFormatException from this call instead of failing the Single.
     */
    @Override
    public Single setRadio(String radioID) {
        Log.d(TAG, "setRadio radioID=" + radioID);
        StreamRadioRequest request = new StreamRadioRequest();
        request.setAirableRadioId(Long.parseLong(radioID));

        Observable<?> observable = sMoIPApi.streamRadio(request)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setRadio) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Returns the application-level subject that onOpened, onFailure and onClosed publish to, with
     * errors logged.
     */
    @Override
    public Observable<ControlPointState> subscribeToControlPointEvents() {
        return EdgeApplication.Companion.getControlPointStateSubject()
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (subscribeToControlPointEvents) **"));
    }

    /**
     * Last state set by a callback, DISCONNECTED before the first one.
     */
    @Override
    public ControlPointState getState() {
        return state;
    }

    /**
     * Detaches and closes the client only when it reports connected; exceptions from close are
     * printed and swallowed so both fields are still cleared. Afterwards isConnected() is false
     * and the stop helpers return early.
     */
    @Override
    public void destroyControlPoint() {
        try {
            if (null != sMoIPClient && sMoIPClient.isConnected()) {
                sMoIPClient.setsMoIPCallback(null);
                sMoIPClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sMoIPClient = null;
        sMoIPApi = null;
    }

    /**
     * Repeats the first connect with a new client and API; scheduler fields keep their earlier
     * values, or the defaults if they were null.
     */
    @Override
    public void reconnect() {
        connect();
    }

    /**
     * Writes one source's settings: trim scaled up by ten, id, the name only for nameable sources,
     * and the UI-selectable flag; any reply maps to true.
     */
    @Override
    public Single setInputSource(InputSource inputSource) {
        SystemSourcesRequest request = new SystemSourcesRequest();
        if (inputSource.getTrim() != null) {
            // Inverse of the division in source2InputSource, e.g. a trim shown as 3 is sent as 30.
            request.setTrim(inputSource.getTrim().getCurrent() * 10);
        }
        request.setSourceId(inputSource.getId());
        if (inputSource.isNamable()) {
            request.setName(inputSource.getName());
        }
        request.setUiSelectable(inputSource.isUiSelectable());

        // No timeout here; Single.fromObservable needs the stream to complete after exactly one
        // item.
        Observable<Boolean> observable = sMoIPApi.systemSources(request)
                .map(systemSourcesResponse -> true)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setInputSource) **"));

        return Single.fromObservable(observable);
    }

    /**
     * Socket opened: record CONNECTED and broadcast it.
     */
    @Override
    public void onOpened() {
        state = ControlPointState.CONNECTED;
        EdgeApplication.Companion.getControlPointStateSubject().onNext(state);
    }

    /**
     * Failure and close both record DISCONNECTED, so subscribers cannot tell them apart from the
     * state alone.
     */
    @Override
    public void onFailure() {
        state = ControlPointState.DISCONNECTED;
        EdgeApplication.Companion.getControlPointStateSubject().onNext(state);
    }

    @Override
    public void onClosed() {
        state = ControlPointState.DISCONNECTED;
        EdgeApplication.Companion.getControlPointStateSubject().onNext(state);
    }

    /**
     * Equality test for distinctUntilChanged: true only when both ids are non-null and equal, so a
     * null id always counts as a change.
     */
    private Boolean inputSourceIDCompare(InputSource first, InputSource second) {
        return first.getId() != null && second.getId() != null ? (first.getId().equals(second.getId())) : false;
    }

    /**
     * Wraps a bare id; name, trim and flags stay at the InputSource defaults.
     */
    private InputSource stringSource2InputSource(String input) {
        InputSource inputSource = new InputSource();
        inputSource.setId(input);
        return inputSource;
    }

    /**
     * Copies id, flags and name, and scales trim down by ten; note the Trim constructor takes
     * current, maximum, minimum in that order.
     */
    private InputSource source2InputSource(Source source) {
        InputSource inputSource = new InputSource();
        inputSource.setId(source.getId());
        inputSource.setUiSelectable(source.isUiSelectable());
        inputSource.setName(source.getName());
        inputSource.setNameable(source.isNameable());
        if (source.getTrim() != null) {
            // Each bound is divided on its own, e.g. current 30, maximum 120, minimum -120 become
            // 3, 12 and -12.
            Trim trim = new Trim(source.getTrim().getCurrent() / 10, (source.getTrim().getMaximum() / 10), source.getTrim().getMinimum() / 10);
            inputSource.setTrim(trim);
        }
        return inputSource;
    }

    /**
     * Sorts the reply's list in place with the same nulls-first order as getSources, then converts
     * each entry in that order.
     */
    private List<InputSource> sourceDataToInputSourceList(SourceData sourceData) {
        Collections.sort(sourceData.getSources(), (o1, o2) -> {
            if (o1.getPreferredOrder() != null && o2.getPreferredOrder() != null) {
                return o1.getPreferredOrder() - o2.getPreferredOrder();
            } else if (o1.getPreferredOrder() == null && o2.getPreferredOrder() == null) {
                return 0;
            } else {
                return o1.getPreferredOrder() != null ? 1 : -1;
            }
        });

        List<InputSource> inputSources = new ArrayList<>();

        for (int i = 0; i < sourceData.getSources().size(); i++) {
            inputSources.add(source2InputSource(sourceData.getSources().get(i)));
        }
        return inputSources;
    }

    /**
     * Only all maps to true; off and any other mode map to false. The switch needs a non-null mode
     * string.
     */
    private Boolean zonePlayStateToShuffleState(ZonePlayState zonePlayState) {
        String shuffleState = zonePlayState.getModeShuffle();
        Boolean result;
        switch (shuffleState) {
            case "all":
                result = true;
                break;
            case "off":
                result = false;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Copies source and art URL for every kind, then type-specific fields: tracks get the track
     * flag plus artist, title, album and duration; radio gets its title and its station as the
     * name; other kinds get nothing more.
     */
    private Metadata zonePlayState2metadata(com.miretro.edgecontroller.smoip.model.metadata.Metadata metadata) {
        Log.d(TAG, "zonePlayState2metadata");
        Metadata newMetadata = new Metadata();
        newMetadata.setSource(metadata.getSource());
        newMetadata.setArtUrl(metadata.getArtUrl());

        if (metadata instanceof Track) {
            newMetadata.setTrack(true);
            newMetadata.setArtist(((Track) metadata).getArtist());
            newMetadata.setTitle(((Track) metadata).getTitle());
            newMetadata.setAlbum(((Track) metadata).getAlbum());
            newMetadata.setDuration(((Track) metadata).getDuration());
        } else if (metadata instanceof Radio) {

            newMetadata.setTitle(((Radio) metadata).getTitle());
            newMetadata.setName(((Radio) metadata).getStation());
        }

        return newMetadata;
    }

    /**
     * Maps device info to the app model: a shortened name, model, udn, unit id, timezone and a
     * component-to-version map.
     */
    private SystemInfo systemInfoMapper(Info input) {
        String name = input.getName();
        // Keeps the first UNIT_NAME_MAX_LENGTH characters; shorter names pass unchanged. The name
        // must be non-null here.
        name = name.length() > Constants.UNIT_NAME_MAX_LENGTH ?
                name.substring(0, Constants.UNIT_NAME_MAX_LENGTH) : name;

        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setName(name);
        systemInfo.setModel(input.getModel());
        systemInfo.setUdn(input.getUdn());
        systemInfo.setUnitId(input.getUnitId());
        systemInfo.setTimezone(input.getTimezone());
        Map<String, String> versions = new HashMap<>();
        // A component listed twice keeps the last version seen.
        for (Info.Version v : input.getVersions()) {
            versions.put(v.getComponent(), v.getVersion());
        }
        // The application entry is removed after collection, so it never reaches SystemInfo.
        versions.remove("application");
        systemInfo.setVersions(versions);
        return systemInfo;
    }

    /**
     * ON and NETWORK map to their states; any other string reads as OFF.
     */
    private PowerState systemPowerMapper(SystemPower systemPower) {
        switch (systemPower.getPower()) {
            case "ON":
                return PowerState.ON;
            case "NETWORK":
                return PowerState.NETWORK_STANDBY;
            default:
                return PowerState.OFF;
        }
    }

    private Integer zoneAudioPropertiesMapper(ZoneAudioProperties zoneAudioProperties) {
        return zoneAudioProperties.getVolumeLimitPercent();
    }

    /**
     * Inverse of systemPowerMapper for ON and NETWORK_STANDBY; OFF, and anything else, sends the
     * string default.
     */
    private String powerStateToSystemPower(PowerState powerState) {
        switch (powerState) {
            case ON:
                return "ON";
            case NETWORK_STANDBY:
                return "NETWORK";
            case OFF:
            default:
                return "default";
        }
    }

    /**
     * Returns the reported position as an int.
     */
    private int playControlPositionMapper(Position position) {
        return position.getPosition();
    }

    /**
     * Builds capabilities from the spec: actions give the base controls, and the other fields add
     * repeat, shuffle, skip and seek. A null spec, or a null or empty action enumeration, leaves
     * the capabilities empty, since the other checks sit inside that branch.
     */
    private PlayControlCapabilities playControlSpecResponseMapper(ZonePlayControlSpecResponse response) {
        ZonePlayControlSpec spec = response.getData();
        PlayControlCapabilities capabilities = new PlayControlCapabilities();
        if (spec == null) return capabilities;

        // Action strings other than the four cases match nothing and are ignored.
        if (spec.getAction() != null && spec.getAction().getEnumeration() != null && !spec.getAction().getEnumeration().isEmpty()) {
            for (String action : spec.getAction().getEnumeration()) {
                switch (action) {
                    case "play":
                        capabilities.getPlayControlSpec().add(PlayControl.PLAY);
                        break;
                    case "pause":
                        capabilities.getPlayControlSpec().add(PlayControl.PAUSE);
                        break;
                    case "stop":
                        capabilities.getPlayControlSpec().add(PlayControl.STOP);
                        break;
                    case "toggle":
                        capabilities.getPlayControlSpec().add(PlayControl.TOGGLE);
                        break;
                }
            }
            // Repeat counts only when its spec is present and not read-only; shuffle below follows
            // the same rule.
            if (spec.getModeRepeat() != null && !spec.getModeRepeat().isReadonly())
                capabilities.getPlayControlSpec().add(PlayControl.REPEAT);

            if (spec.getModeShuffle() != null && !spec.getModeShuffle().isReadonly())
                capabilities.getPlayControlSpec().add(PlayControl.SHUFFLE);

            // Skip needs either a queue index or a skip track field, whatever their read-only
            // flags.
            if (spec.getQueueIndex() != null || spec.getSkipTrack() != null)
                capabilities.getPlayControlSpec().add(PlayControl.SKIP);

            // Seek needs a position spec that is not read-only.
            if ((spec.getPosition() != null && !spec.getPosition().isReadonly()))
                capabilities.getPlayControlSpec().add(PlayControl.SEEK);

            return capabilities;
        }
        return capabilities;
    }

    /**
     * Turns a missing data block or preset list into an empty list, so getPresets can flatten it
     * without null checks.
     */
    private List<Preset> presetListResponseMapper(PresetListResponse response) {
        if (response.getData() == null || response.getData().getPresets() == null) return new ArrayList<>();
        return response.getData().getPresets();
    }

    /**
     * Stop request for zone state pushes, shared by the volume, source and mute subscriptions.
     */
    private void unsubscribeZoneState() {
        ZoneStateRequest zoneStateRequest = new ZoneStateRequest();
        zoneStateRequest.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.zoneState(zoneStateRequest)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneStateResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for play-state pushes; the fallback reply has no data, so a timeout logs Not
     * unsubscribed.
     */
    private void unsubscribeFromZonePlayState() {
        Log.d(TAG, "unsubscribeFromZonePlayState");
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.zonePlayState(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStateResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for play control spec pushes.
     */
    private void unsubscribeFromPlayControlSpec() {
        Log.d(TAG, "unsubscribeFromPlayControlSpec");
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.zonePlayControlSpec(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayControlSpecResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for play position pushes.
     */
    private void unsubscribeFromPlayPosition() {
        UpdatableZoneRequest request = new UpdatableZoneRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.zonePlayStatePosition(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZonePlayStatePositionResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for update pushes, shared by both update subscriptions.
     */
    private void unsubscribeFromUpdates() {
        SystemUpdateRequest request = new SystemUpdateRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.systemUpdate(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemUpdateResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for power pushes, shared by apdObservable and subscribeToPowerState.
     */
    private void unsubscribeFromPowerState() {
        SystemPowerRequest request = new SystemPowerRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.systemPower(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new SystemPowerResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Stop request for zone audio pushes; getVolumeLimitPercent triggers it on every call.
     */
    private void unsubscribeFromVolumeLimitPercent() {
        Log.d(TAG, "unsubscribeFromVolumeLimitPercent");
        ZoneAudioRequest request = new ZoneAudioRequest();
        request.setUpdate(0);
        if (Utils.isNull(sMoIPApi)) return;

        sMoIPApi.zoneAudio(request)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ZoneAudioPropertiesResponse()))
                .take(1)
                .subscribe(response -> Log.d(TAG, (Utils.notNull(response.getData()) ? "Successfully" : "Not") + " unsubscribed"), Log::logThrowable);
    }

    /**
     * Reads the maximum preset count from the presets spec, skipping replies without data; no
     * timeout or take(1) is applied.
     */
    @Override
    public Observable<Integer> getMaxPresets() {
        Log.d(TAG, "getMaxPresets");
        RequestParam request = new RequestParam();

        return sMoIPApi.presetsSpec(request)
                .filter(response -> response.getData() != null)
                .map(PresetsSpecResponse::getData)
                .map(data -> data.preset)
                .map(PresetSpec::getMaximum)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getMaxPresets) **"));
    }

    /**
     * Lists presets one at a time in the app's model; a silent device or an empty reply yields no
     * items.
     */
    @Override
    public Observable<com.miretro.edgecontroller.main.presets.model.data.Preset> getPresets() {
        PresetListRequest request = new PresetListRequest();
        return sMoIPApi.presetsList(request)
                .map(this::presetListResponseMapper)
                .timeout(TIMEOUT_SINGLE, TimeUnit.SECONDS, Observable.just(new ArrayList<>()))
                .take(1)
                .flatMapIterable(presetList -> presetList)
                .map(this::preset2ParcelablePreset)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (getPresets) **"));
    }

    /**
     * Copies art URL, type, name, id and playing flag into the app preset model.
     */
    private com.miretro.edgecontroller.main.presets.model.data.Preset preset2ParcelablePreset(Preset preset)
    {
        com.miretro.edgecontroller.main.presets.model.data.Preset p = new com.miretro.edgecontroller.main.presets.model.data.Preset();

        p.setArtUrl(preset.getArtUrl());
        p.setType(preset.getType());
        p.setName(preset.getName());
        p.setId(preset.getId());
        p.setIsPlaying(preset.isPlaying());

        return p;
    }

    /**
     * Saves to preset id over HTTP for the zone held by sMoIPApi, on the configured schedulers;
     * only the zone and id are passed to the call.
     */
    @Override
    public Single setPreset(Integer id, String name, Integer volume) {
        return httpApi.zoneSavePreset(sMoIPApi.getZone(), id)
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)

                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (setPreset) **"));
    }

    /**
     * Recalls a preset by its id and returns the raw reply stream, with no timeout or take(1).
     */
    @Override
    public Observable recallPreset(com.miretro.edgecontroller.main.presets.model.data.Preset preset) {
        ZoneRecallPresetRequest request = new ZoneRecallPresetRequest();
        request.setPreset(preset.getId());

        return sMoIPApi.zoneRecallPreset(request)
                .doOnError(throwable ->
                        Log.crashLog(TAG, "** onError (recallPreset) **"));
    }

    /**
     * Deletes a preset by its id; the Single waits for the delete stream to complete after exactly
     * one item.
     */
    @Override
    public Single removePreset(com.miretro.edgecontroller.main.presets.model.data.Preset preset) {
        PresetDeleteRequest request = new PresetDeleteRequest();
        request.setPreset(preset.getId());

        Observable<?> observable = sMoIPApi.presetsDelete(request)
                .doOnError(throwable -> Log.crashLog(TAG, "** onError (removePreset) **"));

        return Single.fromObservable(observable);
    }
}
