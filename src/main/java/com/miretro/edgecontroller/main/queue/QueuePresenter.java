/*
 * Connects the queue screen to the player's control point: view events become queue commands, and
 * control-point streams decide what the view shows. On register it wires row taps to play, delete
 * taps to a delete command, the edit toggle back to the view, play-state updates to highlight and
 * scroll, queue-info updates to a full paged reload, and delete-all to one command. Each
 * subscription is passed to addToUnsubscribe. Loading goes through getQueue, which fetches
 * PAGE_SIZE items per request and chains the pages in order until one comes back short.
 */
package com.miretro.edgecontroller.main.queue;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.smoip.model.QueueInfo;
import com.miretro.edgecontroller.smoip.model.QueueItem;
import com.miretro.edgecontroller.smoip.model.QueueList;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QueuePresenter extends BasePresenter<QueuePresenter.View> {

    private static final String TAG = "QP";

    /**
     * Items requested per queueList call; a page with fewer than this ends the paging in getQueue.
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Latest queue info received from the control point; its total decides between reloading and
     * showing the empty state.
     */
    private QueueInfo queueInfo;
    /**
     * The load in progress, kept so that a newer queue info can dispose it before starting a new
     * one.
     */
    private Disposable queueLoadDisposable;

    @Override
    public void register(View view) {
        super.register(view);

        // Without a control point no stream is wired, so the view gets no data and its events go
        // unhandled.
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        // when clicked on an item, issue a Play on the ControlPoint
        addToUnsubscribe(view.onItemRowClicked().subscribe(
                queueItem -> ControlPoint.getInstance().queuePlay(null, queueItem.id)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {}, Log::logThrowable)));

        // when clicked delete on an item, issue a queueDelete and refresh the UI
        addToUnsubscribe(view.onItemDeleteClicked().subscribe(
                queueItem ->
                        ControlPoint.getInstance().queueDelete(new Integer[]{queueItem.id})
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(_null -> view.showLoading(true))
                                .subscribe(_null -> getQueue(0), Log::logThrowable)
                )
        );

        // toggle edit mode
        addToUnsubscribe(view.onEditModeToggle().subscribe(view::toggleEditMode));

        // The cast requires the control point to be an SMoIPControlPoint; any other type throws
        // ClassCastException here. Updates with an empty queue or state "stop" are dropped, so the
        // highlight and scroll position stay as they were.
        addToUnsubscribe(((SMoIPControlPoint) ControlPoint.getInstance())
                .subscribeToZonePlayState()
                .filter(zonePlayState -> zonePlayState.getQueueLength() > 0)
                .filter(zonePlayState -> !zonePlayState.getState().equals("stop"))
                .subscribe(
                        zonePlayState -> {
                            // highlight now playing track info
                            view.highlightNowPlaying(zonePlayState.getQueueId());
                            // scroll to the currently playing track
                            view.scrollToNowPlaying(zonePlayState.getQueueIndex());
                        }, Log::logThrowable)
        );

        // Each queue info starts a full reload from index 0 when its total is positive; otherwise
        // the view shows its empty state.
        addToUnsubscribe(((SMoIPControlPoint) ControlPoint.getInstance())
                .subscribeToQueueInfo()
                .subscribe(qInfo -> {
                    // queueInfo ready
                    queueInfo = qInfo;
                    // show queueinfo's qLength
                    view.showQueueLength(queueInfo.total);
                    if (queueInfo.total > 0) {
                        // Rows are appended one at a time by addToQueue, so the old rows are
                        // cleared first to avoid duplicates.
                        view.clearQueue();
                        view.showLoading(true);
                        // A newer queue info replaces the pages still loading for an older one.
                        if (queueLoadDisposable != null) {
                            queueLoadDisposable.dispose();
                        }
                        // concatMap flattens the pages in request order, so rows arrive in queue
                        // order, one item at a time.
                        queueLoadDisposable = getQueue(0)
                                .concatMap(qList -> Observable.fromIterable(qList.items))
                                .subscribe(queueItem -> {
                                            // Runs for every item, so the spinner is hidden as
                                            // soon as the first row arrives.
                                            view.showLoading(false);
                                            view.addToQueue(queueItem);
                                        }
                                        , Log::logThrowable
                                );
                        // Also passed to addToUnsubscribe, like every other subscription in
                        // register.
                        addToUnsubscribe(queueLoadDisposable);

                    } else {
                        view.showLoading(false);
                        view.showEmpty();
                    }

                }, Log::logThrowable)
        );

        addToUnsubscribe(view.onDeleteAllClicked().subscribe(_null -> deleteAll()));
    }

    /**
     * For a total of 450, requests start at 0 (200 items), then 200 (200), then 400 (50 < 200,
     * stop). The next start comes from the returned start, not from startIndex. concatWith
     * subscribes to the next page only after the current one completes, so pages are fetched one
     * after another.
     */
    private Observable<QueueList> getQueue(int startIndex) {
        return ControlPoint.getInstance().queueList(null, startIndex, PAGE_SIZE)
                .concatMap(queueList -> {
                    // if API says count < requested count, it was the last page
                    if (queueList.count < PAGE_SIZE) {
                        return Observable.just(queueList);
                    }
                    // otherwise call self, recursively, with next page
                    return Observable.just(queueList).concatWith(getQueue(queueList.start + PAGE_SIZE));
                });
    }

    /**
     * Sends the delete-all command only; this method does not change the view.
     */
    private void deleteAll() {
        addToUnsubscribe(
                ((SMoIPControlPoint)ControlPoint.getInstance()).queueDeleteAll().subscribe(o -> {}, Log::logThrowable));
    }

    /**
     * Event streams that register subscribes to, and display calls the presenter makes on the
     * screen.
     */
    public interface View extends BasePresenterView {

        Observable<Boolean> onEditModeToggle();

        Observable<QueueItem> onItemRowClicked();

        Observable<QueueItem> onItemDeleteClicked();

        Observable<Boolean> onDeleteAllClicked();

        void showQueue(QueueList queueList);

        void addToQueue(QueueItem queueItem);

        void clearQueue();

        void showLoading(boolean loading);

        void highlightNowPlaying(int currentTrackId);

        void scrollToNowPlaying(int currentIndex);

        void showEmpty();

        /**
         * Receives each value emitted by onEditModeToggle.
         */
        void toggleEditMode(Boolean editMode);

        void showQueueLength(int queueLength);
    }
}
