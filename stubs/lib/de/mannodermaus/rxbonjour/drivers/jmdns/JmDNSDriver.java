package de.mannodermaus.rxbonjour.drivers.jmdns;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.BonjourService;
import de.mannodermaus.rxbonjour.RxBonjour;
import io.reactivex.functions.Consumer;

/**
 * Part of the RxBonjour stand-in: browses with JmDNS on the platform's address.
 */
public class JmDNSDriver implements RxBonjour.Driver {

    public static JmDNSDriver create() {
        return new JmDNSDriver();
    }

    @Override
    public Discovery discover(InetAddress address, String type, Consumer<BonjourEvent> events,
                              Consumer<Throwable> errors) throws Exception {
        JmDNS jmdns = JmDNS.create(address, "rxbonjour");
        String fullType = type + ".local.";
        ServiceListener listener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // Asks for the address and TXT records; serviceResolved reports them.
                jmdns.requestServiceInfo(event.getType(), event.getName(), 1000);
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                emit(events, errors, new BonjourEvent.Removed(toService(event.getInfo())));
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                if (event.getInfo().getInet4Addresses().length > 0) {
                    emit(events, errors, new BonjourEvent.Added(toService(event.getInfo())));
                }
            }
        };
        jmdns.addServiceListener(fullType, listener);
        return () -> {
            jmdns.removeServiceListener(fullType, listener);
            try {
                jmdns.close();
            } catch (java.io.IOException ignored) {
            }
        };
    }

    private static void emit(Consumer<BonjourEvent> events, Consumer<Throwable> errors, BonjourEvent event) {
        try {
            events.accept(event);
        } catch (Exception e) {
            try {
                errors.accept(e);
            } catch (Exception ignored) {
            }
        }
    }

    private static BonjourService toService(ServiceInfo info) {
        Map<String, String> txt = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            txt.put(name, info.getPropertyString(name));
        }
        InetAddress[] addresses = info.getInet4Addresses();
        return new BonjourService(info.getName(), addresses.length > 0 ? addresses[0] : null, info.getPort(),
                Collections.unmodifiableMap(txt));
    }
}
