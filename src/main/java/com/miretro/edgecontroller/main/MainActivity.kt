/*
 * Hosts the main screen: a toolbar, a bottom navigation bar that swaps four tab fragments into one
 * container, and a mini player fragment that slides up from the bottom. A tab tap is not handled
 * in place; the listener only pushes the item id into a PublishSubject exposed through
 * tabPressedObservable, and the show*Tab methods are MainPresenter.View callbacks. The presenter
 * is attached in onResume and detached in onPause. Mini player visibility is recomputed from three
 * flags: the snackbar flag, miniPlayerValid, and which tab fragment is currently visible.
 */
package com.miretro.edgecontroller.main

import android.animation.ObjectAnimator
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.MediaPlayerService
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.activity.EdgeActivityHelper
import com.miretro.edgecontroller.activity.WebviewActivity
import com.miretro.edgecontroller.controlpoint.ControlPoint
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint
import com.miretro.edgecontroller.main.home.HomeFragment
import com.miretro.edgecontroller.main.media.MediaFragment
import com.miretro.edgecontroller.main.more.MoreFragment
import com.miretro.edgecontroller.main.presets.PresetsFragment
import com.miretro.edgecontroller.utils.Log
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class MainActivity : EdgeActivityHelper(),
        VolumeButtonPressListener,
        NowPlayingCallback,
        MiniPlayerValidListener,
        ShowPresetsListener,
        FragmentTouchListener,
        MainPresenter.View {
    /**
     * Both buttons mark the cast tutorial as seen on the io scheduler before dismissing. The
     * positive button also opens WebviewActivity, passing the page address under the "bkURL"
     * extra.
     */
    override fun displayCastDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.cast_chromecast_built_in)
                .setMessage(this.getString(R.string.cast_tutorial_text, unit?.name))
                .setNegativeButton(R.string.cast_no_thanks) { dialogInterface, _ ->
                    (ControlPoint.getInstance() as SMoIPControlPoint).setCastTutorialSeen().subscribeOn(Schedulers.io()).subscribe()
                    dialogInterface.dismiss()
                }
                .setPositiveButton(R.string.cast_find_out_more) { dialogInterface, _ ->
                    (ControlPoint.getInstance() as SMoIPControlPoint).setCastTutorialSeen().subscribeOn(Schedulers.io()).subscribe()
                    val intent = Intent(this, WebviewActivity::class.java)
                    intent.putExtra("bkURL", "http://www.google.com/cast/learn/audio/")
                    startActivity(intent)
                    overridePendingTransition(R.anim.appear_top, android.R.anim.fade_out)

                    dialogInterface.dismiss()
                }
                .create()
                .show()

    }

    /**
     * Returns the subject itself. Because a PublishSubject does not replay, subscribers get only
     * the touches emitted after they subscribe.
     */
    override fun fragmentTouchObservable(): Observable<MotionEvent> {
        return fragmentTouchPublishSubject
    }

    private var fragmentTouchPublishSubject = PublishSubject.create<MotionEvent>()

    override fun onFragmentTouch(motionEvent: MotionEvent?) {
        // Null events are dropped here because an RxJava 2 subject rejects null items.
        motionEvent?.let {
            fragmentTouchPublishSubject.onNext(it)
        }
    }

    override fun tabPressedObservable(): Observable<Int> {
        return tabPressedPublishSubject
    }

    /**
     * Carries bottom-nav item ids to subscribers. A tap made while nothing is subscribed is lost,
     * since the subject keeps no buffer.
     */
    private var tabPressedPublishSubject = PublishSubject.create<Int>()
    private lateinit var miniPlayerFragment: MiniPlayerFragment

    /**
     * While a snackbar is on screen, the mini player is forced down and snackbarShowing is set.
     * setMiniPlayerValid checks that flag, so a validity change cannot bring the player back over
     * the snackbar. On dismissal, visibility is recomputed from the current state.
     */
    override fun getCallback(): BaseTransientBottomBar.BaseCallback<Snackbar> {
        return object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onShown(transientBottomBar: Snackbar?) {
                snackbarShowing = true
                hideMiniPlayer()
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                snackbarShowing = false
                showHideMiniPlayer()
            }
        }
    }

    override fun showPresets() {
        Log.d(TAG, "showPresets")
        // Setting selectedItemId invokes the listener set in onCreate, so this takes the same path
        // as a user tap on the presets tab.
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.main_bottom_nav)

        bottomNavigationView.selectedItemId = R.id.bottom_navigation_menu_item_presets
    }

    override fun setMiniPlayerValid(valid: Boolean) {
        Log.d(TAG, "setMiniPlayerValid ${valid}")
        // The value is stored even while a snackbar shows, so it takes effect when the snackbar
        // callback calls showHideMiniPlayer on dismissal.
        miniPlayerValid = valid
        if (!snackbarShowing) showHideMiniPlayer()
    }

    /**
     * Becomes true once the mini player container has been made visible and its view placed
     * off-screen. Until then, hide requests do nothing.
     */
    private var miniPlayerInitialised = false
    private var miniPlayerValid = false
    private var snackbarShowing = false
    private lateinit var homeFragment: HomeFragment
    private lateinit var moreFragment: MoreFragment
    private lateinit var presetsFragment: PresetsFragment
    private lateinit var mediaFragment: MediaFragment
    private lateinit var fm: FragmentManager
    private var mainPresenter = MainPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.main_app_bar)
        setSupportActionBar(toolbar)

        // Each fragment is created once per activity instance and reused, so every tab switch
        // re-attaches the same instance.
        homeFragment = HomeFragment()
        moreFragment = MoreFragment()
        presetsFragment = PresetsFragment()
        miniPlayerFragment = MiniPlayerFragment()
        mediaFragment = MediaFragment()
        fm = supportFragmentManager

        // The four known ids emit their id and return true, so the selection highlight moves. Any
        // other id returns false and the selection is refused. The badge is hidden only once the
        // media tab has been seen.
        findViewById<BottomNavigationView>(R.id.main_bottom_nav).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.bottom_navigation_menu_item_home,
                R.id.bottom_navigation_menu_item_music_library,
                R.id.bottom_navigation_menu_item_presets,
                R.id.bottom_navigation_menu_item_more -> {
                    if (EdgeApplication.prefs.getStreamMagicAppSeen) badge?.visibility = View.GONE
                    tabPressedPublishSubject.onNext(item.itemId)
                    true
                }
                else -> {
                    false
                }
            }
        }

        // This runs before the mini player fragment is added, so the showHideMiniPlayer call
        // inside returns early: miniPlayerFragment.view is still null.
        showHomeTab()

        // commit() is asynchronous, so the mini player's view exists only after this transaction
        // runs later.
        fm
                .beginTransaction()
                .replace(R.id.main_mini_player_fragment, miniPlayerFragment, "main_mini_player_fragment")
                .commit()

        // Notification channels exist only from API 26. Creating an already existing id again only
        // updates its name and description, so repeating this on every onCreate is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The id of the channel.
            val id = "edge_unit_update"
            // The user-visible name of the channel.
            val name: CharSequence = this.getString(R.string.message_updating_unit)
            // The user-visible description of the channel.
            val description = this.getString(R.string.message_new_firmware_available)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(id, name, importance)
            // Configure the notification channel.
            channel.description = description
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
        }

        val mediaPlayerIntent = Intent(applicationContext, MediaPlayerService::class.java)
        mediaPlayerIntent.action = "action_play"

        // Puts a badge on the third menu item (index 2) until showMediaTab records that the media
        // tab was seen.
        if (!EdgeApplication.prefs.getStreamMagicAppSeen) addBadge(2)
    }

    /**
     * commitNow attaches the fragment synchronously, so isVisible already reflects the new tab
     * when showHideMiniPlayer runs on the next lines.
     */
    override fun showHomeTab() {
        fm
                .beginTransaction()
                .replace(R.id.main_fragment_container, homeFragment)
                .commitNow()
        supportActionBar?.title = this.getString(R.string.bottom_nav_home)
        showHideMiniPlayer()
    }

    /**
     * Stays null until addBadge runs, so hiding it in the nav listener is a no-op when no badge
     * was added.
     */
    private var badge: View? = null

    private fun addBadge(position: Int) {

        // The navigation view's first child is its menu view, whose children are the item views in
        // menu order. With the safe casts, a different layout leaves itemView null and addView is
        // skipped.
        val bottomNavigationMenuView = this.findViewById<BottomNavigationView>(R.id.main_bottom_nav).getChildAt(0) as? BottomNavigationMenuView
        val itemView = bottomNavigationMenuView?.getChildAt(position) as? BottomNavigationItemView

        // Inflating against the menu view yields layout params, which are then copied into
        // FrameLayout params because BottomNavigationItemView is a FrameLayout.
        badge = LayoutInflater.from(this)
                .inflate(R.layout.notification_badge, bottomNavigationMenuView, false)

        val badgeParams = badge?.let {
            it.layoutParams?.let { layoutParams -> FrameLayout.LayoutParams(layoutParams) }
        }

        badgeParams?.run {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = resources.getDimension(R.dimen.badge_top_margin).toInt()
            leftMargin = resources.getDimension(R.dimen.badge_left_margin).toInt()
        }

        itemView?.addView(badge, badgeParams)
    }

    override fun showMediaTab() {
        fm
                .beginTransaction()
                .replace(R.id.main_fragment_container, mediaFragment)
                .commitNow()
        supportActionBar?.title = this.getString(R.string.title_activity_music_library)
        showHideMiniPlayer()

        // The badge is not removed here. It goes on a later tab selection, when the listener sees
        // this flag set.
        EdgeApplication.prefs.getStreamMagicAppSeen = true
    }

    override fun showPresetsTab() {
        fm
                .beginTransaction()
                .replace(R.id.main_fragment_container, presetsFragment)
                .commitNow()
        supportActionBar?.title = this.getString(R.string.title_activity_presets)
        showHideMiniPlayer()
    }

    override fun showMoreTab() {
        fm
                .beginTransaction()
                .replace(R.id.main_fragment_container, moreFragment)
                .commitNow()
        supportActionBar?.title = this.getString(R.string.bottom_nav_more)
        showHideMiniPlayer()
    }

    /**
     * Forwards key presses reported through VolumeButtonPressListener to the activity's own
     * onKeyDown handling.
     */
    override fun onKey(keyCode: Int, keyEvent: KeyEvent): Boolean {
        return onKeyDown(keyCode, keyEvent)
    }

    /**
     * Uses the same "NOW_PLAYING" tag as the queue view. The allowing-state-loss commit avoids an
     * exception if state has already been saved.
     */
    override fun launchNowPlaying() {
        supportFragmentManager
                .beginTransaction()
                .add(NowPlayingDialogFragment.newInstance(NowPlayingDialogFragment.ViewType.NOW_PLAYING), "NOW_PLAYING")
                .commitNowAllowingStateLoss()
    }

    override fun launchNowPlayingQueue() {
        supportFragmentManager
                .beginTransaction()
                .add(NowPlayingDialogFragment.newInstance(NowPlayingDialogFragment.ViewType.QUEUE), "NOW_PLAYING")
                .commitNowAllowingStateLoss()
    }

    /**
     * Subscribes on the calling thread. Success needs no handling here, and errors are only
     * logged.
     */
    private fun startUpdate() {
        Log.d(TAG, "startUpdate")
        ControlPoint.getInstance().doUpdate().subscribe(
                {
                },
                {
                    Log.logThrowable(it)
                })
    }

    override fun updateUnitName(name: String) {
        Log.d(TAG, "updateUnitName ${name}")
        unit?.setName(name)
    }

    override fun displayFirmwareUpdatedBanner(version: String) {
        Log.d(TAG, "displayFirmwareUpdatedBanner ${version}")
        // The fragment container is looked up as a CoordinatorLayout, so the snackbar attaches to
        // it.
        val layout = findViewById<CoordinatorLayout>(R.id.main_fragment_container)
        // Builds "<software updated text>: <version>". For example, a version of "2.1" gives the
        // message text, a colon, a space, then "2.1".
        val text = String.format("%s: %s", getText(R.string.message_software_updated).toString(), version)

        Snackbar.make(layout, text, Snackbar.LENGTH_LONG).run {
            with(view) {
                setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
            }
            show()
        }
    }

    override fun displayUpdateBanner() {
        Log.d(TAG, "displayUpdateBanner")
        val layout = findViewById<CoordinatorLayout>(R.id.main_fragment_container)
        // The snackbar's UPDATE action calls startUpdate, which asks the control point to run the
        // update.
        Snackbar.make(layout, getText(R.string.message_new_firmware_available).toString(), Snackbar.LENGTH_LONG).run {
            with(view) {
                setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
            }
            setActionTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorTextPrimary))
            setAction(getText(R.string.button_update).toString()) {
                Log.d(TAG, "UPDATE pressed")
                startUpdate()
            }
            show()
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // Registering in onResume and unregistering in onPause keeps presenter callbacks to the
        // period when the activity is in the foreground.
        mainPresenter.register(this)
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()
        mainPresenter.unregister()
    }

    private fun setMiniPlayerVisibility(visible: Boolean) {
        // The mini player fragment's view is created only after its asynchronous commit, so
        // earlier calls are ignored.
        if (miniPlayerFragment.view == null) return

        // On the first request to show, the container is made visible and the view is moved down
        // by its own height. For example, a 120 px view starts at translationY 120 and the
        // animation below slides it to 0.
        if (!miniPlayerInitialised && visible) {
            findViewById<FrameLayout>(R.id.main_mini_player_fragment).visibility = View.VISIBLE
            // Start off-screen so the first show slides the player up
            miniPlayerFragment.view?.run {
                translationY = miniPlayerFragment.view?.height!!.toFloat()
            }

            miniPlayerInitialised = true
        }

        // After initialisation, each call animates translationY to 0 to show or to the view height
        // to hide. Repeated calls simply restart toward the same target.
        if (miniPlayerInitialised) {
            val translation = if (visible) 0f else miniPlayerFragment.view?.height!!.toFloat()
            ObjectAnimator.ofFloat(miniPlayerFragment.view, "translationY", translation).run {
                // The animation uses the platform's long animation time together with a
                // decelerating curve.
                duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    override fun showHideMiniPlayer() {
        // The player is shown only on the media and presets tabs, and only when valid. For
        // example, presets visible with miniPlayerValid true gives visible; home visible gives
        // hidden regardless of validity.
        setMiniPlayerVisibility(!homeFragment.isVisible && !moreFragment.isVisible && miniPlayerValid)
    }

    override fun hideMiniPlayer() {
        setMiniPlayerVisibility(false)
    }

    companion object {
        private val TAG = "MainActivity"
    }
}
