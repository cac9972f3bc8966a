/*
 * Connects the sources screen to the ControlPoint singleton. On register, it subscribes to the
 * view's name and switch streams and to the system sources stream, whose lists go to
 * updateSourcesList. A name or switch change is written into the InputSource, and the whole source
 * is then sent with setInputSource. An Error result is reported through displayError.
 */
package com.miretro.edgecontroller.sources;

import android.util.Pair;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SourcesPresenter extends BasePresenter<SourcesPresenter.View> {

    private static final String TAG = "SRCP";

    @Override
    public void register(View view) {
        super.register(view);

        // With no ControlPoint nothing is subscribed, so the view's edits go nowhere and no list
        // ever arrives, which leaves the fragment's progress spinner shown.
        if (ControlPoint.getInstance() == null) {
            Log.d(TAG, "ControlPoint == null. Aborting.");
            return;
        }

        addToUnsubscribe(
                view.sourceNameObservable()
                        .subscribe(pair -> setSourceName(pair.first, pair.second)));

        addToUnsubscribe(
                view.uiSelectableObservable()
                        .subscribe(pair -> setUISelectable(pair.first, pair.second)));

        addToUnsubscribe(systemSourcesDisposable());
    }

    private Disposable systemSourcesDisposable() {
        // Requires the instance to be an SMoIPControlPoint.
        return ((SMoIPControlPoint) ControlPoint.getInstance())
                .subscribeToSystemSources()
                .subscribe(sources -> {
                            Log.d(TAG, "RX: system/sources");
                            getView().updateSourcesList(sources);
                        },
                        error -> Log.crashLog(TAG, "** onError (subscribeToSystemSources) **"));
    }

    private void setInputSource(InputSource inputSource) {
        addToUnsubscribe(
                ControlPoint.getInstance()
                        .setInputSource(inputSource)
                        .subscribe(result -> { if (result instanceof com.miretro.edgecontroller.smoip.model.base.Error) getView().displayError(R.string.misc_error); },
                                error -> Log.crashLog(TAG, "** onError (setInputSource) **"))
        );
    }

    private void setUISelectable(InputSource inputSource, Boolean selectable) {
        Log.d(TAG, "setUISelectable inputSource=" + inputSource.toString() + " selectable=" + selectable);
        // The InputSource is the fragment's own list entry, so the local copy is updated before
        // the request is sent.
        inputSource.setUiSelectable(selectable);
        this.setInputSource(inputSource);
    }

    private void setSourceName(InputSource inputSource, String name) {
        Log.d(TAG, "setSourceName inputSource=" + inputSource.toString() + " name=" + name);
        // Empty names and unchanged names are not sent: clearing the field sends nothing, and the
        // bound name echoed back by the adapter's debounce equals the stored one.
        if (!name.isEmpty() && !inputSource.getName().equals(name)) {
            inputSource.setName(name);
            this.setInputSource(inputSource);
        }
    }

    interface View extends BasePresenterView {
        Observable<Pair<InputSource, String>> sourceNameObservable();

        Observable<Pair<InputSource, Boolean>> uiSelectableObservable();

        void updateSourcesList(List<InputSource> inputSources);

        void displayError(int stringResourceID);
    }
}
