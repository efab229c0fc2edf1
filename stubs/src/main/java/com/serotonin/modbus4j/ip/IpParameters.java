package com.serotonin.modbus4j.ip;

/**
 * Replacement for modbus4j: where a TCP slave listens.
 */
public class IpParameters {

    private String host;

    private int port = 502;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
