/*
 * Runs a started, unbound service that follows a unit's firmware upgrade over a WebSocket and
 * relays each progress packet to a shared event bus and to a progress notification. onStartCommand
 * reads the unit from the "edgeUnit" extra and calls connect, which opens the socket inside a
 * Flowable, turns each text frame into an Event and retries on close or failure. The subscriber
 * pushes events to the static BehaviorSubject and to publishNotification. The restart packet
 * completes the stream, and that completes the bus, clears the notification and stops the service.
 * The bus is static, so other components see it across service instances, and a completed bus is
 * replaced on the next start.
 */
package com.miretro.edgecontroller.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.SplashScreenActivity;
import com.miretro.edgecontroller.activity.UpgradeUnitActivity;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Tags;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SMoIPUpgradeService extends Service {

    private static final String TAG = "SMOIPUS";

    /**
     * Static so screens can follow progress through getUpgradeBus without binding. As a
     * BehaviorSubject it hands each new subscriber the most recent event first. Once completed it
     * emits nothing more, so onStartCommand swaps in a fresh one.
     */
    private static BehaviorSubject<Event> upgradeSubject;
    private SMoIPUnit unit;
    /** The progress socket's stream, ended when the service is destroyed. */
    private Disposable progressDisposable;

    /**
     * Creates the bus lazily so getUpgradeBus works before the service has started. Unlike
     * onStartCommand, it returns a subject that has already completed as it is.
     */
    private static BehaviorSubject<Event> getUpgradeSubject() {
        if (upgradeSubject == null) {
            upgradeSubject = BehaviorSubject.create();
        }
        return upgradeSubject;
    }

    public static Observable<Event> getUpgradeBus() {
        return getUpgradeSubject();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (upgradeSubject == null || upgradeSubject.hasComplete()) {
            // Create a new pipe if there isn't already one or if the existing one has completed.
            upgradeSubject = BehaviorSubject.create();
        }
        // With a null intent no connection is made and the bus stays idle.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The extras must hold a parcelable SMoIPUnit under "edgeUnit". connect reads its
            // address, so the unit has to be set before the call.
            unit = bundle.getParcelable("edgeUnit");
            connect();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // an interrupted upgrade is not followed until something starts the service again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the subscriber chain, so no further events reach the bus or the
        // notification. The bus is left uncompleted in this case.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, and clients follow it through
        // getUpgradeBus instead.
        return null;
    }

    /**
     * Each subscription to the Flowable, including every retry, opens a new WebSocket to port 81
     * of the unit. delaySubscription sits above retry, so every reconnect waits too, which gives
     * at most 31 connection attempts in total.
     */
    private void connect() {
        OkHttpClient client = new OkHttpClient();
        String wsSocket = "ws://" + unit.getAddress().getHostAddress() + ":81/uui";
        final Request request = new Request.Builder()
                .url(wsSocket)
                .get()
                .addHeader("Origin", "http://localhost")
                .build();

        // Create as LATEST BackpressStrategy in order to drop data on backpressure
        // If we can't emit at the rate of the producer, we shall drop values in order to avoid flooding with lots of data
        progressDisposable = Flowable.create(emitter -> {
            // A one-element array holds the socket so the anonymous listener can reach it to close
            // it, because a lambda may only capture effectively final locals.
            final WebSocket[] ws = new WebSocket[1];
            ws[0] = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    super.onOpen(webSocket, response);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);
                    Log.d(TAG, "Message received =" + text);
                    if (emitter.isCancelled()) {
                        // No-op if already cancelled/completed
                        return;
                    }
                    if (text != null) {
                        Event event = new Event(text);
                        emitter.onNext(event);
                        // The restart packet is first emitted as a normal event so
                        // publishNotification can show its final state. Then the stream completes
                        // and the socket is closed with the normal-closure code 1000.
                        if (event.isLastPacket()) {
                            emitter.onComplete();
                            ws[0].close(1000, "Finish");
                        }
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    super.onClosing(webSocket, code, reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    super.onClosed(webSocket, code, reason);
                    // A close before the stream has completed is reported as an error so the connection is retried
                    if (!emitter.isCancelled()) {
                        // After onComplete the emitter reports itself cancelled, so the close that
                        // follows the last packet raises no error.
                        emitter.onError(new Exception());
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                    super.onFailure(webSocket, t, response);
                    if (!emitter.isCancelled()) {
                        // Failures and early closes resubscribe, each attempt delayed 300 ms.
                        // After 30 retries the error is logged, and the completion block ends the
                        // update as a finished one does.
                        emitter.onError(new Exception());
                    }
                }
            });
        }, BackpressureStrategy.LATEST)
                .delaySubscription(300, TimeUnit.MILLISECONDS)
                .retry(30)
                .doOnError(Log::logThrowable)
                .onErrorResumeNext(Flowable.empty())
                .cast(Event.class)
                .subscribe(event -> {
                    // No observeOn is applied, so events reach the bus and the notification on the
                    // thread that calls the emitter.
                    getUpgradeSubject().onNext(event);
                    publishNotification(event);

                }, Log::logThrowable, () -> {
                    Log.d(TAG, "Stopping upgrade service");
                    // Completing the bus tells its observers the upgrade has ended. The next
                    // onStartCommand then creates a new subject.
                    getUpgradeSubject().onComplete();
                    NotificationManagerCompat.from(this).cancel(Tags.NOTIF_ID_UPGRADE);
                    stopSelf();
                });

    }

    private void publishNotification(Event event) {
        // Every event reposts under the single id NOTIF_ID_UPGRADE and replaces the previous
        // notification, and setOnlyAlertOnce keeps these updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "edge_unit_update");
        builder.setContentTitle(getString(R.string.message_updating_unit))
                .setContentText(event.getUpdateMsg())
                .setSmallIcon(R.drawable.ic_notification)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        if (!event.isLastPacket()) {
            Intent intent = new Intent(this, UpgradeUnitActivity.class);
            // Tapping opens the upgrade screen. FLAG_UPDATE_CURRENT with request code 0 reuses one
            // PendingIntent across updates.
            PendingIntent upgradeUnitActivityIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(upgradeUnitActivityIntent);
            // A percentage of -1, whether missing or sent as "-1", shows an indeterminate bar.
            // Otherwise a value such as 45 fills 45 of 100.
            if (event.getPercentage() >= 0) {
                builder.setProgress(100, event.getPercentage(), false);
            } else {
                builder.setProgress(100, 0, true);
            }
        } else {
            Log.d(TAG, "UPGRADE COMPLETE - RESTARTING");
            // Go back to Splash Screen
            Intent intent = new Intent(this, SplashScreenActivity.class);
            PendingIntent splashActivityIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(splashActivityIntent);
        }
        NotificationManagerCompat.from(this).notify(Tags.NOTIF_ID_UPGRADE, builder.build());
    }

    // Representation of the packet sent by the unit during upgrade
    public static class Event {
        private String updateMsg;
        /**
         * -1 stands for no percentage given, and publishNotification turns it into an
         * indeterminate bar.
         */
        private int percentage = -1;
        boolean lastPacket = false;

        /**
         * Splits on NUL characters: part 0 is a marker, part 1 the message and part 2 the
         * percentage. For parts X, Copying and 45 the event holds Copying and 45. With fewer than
         * three parts (split also drops trailing empty parts) it keeps a null message, -1 and
         * not-last. A part 2 that is not an integer makes parseInt throw NumberFormatException.
         */
        public Event(String msg) {
            String[] parts = msg.split("\0");
            if (parts.length < 3) {
                return;
            }
            updateMsg = parts[1];
            if (!parts[2].equals("-1")) {
                percentage = Integer.parseInt(parts[2]);
            }
            // The match is on the prefix only, so any marker that starts with $RESTART marks the
            // last packet.
            if (parts[0].startsWith("$RESTART")) {
                // Last packet sent during upgrade. It will restart after sending this packet
                lastPacket = true;
            }
        }

        public String getUpdateMsg() {
            return updateMsg;
        }

        public void setUpdateMsg(String updateMsg) {
            this.updateMsg = updateMsg;
        }

        public int getPercentage() {
            return percentage;
        }

        public void setPercentage(int percentage) {
            this.percentage = percentage;
        }

        public boolean isLastPacket() {
            return lastPacket;
        }

        public void setLastPacket(boolean lastPacket) {
            this.lastPacket = lastPacket;
        }
    }
}
