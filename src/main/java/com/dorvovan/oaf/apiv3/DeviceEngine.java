package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;

/**
 * Nexgo设备总入口。通过实现该设备引擎每个设备对应提供相应的功能接口。<p/>
 * EN: This is Dorvovan device master entry. Each device corresponds to the corresponding functional interface.
 */
public interface DeviceEngine {

    /**
     * 获取设备唯一标识。<br/>
     * EN: Get the device unique ID.
     * @return 设备唯一标识
     */
    public String readSN();

    /**
     * 获取设备 PSAM卡卡的 KSN码。KSN: key serial number 密钥序列号<p/>
     * EN:Get the device 'PSAM' card KSN code.
     * @return KSN码
     */
    public String readKSN();

    /**
     * Get the version of the device package<p/>
     * EN: 获取设备固件包的版本信息<p/>
     * @return 设备固件包版本信息
     */
    public String getVersion();

    /**
     * Install APP<p/>
     * EN: 安装应用<p/>
     * @param context context
     * @param appPath APP path
     * @param listener Install result listener
     * @return install result
     */
    public int installApp(Context context, String appPath, OnAppOperatListener listener);

    /**
     * Uninstall APP
     * EN: 卸载应用
     * @param context context
     * @param packageName Package name
     * @param listener Uninstall result listener
     * @return uninstall result
     */
    public int uninstallApp(Context context, String packageName, OnAppOperatListener listener);


    /**
     * Set the system time
     * @param context Context
     * @param dateStr date string
     */
    public void setSystemClock(Context context, String dateStr);

    /**
     * gain PinPad
     * EN: 获取密码键盘设备控制器
     * @return PinPad Controller
     */
    public PinPad getPinPad();

    /**
     * 获取磁卡设备控制器
     * EN : Get magnetic card reader unit
     * @return CardReader
     */
    public CardReader getCardReader();

    /**
     * 获取打印设备控制器
     * EN : Gets the printing device controller
     * @return Printer
     */
    public Printer getPrinter();

    /**
     * 获取内存卡设备控制器
     * EN : Gets a memory device controller
     */
    public MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum slotType);

    /**
     * 获取 CPU卡设备控制器
     * EN : Gets a CPU device controller
     */
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType);

    /**
     * 获取 M1卡设备控制器
     * EN : Gets a M1 device controller
     */
    public M1CardHandler getM1CardHandler();

    /**
     * 获取 EMV卡设备控制器
     * EN: Gets a EMV device controller
     * @param emvLib EMV library identification
     */
    public EmvHandler getEmvHandler(String emvLib);

    /**
     * 获取条码扫描设备控制器
     * EN: Gets the barcode scanner device controller
     * @param context context
     */
    public Scanner getScanner(Context context);

    /**
     * 获取蜂鸣器设备控制器
     */
    public Beeper getBeeper();

    /**
     * 获取指示灯设备控制器
     * EN : Get the LED indicator lights device controller
     */
    public LEDDriver getLEDDriver();

    /**
     * Get serial port device control
     * EN : 获取串口设备控制
     * @param comID Serial port ID
     */
    public SerialPortDriver getSerialPortDriver(int comID);

}
