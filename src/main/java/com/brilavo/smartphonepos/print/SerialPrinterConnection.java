/*
 * Runs a serial link to a printer. open() opens the device at portPath and baudRate, then starts a
 * reader thread and a writer thread. The reader polls the input stream, wraps each non-empty read
 * in a PrintRecord and passes it to the subclass's onDataReceived. The writer starts paused and,
 * whenever it is unpaused, sends getCommand() every writeIntervalMs. Port path and baud rate can
 * be changed only before open().
 */
package com.brilavo.smartphonepos.print;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialPrinterConnection {
    private SerialPort port;
    private String portPath = "/dev/s3c2410_serial0";
    private int baudRate = 9600;
    private OutputStream output;
    private InputStream input;
    /**
     * Set by open(); once it is true, setBaudRate and setPortPath make no change and return false.
     */
    private boolean opened = false;
    private byte[] command = {0x30};
    private int writeIntervalMs = 500; //ms
    private ReadThread readThread;
    private WriteThread writeThread;

    public SerialPrinterConnection(){
        this("/dev/s3c2410_serial0",9600);
    }

    public SerialPrinterConnection(String portPath, int baudRate){
        this.portPath = portPath;
        this.baudRate = baudRate;
    }

    public void write(byte[] command){
        // open() must run first, because output is null until then; an IOException is only printed
        // and not reported to the caller.
        try {
            output.write(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean setBaudRate(int baudRate) {
        if (opened)
            return false;
        this.baudRate = baudRate;
        return true;
    }

    public boolean setPortPath(String portPath) {
        if (opened)
            return false;

        this.portPath = portPath;

        return true;
    }

    public byte[] getCommand(){
        return command;
    }

    public void open() throws IOException {

        // Both streams are assigned before the reader starts, because the reader exits at once if
        // input is null.
        port = new SerialPort(new File(portPath), baudRate, 0);
        output = port.getOutputStream();
        input = port.getInputStream();
        readThread = new ReadThread();
        readThread.start();
        writeThread = new WriteThread();
        // Pausing before start makes the writer wait instead of sending right away.
        writeThread.pause();
        writeThread.start();
        opened=true;
    }

    /**
     * Runs on the reader thread for each read that returned at least one byte.
     */
    protected abstract void onDataReceived(PrintRecord record);


    private class WriteThread extends Thread{
        @Override
        public void run() {
            super.run();

            while(!isInterrupted()){
                synchronized(this){
                    while (paused){
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                write(getCommand());
                try {
                    Thread.sleep(writeIntervalMs); //wait before sending again
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        public boolean paused=true;

        public void pause(){
            paused = true;
        }

    }

    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while(!isInterrupted()) {
                try {
                    if (input == null) return;
                    // A fresh buffer for each read keeps a record's array from being overwritten
                    // by the next read; size gives the valid length.
                    byte[] buffer = new byte[512];
                    int size = input.read(buffer);
                    // A read that returns 0, or -1 at end of stream, triggers no callback, and the
                    // loop polls again after 50 ms.
                    if (size > 0) {
                        PrintRecord record = new PrintRecord(portPath,buffer,size);
                        onDataReceived(record);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    // Any exception or error from reading or from the callback ends the reader
                    // thread.
                    e.printStackTrace();
                    return;
                }
            }

        }
    }
}
