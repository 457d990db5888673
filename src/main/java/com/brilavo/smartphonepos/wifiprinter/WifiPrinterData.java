/*
 * Holds a printer's IP and port, both as strings, together with the list of PrintDataInfo entries
 * to print, through plain getters and setters.
 */
package com.brilavo.smartphonepos.wifiprinter;

import java.util.List;

public class WifiPrinterData {
    private String ip;
    /**
     * The port is stored as text, so it has to be parsed before it can go to Printer.conn, which
     * takes an int.
     */
    private String port;
    private List<PrintDataInfo> printdetail;

    public final String getIp() {
        return ip;
    }

    public final String getPort() {
        return port;
    }

    public List<PrintDataInfo> getPrintdetail() {
        return printdetail;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final void setPort(String port) {
        this.port = port;
    }

    public void setPrintdetail(List<PrintDataInfo> printdetail) {
        this.printdetail = printdetail;
    }
}
