/*
 * Connects each of the view's two button click streams to its matching view action when
 * registered. Both subscriptions are passed to addToUnsubscribe.
 */
package com.miretro.edgecontroller.main.media

import com.miretro.edgecontroller.common.BasePresenter
import com.miretro.edgecontroller.common.BasePresenterView

import io.reactivex.Observable

/**
 * Presenter for Media fragment
 * Handles clicks on the Google Play and FAQ buttons
 */
class MediaPresenter : BasePresenter<MediaPresenter.View>() {

    interface View : BasePresenterView {
        fun onGooglePlayPressed(): Observable<Unit>
        fun onFaqPressed(): Observable<Unit>
        fun launchStreamMagic()
        fun showFAQ()
    }

    override fun register(view: MediaPresenter.View) {
        super.register(view)
        addToUnsubscribe(view.onGooglePlayPressed().subscribe { view.launchStreamMagic() })
        addToUnsubscribe(view.onFaqPressed().subscribe { view.showFAQ() })
    }
}
