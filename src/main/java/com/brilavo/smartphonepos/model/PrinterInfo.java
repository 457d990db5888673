package com.brilavo.smartphonepos.model;

/**
 * Where a network printer listens: its address and port (as text).
 */
public class PrinterInfo {
    private String address;
    private String port;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
