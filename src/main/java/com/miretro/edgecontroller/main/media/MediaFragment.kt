/*
 * Shows a media page whose two buttons are handled by MediaPresenter. While the fragment is
 * resumed, the presenter subscribes to the Google Play and FAQ click streams. It then calls back
 * either to launch the app named by package_name_stream_magic or to open the FAQ in
 * WebviewActivity. Touches on the scroll view are forwarded to the host activity, which is
 * required to implement FragmentTouchListener.
 */
package com.miretro.edgecontroller.main.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.activity.WebviewActivity
import com.miretro.edgecontroller.main.FragmentTouchListener
import com.miretro.edgecontroller.utils.Utils
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.touches

import io.reactivex.Observable

/**
 * Fragment for the StreamMagic media page
 */
class MediaFragment : Fragment(), MediaPresenter.View {

    private val presenter = MediaPresenter()
    private var fragmentTouchListener: FragmentTouchListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //forward all touch events on this layout to the touch listener without consuming them
        requireView().findViewById<NestedScrollView>(R.id.streammagic_nestedScrollView)
                .touches {
                    fragmentTouchListener?.onFragmentTouch(it)
                    // Returning false as the handled predicate leaves the event unconsumed, so the
                    // scroll view still scrolls normally.
                    false
                }
                .subscribe()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a host without the interface fail at attach time instead of silently
        // losing touch events.
        if (context is FragmentTouchListener) {
            fragmentTouchListener = context
        } else {
            throw ClassCastException("$context must implement FragmentTouchListener")
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.register(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.unregister()
    }

    override fun launchStreamMagic() {
        // activity is null once the fragment is detached, and in that case the launch is skipped.
        activity?.let {
            val launchIntent = Utils.getLaunchAppIntent(it.packageManager, it.getString(R.string.package_name_stream_magic))
            it.startActivity(launchIntent)
        }
    }

    override fun onGooglePlayPressed(): Observable<Unit> = requireView().findViewById<ImageButton>(R.id.google_play_imageButton).clicks()

    override fun onFaqPressed(): Observable<Unit> = requireView().findViewById<Button>(R.id.streammagic_faq_textView).clicks()

    override fun showFAQ() {
        val intent = Intent(context, WebviewActivity::class.java)
        // The FAQ address is passed under the bkURL key, so the receiving activity has to read
        // that same key.
        intent.putExtra("bkURL", getString(R.string.streammagic_faq_url))
        startActivity(intent)
    }
}
