package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * Holds the serial line settings for SerialPortDriver.connect: baud rate, data bits, parity as a
 * char and stop bits. Nothing checks the values when they are set.
 */
public class SerialCfgEntity {

    private int baudRate;
    private int dataBits;
    /**
     * parity is a single char, and this class does not define which letters a driver accepts.
     */
    private char parity;
    private int stopBits;

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public char getParity() {
        return parity;
    }

    public void setParity(char parity) {
        this.parity = parity;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
