package de.mannodermaus.rxbonjour;

import java.net.InetAddress;
import java.util.Map;

/**
 * Part of the RxBonjour stand-in: a found service, its address and its TXT records.
 */
public class BonjourService {
    private final String name;
    private final InetAddress host;
    private final int port;
    private final Map<String, String> txtRecords;

    public BonjourService(String name, InetAddress host, int port, Map<String, String> txtRecords) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.txtRecords = txtRecords;
    }

    public String getName() {
        return name;
    }

    public InetAddress getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }
}
