/*
 * A mutable bean in which every field has a plain getter and setter, with no format check on the
 * address strings.
 */
package com.rscja.deviceapi.entity;

/**
 * Network parameters of a reader (dotted addresses), as ReaderBootLoader reads and writes them.
 */
public class ReaderIP {
    private String ip;
    private String gateway;
    private String subnetMask;
    /**
     * Only one DNS server is carried.
     */
    private String dns1;
    /**
     * Setting DHCP to true does not clear the address fields, so they keep any earlier values.
     */
    private boolean DHCP;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public boolean isDHCP() {
        return DHCP;
    }

    public void setDHCP(boolean DHCP) {
        this.DHCP = DHCP;
    }
}
