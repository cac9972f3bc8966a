package de.mannodermaus.rxbonjour;

/**
 * Part of the RxBonjour stand-in: a service that appeared or went away.
 */
public abstract class BonjourEvent {
    private final BonjourService service;

    protected BonjourEvent(BonjourService service) {
        this.service = service;
    }

    public BonjourService getService() {
        return service;
    }

    public static class Added extends BonjourEvent {
        public Added(BonjourService service) {
            super(service);
        }
    }

    public static class Removed extends BonjourEvent {
        public Removed(BonjourService service) {
            super(service);
        }
    }
}
