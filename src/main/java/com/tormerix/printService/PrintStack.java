/*
 * Singleton buffer between the rendering thread and the sender thread. Rendered buffers are
 * appended, and getPrintData hands them out again as 20-row (960-byte) chunks that may span
 * several buffers. The read position (nowIndex, nowLine) and row totals are kept beside the list.
 * add, clear and getPrintData are synchronized because both threads call them.
 */
package com.tormerix.printService;

import com.tormerix.log.LogUtil;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PrintStack extends ArrayList<PrintStackBean> {
	private static PrintStack instance = null;
	private int nowIndex = 0;
	private int nowLine = 0;
	private int totalIndex = 0;
	private int totalLine = 0;
	private int usedLine = 0;

	byte[] PrintReady = null;
	int ReadyLine = 0;
	boolean TransmitFinish = false;

	private PrintStack() {
	}

	public static PrintStack getInstance() {
		if (instance == null) {
			instance = new PrintStack();
		}
		return instance;
	}

	@Override
	public synchronized boolean add(PrintStackBean e) {
		if (e == null) {
			// The null is still stored in the list, but it only sets the end flag and adds no
			// rows.
			TransmitFinish = true;
		} else {
			totalIndex++;
			totalLine += e.getLine();
		}
		return super.add(e);
	}
	

	@Override
	public synchronized void clear() {
		super.clear();
		nowIndex = 0;
		nowLine = 0;
		totalIndex = 0;
		usedLine = 0;
		totalLine = 0;
		TransmitFinish = false;
	}

	public synchronized PrintStatusBean getPrintData() {
		if (TransmitFinish) {
			// After the end marker, full 20-row chunks go out as PRINT until 20 or fewer rows
			// remain, and those go out as FINISH: 45 rows give 20, 20, then 5.
			if ((totalLine - usedLine) <= 20) {
				ReadyLine = totalLine - usedLine;
				CopyData(ReadyLine);
				return new PrintStatusBean(PrintReady, PrintStatusBean.FINISH);
			} else {
				ReadyLine = 20;
				CopyData(ReadyLine);
				return new PrintStatusBean(PrintReady, PrintStatusBean.PRINT);
			}
		} else {
			if ((totalLine - usedLine) < 20) {
				return new PrintStatusBean(null, PrintStatusBean.PRE);
			} else {
				ReadyLine = 20;
				CopyData(ReadyLine);
				return new PrintStatusBean(PrintReady, PrintStatusBean.PRINT);
			}
		}
	}

	/**
	 * Copies line rows starting at the read position and moves to the next buffer when one runs
	 * out. With buffers of 15 and 30 rows, a 20-row request takes 15 and then 5, leaving nowLine
	 * at 5.
	 */
	private void CopyData(int line) {
		int copyindex = 0;
		int leftLine = 0;
		int needLine = 0;
		PrintReady = new byte[line * 48];
		while (copyindex < line) {
			LogUtil.i(PrintStack.class, "nowIndex " + nowIndex);
			LogUtil.i(PrintStack.class, "nowLine " + nowLine);
			PrintStackBean psb = get(nowIndex);

			leftLine = psb.getLine() - nowLine;

			// The previous call ended exactly at this buffer's end, so the read position steps to
			// the next buffer.
			if (leftLine == 0) {
				LogUtil.i(PrintStack.class, "leftLine == 0 ");
				nowIndex = nowIndex + 1;
				nowLine = 0;
				continue;
			}

			needLine = line - copyindex;

			if (leftLine >= needLine) {
				System.arraycopy(psb.getData(), nowLine * 48, PrintReady, copyindex * 48 + 0, needLine * 48);
				usedLine += needLine;
				nowLine += needLine;
				break;
			} else if (leftLine < needLine) {
				System.arraycopy(psb.getData(), nowLine * 48, PrintReady, copyindex * 48 + 0, leftLine * 48);
				usedLine += leftLine;
				copyindex += leftLine;
				if (nowIndex < totalIndex - 1) {
					nowIndex++;
				}
				nowLine = 0;
				continue;
			}

		}
	}
}
