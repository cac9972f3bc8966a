package de.mannodermaus.rxbonjour;

import io.reactivex.Observable;

/**
 * Stand-in for the RxBonjour library (not served): mDNS service discovery as an Observable, over
 * a platform (the network to browse on) and a driver (the mDNS implementation).
 */
public class RxBonjour {
    private final Platform platform;
    private final Driver driver;

    private RxBonjour(Platform platform, Driver driver) {
        this.platform = platform;
        this.driver = driver;
    }

    /**
     * Browses for services of the given type ("_smoip._tcp") while subscribed: Added when one
     * appears, Removed when it goes.
     */
    public Observable<BonjourEvent> newDiscovery(String type) {
        return Observable.<BonjourEvent>create(emitter -> {
            platform.onDiscoveryStarted();
            Driver.Discovery discovery = driver.discover(platform.getInterfaceAddress(), type, emitter::onNext, emitter::tryOnError);
            emitter.setCancellable(() -> {
                discovery.stop();
                platform.onDiscoveryStopped();
            });
        });
    }

    /** Where to browse. */
    public interface Platform {
        java.net.InetAddress getInterfaceAddress();

        void onDiscoveryStarted();

        void onDiscoveryStopped();
    }

    /** What browses. */
    public interface Driver {
        interface Discovery {
            void stop();
        }

        Discovery discover(java.net.InetAddress address, String type,
                           io.reactivex.functions.Consumer<BonjourEvent> events,
                           io.reactivex.functions.Consumer<Throwable> errors) throws Exception;
    }

    public static class Builder {
        private Platform platform;
        private Driver driver;

        public Builder platform(Platform platform) {
            this.platform = platform;
            return this;
        }

        public Builder driver(Driver driver) {
            this.driver = driver;
            return this;
        }

        public RxBonjour create() {
            return new RxBonjour(platform, driver);
        }
    }
}
