package com.miretro.edgecontroller.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standin.UnitStandIn;

/**
 * Starts the unit stand-in on this machine, then the app under Robolectric as a phone would
 * (HostSession), driven by commands on standard input.
 *
 * Options: --no-unit (start the app alone), --unconfigured, --update-available, --access-point
 * (the stand-in's options).
 */
public class HostLauncher {

    public static void main(String[] args) throws Exception {
        UnitStandIn.Options options = new UnitStandIn.Options();
        boolean unit = true;
        for (String arg : args) {
            switch (arg) {
                case "--no-unit": unit = false; break;
                case "--unconfigured": options.configured = false; break;
                case "--update-available": options.updateAvailable = true; break;
                case "--access-point": options.accessPoint = true; break;
                default: throw new IllegalArgumentException("unknown option " + arg);
            }
        }
        UnitStandIn standIn = null;
        if (unit) {
            standIn = new UnitStandIn(options);
            standIn.start();
            System.out.println("unit stand-in listening on " + options.host);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The lookup service is played by the stand-in on this machine.
        System.setProperty("edge.lookupUrl", "http://" + options.host + "/cgi-bin/");
        System.setProperty("edge.unitSetupAddress", options.host);
        Result result = new JUnitCore().run(HostSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        if (standIn != null) {
            standIn.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
