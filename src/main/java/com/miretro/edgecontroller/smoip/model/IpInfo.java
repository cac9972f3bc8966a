/*
 * Gson model of addressing: whether DHCP is on, plus one Ip value each for IPv4 and IPv6. The
 * Boolean wrapper stays null when the dhcp key is absent, where a primitive would read false.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class IpInfo {
    @SerializedName("dhcp")
    private Boolean dhcp;
    @SerializedName("ipv4")
    private Ip ipv4;
    @SerializedName("ipv6")
    private Ip ipv6;

    public Boolean getDhcp() {
        return dhcp;
    }

    public void setDhcp(Boolean dhcp) {
        this.dhcp = dhcp;
    }

    public Ip getIpv4() {
        return ipv4;
    }

    public void setIpv4(Ip ipv4) {
        this.ipv4 = ipv4;
    }

    public Ip getIpv6() {
        return ipv6;
    }

    public void setIpv6(Ip ipv6) {
        this.ipv6 = ipv6;
    }
}
