package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * Serial port: connect with a SerialCfgEntity, then send, recv with a millisecond timeout, clear
 * buffers, and disconnect.
 */
public interface SerialPortDriver {
    int connect(SerialCfgEntity config);
    int disconnect();
    int send(byte[] buffer, int len);
    int recv(byte[] buffer, int len, long timeoutMs);
    void clrBuffer();
}
