/*
 * Presenter for the More screen. On register it subscribes to the view's three click streams and
 * answers each click by calling the matching show method, passing the support address for the
 * support click. Each subscription is handed to addToUnsubscribe.
 */
package com.miretro.edgecontroller.main.more;

import com.miretro.edgecontroller.common.BasePresenter;
import com.miretro.edgecontroller.common.BasePresenterView;

import io.reactivex.Observable;

public class MorePresenter extends BasePresenter<MorePresenter.View> {

    private static final String SUPPORT_URL = "https://support.example/hc/requests/new";

    @Override
    public void register(View view) {
        super.register(view);

        addToUnsubscribe(view.onSettingsClicked().subscribe(o -> view.showSettings()));
        addToUnsubscribe(view.onAboutClicked().subscribe(o -> view.showAbout()));
        addToUnsubscribe(view.onSupportClicked().subscribe(o -> view.showContactSupport(SUPPORT_URL)));
    }

    interface View extends BasePresenterView {
        Observable onSettingsClicked();

        Observable onAboutClicked();

        Observable onSupportClicked();

        void showSettings();

        void showAbout();

        void showContactSupport(String supportURL);
    }
}
