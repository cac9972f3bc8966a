/*
 * Builds the home screen from child fragments: a source ring, a playback status view and playback
 * controls, each placed into its own container. The centre container can be swapped between the
 * source ring and a volume control. HomePresenter is registered on resume and unregistered on
 * pause. While registered it can take the swap button's clicks from onToggleView and call
 * toggleViews and showVolume. All four child fragments are created once in onCreate and reused on
 * every swap, so their transitions are set again before each replace.
 */
package com.miretro.edgecontroller.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.transition.Fade

import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.main.PlaybackControlsFragment
import com.miretro.edgecontroller.volume.control.VolumeControlFragment
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable

class HomeFragment : Fragment(), HomePresenter.View {

    private var animDuration: Long = 0
    private lateinit var homePresenter: HomePresenter
    private lateinit var sourceRingFragment: SourceRingFragment
    private lateinit var playbackStatusFragment: PlaybackStatusFragment
    private lateinit var volumeControlFragment: VolumeControlFragment
    private lateinit var playbackControlsFragment: PlaybackControlsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        sourceRingFragment = SourceRingFragment()
        playbackStatusFragment = PlaybackStatusFragment()
        volumeControlFragment = VolumeControlFragment()
        playbackControlsFragment = PlaybackControlsFragment()

        // This is the platform's medium animation time in milliseconds. It is used both as the
        // fade length and as an entry delay, so one view can fade in after the other has faded
        // out.
        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        homePresenter = HomePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.home_fragment, container, false)
        // The volume fragment is not added here, so the centre container always starts with the
        // source ring.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_center_control, sourceRingFragment, SOURCE_FRAG_TAG)
                .replace(R.id.home_playback_status_fragment_framelayout, playbackStatusFragment, STATUS_FRAG_TAG)
                .replace(R.id.home_transport_controls_framelayout, playbackControlsFragment, MAIN_PLAYBACK_CONTROLS_FRAG_TAG)
                .commit()
        return root
    }

    private fun showSourceList() {
        val exiter = Fade()
        exiter.duration = animDuration
        volumeControlFragment.exitTransition = exiter
        val entry = Fade()
        // The full-length delay runs the two fades in sequence. If the medium time is 400 ms, the
        // volume control fades out over 0–400 ms and the source ring fades in over 400–800 ms.
        entry.startDelay = animDuration
        entry.duration = animDuration
        sourceRingFragment.enterTransition = entry
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_center_control, sourceRingFragment, SOURCE_FRAG_TAG)
                .commit()
    }

    private fun showVolumeControl() {
        // No exit fade is set on the source ring anywhere in this class, so it is replaced without
        // fading while the volume control fades in.
        val entry = Fade()
        entry.duration = animDuration
        volumeControlFragment.enterTransition = entry
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_center_control, volumeControlFragment, VOLUME_FRAG_TAG)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        homePresenter.register(this)
    }

    override fun onPause() {
        super.onPause()
        homePresenter.unregister()
    }

    /**
     * Each call builds a new click stream from the current view. requireView throws if it is
     * called before onCreateView or after the view is destroyed.
     */
    override fun onToggleView(): Observable<*> = requireView().findViewById<ImageButton>(R.id.home_center_fragment_swap_button).clicks()

    /**
     * The shown view is inferred from the source ring's visibility. After swapping, the button
     * icon is set to the other view, so it shows the sources icon while volume is displayed.
     */
    override fun toggleViews() = if (sourceRingFragment.isVisible) {
        showVolumeControl()
        requireView().findViewById<ImageButton>(R.id.home_center_fragment_swap_button).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_sources))
    } else {
        requireView().findViewById<ImageButton>(R.id.home_center_fragment_swap_button).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_volume_icon))
        showSourceList()
    }

    override fun showVolume(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
        if (show) requireView().findViewById<ImageButton>(R.id.home_center_fragment_swap_button).visibility = View.VISIBLE
        else requireView().findViewById<ImageButton>(R.id.home_center_fragment_swap_button).visibility = View.GONE
    }

    companion object {
        private val SOURCE_FRAG_TAG = "fragmentSourceControl"
        private val STATUS_FRAG_TAG = "fragmentStatus"
        private val VOLUME_FRAG_TAG = "fragmentVolumeControl"
        private val MAIN_PLAYBACK_CONTROLS_FRAG_TAG = "main_playback_controls_fragment"
    }
}
