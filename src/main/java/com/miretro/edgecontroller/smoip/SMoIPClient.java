/*
 * Keeps one WebSocket to a device's /smoip endpoint and turns its JSON traffic into RxJava
 * streams. sendMessage stamps each request with a numeric tag and holds the caller's emitter under
 * that tag. onMessage parses replies with Gson and passes each one to the emitter for its tag,
 * then to any subject registered for its path. close, onClosed and onFailure complete or fail
 * every waiting stream. Builder.connect builds the URL, sets the callback and opens the socket.
 */
package com.miretro.edgecontroller.smoip;

import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.miretro.edgecontroller.smoip.model.metadata.Metadata;
import com.miretro.edgecontroller.smoip.model.request.UpdatableRequestParam;
import com.miretro.edgecontroller.smoip.serialization.MetadataDeserializer;
import com.miretro.edgecontroller.smoip.serialization.SMoIPMessageDeserializer;
import com.miretro.edgecontroller.utils.Log;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SMoIPClient extends WebSocketListener{

    /**
     * 1000 is the WebSocket standard's normal-closure code, which close() sends with the
     * USER_REQUEST reason.
     */
    private static final int USER_REQUEST_CODE = 1000;
    private static final String ORIGIN = "Origin";
    private static final String HTTP_LOCALHOST = "http://localhost";
    private static final String USER_REQUEST = "User request";
    private static final String COMPLETED = "Completed";
    static final String WS_S_SMOIP = "ws://%s/smoip";

    private static final String TAG = "SMOIPC";

    private final String host;
    private final Gson gson;
    private WebSocket smoipConn;
    private SMoIPCallback sMoIPCallback;
    private boolean connected;
    /**
     * One-shot requests still waiting for a reply, keyed by tag; an entry leaves when its reply
     * arrives or through unregisterSubscriber.
     */
    private ConcurrentHashMap<Long, ObservableEmitter> subscribers;
    /**
     * Long-lived streams keyed by message path; each incoming message for a path is pushed here,
     * whether it is tagged or not.
     */
    private ConcurrentHashMap<String, Subject> subjects;
    /**
     * Starts at 1, while sendMessage returns 0 when it registers no emitter.
     */
    private long tag = 1;

    private SMoIPClient(String host) {
        this.host = host;
        this.connected = false;
        subscribers = new ConcurrentHashMap<>();
        subjects = new ConcurrentHashMap<>();

        // A field such as updateAvailable maps to the key "update_available", and SMoIPMessage and
        // Metadata use their registered deserializers instead of plain reflection.
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(SMoIPMessage.class, new SMoIPMessageDeserializer())
                .registerTypeAdapter(Metadata.class, new MetadataDeserializer())
                .create();
    }

    public void setsMoIPCallback(SMoIPCallback sMoIPCallback) {
        this.sMoIPCallback = sMoIPCallback;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        SMoIPMessage msg = gson.fromJson(text, SMoIPMessage.class);

        // A message missing its path or params is dropped without notice.
        if (msg != null && msg.getPath() != null && msg.getParams() != null) {
            if (msg.getParams().getTag() != null) {
                try {
                    // The server echoes the tag as a string, so "42" finds the emitter stored
                    // under 42L.
                    long tag = Long.parseLong(msg.getParams().getTag());
                    ObservableEmitter subscriber = subscribers.get(tag);
                    if (subscriber != null) {
                        // The emitter is removed before onNext, so a second reply with the same
                        // tag finds nothing and the emitter completes only once.
                        subscribers.remove(tag);
                        subscriber.onNext(msg.getParams());
                        subscriber.onComplete();
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric tag is only printed, and the path dispatch below still runs.
                    e.printStackTrace();
                }
            }
            // A tagged reply whose path also has a subject reaches both the emitter and the
            // subject.
            if (subjects.containsKey(msg.getPath())) {
                subjects.get(msg.getPath()).onNext(msg.getParams());
            }
        }
    }

    private void connect() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(host)
                .get()
                .addHeader(ORIGIN, HTTP_LOCALHOST)
                .build();
        // The returned socket is kept at once, before onOpen, so sendMessage has a socket to use
        // before the connection opens.
        smoipConn = client.newWebSocket(request, this);
    }

    /**
     * Returns the tag given to the request: the first call returns 1 and leaves the counter at 2.
     * If the request or its params is null, it registers nothing and returns 0, but it still
     * passes the request on to the plain sendMessage. The method is synchronized, so the tag
     * increment, the map insert and the send happen as one step.
     */
    synchronized long sendMessage(SMoIPMessage.Request messageRequest, ObservableEmitter subscriber) {
        long tag = 0;
        if (messageRequest != null && messageRequest.getParams() != null) {
            messageRequest.getParams().setTag(String.valueOf(this.tag));

            subscribers.put(this.tag, subscriber);
            tag = this.tag;
            ++this.tag;

            // Wrap the tag around and start a fresh map of pending subscribers
            if (this.tag >= Long.MAX_VALUE) {
                this.tag = 0;
                this.subscribers = new ConcurrentHashMap<>();
                this.subscribers.put(this.tag, subscriber);
            }

        }
        sendMessage(messageRequest);
        return tag;
    }

    synchronized void sendMessage(SMoIPMessage.Request messageRequest) {
        // If no socket is held, the text is logged but not sent.
        String text = gson.toJson(messageRequest);
        Log.d(TAG, text);
        if (smoipConn != null) {
            smoipConn.send(text);
        }
    }

    /**
     * Once this is called, onMessage ignores a later reply with that tag.
     */
    void unregisterSubscriber(long tag) {
        subscribers.remove(tag);
    }

    public void close() {
        connected = false;
        // There is no socket to close before it opened, or after the server closed it.
        if (smoipConn != null) {
            smoipConn.close(USER_REQUEST_CODE,USER_REQUEST);
        }
        // Subjects and waiting emitters are completed, but they stay in their maps.
        for (Observer subject : subjects.values()) {
            subject.onComplete();
        }

        for (ObservableEmitter subscriber : subscribers.values()) {
            subscriber.onComplete();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The socket is stored before the callback runs, so requests made from onOpened can be
        // sent.
        this.smoipConn = webSocket;
        this.connected = true;
        if (smoipConn != null) {
            sMoIPCallback.onOpened();
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        connected = false;
        if (smoipConn != null) {
            sMoIPCallback.onClosed();
            // It is cleared before close() runs, so close() sends no close frame on a socket that
            // is already closed.
            smoipConn = null;
        }
        // What waits on this connection is completed, as close() does.
        close();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        connected = false;
        if (sMoIPCallback != null) {
            sMoIPCallback.onFailure();
        }

        // Only subjects that have observers get the error, and each subject and emitter gets its
        // own SMoIPException.
        for (Subject subject : subjects.values()) {
            if (subject != null && subject.hasObservers()) {
                subject.onError(new SMoIPException());
            }
        }

        for (ObservableEmitter subscriber : subscribers.values()) {
            if (subscriber != null && !subscriber.isDisposed()) {
                subscriber.onError(new SMoIPException());
            }
        }
    }

    /**
     * Registers or replaces the subject for a path; nothing is sent to the server.
     */
    public <T extends SMoIPMessage.Params> void subscribe(final String path, BehaviorSubject<T> behaviorSubject) {
        subjects.put(path, behaviorSubject);
    }

    /**
     * This succeeds only when the path has a subject with no observers left. It then drops the
     * subject, sends a request with update set to 0 on an io thread, and returns true before that
     * send is done. If observers remain or the path is unknown, it sends nothing and returns
     * false.
     */
    public boolean unsubscribe(final String path) {
        if (subjects.containsKey(path) && !subjects.get(path).hasObservers()) {
            subjects.remove(path);
            Observable.fromCallable(() -> {
                UpdatableRequestParam params = new UpdatableRequestParam();
                params.setUpdate(0);
                SMoIPMessage.Request sMoIPMessage = new SMoIPMessage.Request(path, params);
                sendMessage(sMoIPMessage);
                return COMPLETED;
            }).subscribeOn(Schedulers.io())
            .subscribe(
                s -> {}
                , Throwable::printStackTrace
            );
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final String host;
        private SMoIPCallback callback;

        public Builder(final String host) {
            // The host is placed into WS_S_SMOIP, which gives a WebSocket URL on that host with
            // the /smoip path.
            this.host = String.format(WS_S_SMOIP, host);
        }

        public Builder withCallback(SMoIPCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The callback is set before the socket opens, so onOpen and onFailure can find it.
         */
        public SMoIPClient connect() {
            SMoIPClient smoIPClient = new SMoIPClient(host);
            smoIPClient.setsMoIPCallback(callback);
            smoIPClient.connect();
            return smoIPClient;
        }
    }
}
