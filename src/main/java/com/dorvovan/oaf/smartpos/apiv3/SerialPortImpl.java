/*
 * Drives one numbered serial port through Ddi calls behind the SerialPortDriver interface. connect
 * checks each setting against a fixed list, builds a StrComAttr and opens the port; only a
 * successful open sets the connected flag. recv, send and disconnect return -4004 while that flag
 * is false. Across methods, -2 means bad arguments, -1 a caught exception and -4017 an unsupported
 * setting.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

/**
 * 串口接口实现类
 * 
 */
class SerialPortImpl implements SerialPortDriver {
	private final String portName = "SerialPortService";

	/**
	 * Set only by a successful open and cleared only by a successful close.
	 */
	private boolean connected = false; // 设备打开状态

	/**
	 * Port number passed to every Ddi call made by this object.
	 */
	int portNo = 0;        //打开的串口号

	SerialPortImpl(int no) {
		portNo = no;
	}

	@Override
	public void clrBuffer() {
		try {
			// Exceptions are printed and swallowed, so the caller gets no sign of failure.
			Ddi.ddi_com_clear(portNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int connect(SerialCfgEntity serialCfgEntity) {
		try {
			if (serialCfgEntity == null) {
				return -2;
			}

			StrComAttr comCfg = new StrComAttr();

			// 定义波特率
			int baud = serialCfgEntity.getBaudRate();
			// Any baud rate not in this list, for example 250000, returns -4017 before the port is
			// touched.
			if (baud == 110 || baud == 300 || baud == 600 || baud == 1200 || baud == 2400 || baud == 4800 || baud == 9600
					|| baud == 14400 || baud == 56000 || baud == 19200 || baud == 38400 || baud == 57600
					|| baud == 115200 || baud == 230400) {
				comCfg.setBaud(baud);
			} else {
				return -4017;
			}

			// Only lowercase 'n', 'o' and 'e' are accepted, mapped to 0, 1 and 2; uppercase 'N'
			// returns -4017.
			switch (serialCfgEntity.getParity()) {
				case 'n': {
					// 无校验
					comCfg.setParity(0);
					break;
				}
				case 'o': {
					// 奇校验
					comCfg.setParity(1);
					break;
				}
				case 'e': {
					// 偶校验
					comCfg.setParity(2);
					break;
				}
				default: {
					return -4017;
				}
			}

			// 定义数据位
			int databits = serialCfgEntity.getDataBits();
			if (databits == 5 || databits == 6 || databits == 7 || databits == 8) {
				comCfg.setDatabits(databits);
			} else {
				return -4017;
			}

			// 定义停止位
			int stopbits = serialCfgEntity.getStopBits();
			if (stopbits == 1 || stopbits == 2) {
				comCfg.setStopbits(stopbits);
			} else {
				return -4017;
			}

			LogUtils.debug("baud {},parity {},databits {},stopbits {}", comCfg.getBaud(), comCfg.getParity(),
					comCfg.getDatabits(), comCfg.getStopbits());

			// 使用Ddi.ddi_com_open()初始化串口，并设置波特率等参数
			int ret = Ddi.ddi_com_open(this.portNo, comCfg);
			LogUtils.debug("ddi_com_open portNo {},{}", this.portNo, ret);
			if (ret == 0) {
				connected = true;
				return 0;
			} else {
				return -4001;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int disconnect() {
		if (!connected) {
			// 串口未开
			return -4004;
		}

		// 使用Ddi.ddi_com_close()关闭串口
		if (Ddi.ddi_com_close(this.portNo) == 0) {
			connected = false;
			return 0;
		} else {
			return -4005;
		}
	}

	@Override
	public int recv(byte[] data, int length, long timeoutMilliseconds) {
		try {
			// length must be positive and no larger than data; a negative timeout is rejected.
			if (data == null || data.length <= 0 || length <= 0 || timeoutMilliseconds < 0 || data.length < length) {
				return -2;
			}
			if (!connected) {
				return -4004;
			}
			long startTime = System.currentTimeMillis();
			// Reading into a buffer of exactly length bytes caps the read at length, and the bytes
			// are copied to the start of data.
			byte[] readData = new byte[length];
			int readLen;
			// A timeout of 0 waits without limit. Every attempt sleeps 50 ms first, and an
			// interrupt restores the thread's interrupt flag and ends the wait with -1.
			while (timeoutMilliseconds == 0 || (System.currentTimeMillis() <= (startTime + timeoutMilliseconds))) {
				try {
					// 延时50毫秒
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return -1;
				}
				// 从串口读取数据
				readLen = Ddi.ddi_com_read(this.portNo, readData, readData.length);
				LogUtils.debug("ddi_com_read {}", readLen);
				// -1 from the read means no data yet and is retried. Any count of zero or more,
				// including zero, returns at once; other negatives give -4999. With a 200 ms
				// timeout there are roughly four attempts before -4015.
				if (readLen == -1) {
					continue;
				} else if (readLen >= 0) {
					System.arraycopy(readData, 0, data, 0, readLen);
					return readLen;
				} else {
					return -4999;
				}
			}
			return -4015;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int send(byte[] data, int length) {
		try {
			if (data == null || data.length <= 0 || data.length < length) {
				return -2;
			}
			if (!connected) {
				return -4004;
			}

			byte[] s = data;
			// When data is longer than length only the first length bytes are sent; when they are
			// equal, data is passed as it is.
			if (data.length > length) {
				s = new byte[length];
				System.arraycopy(data, 0, s, 0, length);
			}
			LogUtils.debug("send data {}", ByteUtils.byteArray2HexString(s));
			int ret = Ddi.ddi_com_write(this.portNo, s, length);
			LogUtils.debug("ddi_com_write {}", ret);
			// Any positive write count returns 0, and zero or a negative count returns -4002.
			if (ret <= 0) {
				return -4002;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
