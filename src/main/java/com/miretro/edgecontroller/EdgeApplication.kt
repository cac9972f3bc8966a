/*
 * Sets up process-wide services when the app starts: analytics, leak detection, a default font
 * applied through ViewPump, and shared preferences. The companion object holds app-wide state. Its
 * subject and bus are built lazily on first access, while prefs is only assigned near the end of
 * onCreate.
 */
package com.miretro.edgecontroller

import android.app.Application

import com.miretro.edgecontroller.analytics.AnalyticsHelper
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint
import com.miretro.edgecontroller.utils.RxBus
import com.miretro.edgecontroller.utils.SharedPrefsUtils
import com.squareup.leakcanary.LeakCanary

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.reactivex.subjects.BehaviorSubject

class EdgeApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AnalyticsHelper.getInstance().initialize(this)

        // In LeakCanary's separate analysis process the method stops here, so the font setup and
        // prefs are skipped there. Analytics is initialized above this check, so it runs in every
        // process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }

        LeakCanary.install(this)

        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Light.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        prefs = SharedPrefsUtils(this)
    }

    companion object {
        const val SERVICE_TYPE = "_smoip._tcp"

        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException. In the analyzer process it is never assigned.
         */
        lateinit var prefs: SharedPrefsUtils
        var edgeASupported: Boolean = false

        /**
         * A BehaviorSubject replays its latest value to each new subscriber, so an observer that
         * subscribes late still gets the current control point state.
         */
        val controlPointStateSubject by lazy { BehaviorSubject.create<CambridgeAudioControlPoint.ControlPointState>() }
        val rxBus by lazy { RxBus() }
    }
}
