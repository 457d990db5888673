/*
 * Queues text and bitmap items in order, then renders them on a worker thread into the shared
 * PrintStack, which the sending thread in PrintService drains.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

import com.tormerix.print.DataCollecter;

import java.util.ArrayList;
import java.util.List;

public class PrintPrepareService {
	private List<PrintDataBean> printData = null;

	public PrintPrepareService() {
		printData = new ArrayList<>();
	}

	public void addBitmap(Bitmap bitmap, PrintParams params) {
		PrintDataBean dataBean = new PrintDataBean(bitmap, params);
		printData.add(dataBean);
	}

	public void addText(String text, PrintParams params) {
		PrintDataBean dataBean = new PrintDataBean(text, params);
		printData.add(dataBean);
	}

	public void clean() {
		printData.clear();
	}

	/**
	 * Returns at once. The worker appends one PrintStackBean for each String or Bitmap item and
	 * skips any other type.
	 */
	public void doWork() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < printData.size(); i++) {
					PrintDataBean pdb = printData.get(i);
					byte[] data = null;
					if (pdb.getData() instanceof String) {
						data = DataCollecter.getTextPrintData((String) pdb.getData(), pdb.getParams());
						// The row count is bytes/48. A 100-pixel-high bitmap with linespace 10
						// yields 110 rows of 48 bytes, so its count is 110.
						PrintStack.getInstance().add(new PrintStackBean(data, data.length / 48));
					} else if (pdb.getData() instanceof Bitmap) {
						data = DataCollecter.getBmpPrintData((Bitmap) pdb.getData(), pdb.getParams());
						PrintStack.getInstance().add(new PrintStackBean(data, data.length / 48));
					}
				}
				// a null entry marks the end of the queued data
				PrintStack.getInstance().add(null);
			}
		}).start();
	}
}
