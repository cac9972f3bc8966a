package com.miretro.edgecontroller.selectunit;

import android.content.Context;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.smoip.model.Info;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Utils;

import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.BonjourService;
import de.mannodermaus.rxbonjour.RxBonjour;
import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

import io.reactivex.Observable;

/**
 * Class allowing for the discovery of any SMoIP units on the local network
 */
public class UnitDiscover {

    private static final String TAG = "UNITD";
    private static final String CAST_SETUP = "cast-setup";
    private static final String CAST_TRUE_VALUE = "1";

    /**
     * Returns a shared stream of units found through mDNS. Nothing starts until the first
     * subscription, and share() lets later subscribers use the same discovery. Only Added events
     * are handled, and each one triggers an HTTP system-info request to that host.
     */
    public Observable<Unit> discoverServices(Context context) {
        Log.d(TAG, "discoverServices IN");
        Observable<Unit> ret = new RxBonjour.Builder()
                .platform(AndroidPlatform.create(context))
                .driver(JmDNSDriver.create())
                .create()
                .newDiscovery(EdgeApplication.SERVICE_TYPE)
                .filter(event -> event instanceof BonjourEvent.Added)
                .flatMap(event -> {
                    // Emits the info but never completes on success. A host whose request fails
                    // completes instead of passing the error on, which would end the whole
                    // discovery stream, because flatMap forwards it downstream.
                    return Observable.<Info>create(emitter -> {
                        BonjourService bonjourService = event.getService();
                        SMoIPControlPoint controlPoint = new SMoIPControlPoint.Builder(bonjourService.getHost().getHostAddress()).get();
                        controlPoint.httpGetSystemInfo().subscribe(info -> {
                            info.setHost(bonjourService.getHost());
                            String castSetup = bonjourService.getTxtRecords().get(CAST_SETUP);
                            // A missing cast-setup TXT record counts as set up. Otherwise only "1"
                            // does, so "0" marks the unit as not configured.
                            boolean setup = castSetup == null || castSetup.equals(CAST_TRUE_VALUE);
                            info.setCastSetup(setup);
                            emitter.onNext(info);
                        }, error -> {
                            if (!emitter.isDisposed()) {
                                Log.logThrowable(error);
                                emitter.onComplete();
                            }
                        });
                    });
                })
                .filter(info -> nqOnlyFilter(info))
                .flatMap(info -> {
                    // Emits exactly one unit, then completes.
                    return Observable.<Unit>create(emitter -> {
                        Unit unit = new SMoIPUnit(info.getHost());
                        Log.d(TAG, "UNIT FOUND: model=" + info.getModel() + " name=" + info.getName());
                        unit.setName(info.getName());
                        unit.setModel(info.getModel());
                        unit.setUnitId(info.getUnitId());
                        unit.setIsConfigured(info.isCastSetup());
                        emitter.onNext(unit);
                        emitter.onComplete();
                    });
                })
                .filter(Utils::notNull)
                .share();
        Log.d(TAG, "discoverServices OUT");
        return ret;
    }

    /**
     * Returns whether a unit should be allowed to appear in the select unit screen depending on
     * whether debug mode is enabled.
     * @param info
     * @return True if the unit should be allowed to be discovered
     */
    public static boolean nqOnlyFilter(Info info)
    {
        // Debug mode lets every model through. Otherwise only "Edge NQ" passes, and a null model
        // throws.
        return EdgeApplication.prefs.getDebugMode() || info.getModel().equals("Edge NQ");
    }

}
