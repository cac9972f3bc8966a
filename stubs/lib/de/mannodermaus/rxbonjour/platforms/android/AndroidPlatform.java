package de.mannodermaus.rxbonjour.platforms.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import de.mannodermaus.rxbonjour.RxBonjour;

/**
 * Part of the RxBonjour stand-in: browses on the phone's Wi-Fi address, holding a multicast lock
 * meanwhile. With no Wi-Fi address it browses on this device itself (127.0.0.1).
 */
public class AndroidPlatform implements RxBonjour.Platform {
    private final WifiManager wifiManager;
    private WifiManager.MulticastLock lock;

    private AndroidPlatform(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static AndroidPlatform create(Context context) {
        return new AndroidPlatform(context);
    }

    @Override
    public InetAddress getInterfaceAddress() {
        int ip = wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        try {
            if (ip == 0) {
                return InetAddress.getByName("127.0.0.1");
            }
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onDiscoveryStarted() {
        lock = wifiManager.createMulticastLock("rxbonjour");
        lock.setReferenceCounted(false);
        lock.acquire();
    }

    @Override
    public void onDiscoveryStopped() {
        if (lock != null) {
            lock.release();
        }
    }
}
