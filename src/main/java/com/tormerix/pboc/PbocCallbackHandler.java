/*
 * Forwards PBOC transaction events to one registered OnPBOCListener. Callers pass an event code
 * from the constants below plus up to two payload objects. notifyResult checks the code, then
 * queues a task on a single background thread. That task casts the payloads to the types the
 * matching listener method expects and calls it. The listener must be set with initCallBack first,
 * since events sent while it is null are logged and dropped. The error, card-found and
 * transaction-result events call AppUtil.TransEnd before the listener is told.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.RemoteException;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PbocCallbackHandler {
	/**
	 * Event codes run from 0 to 11 with no gaps, and notifyResult rejects any code outside that
	 * range, so a new event needs both a constant here and a wider range check.
	 */
	public static final int onError = 0;

	public static final int onFindingCard = 1;

	public static final int onStartPBOC = 2;

	public static final int onSelectApplication = 3;

	public static final int onConfirmCertInfo = 4;

	public static final int onConfirmCardInfo = 5;

	public static final int onRequestInputPIN = 6;

	public static final int onAARequestOnlineProcess = 7;

	public static final int onTransactionResult = 8;

	public static final int onRequestAmount = 9;

	public static final int onReadECBalance = 10;

	public static final int onReadCardOfflineRecord = 11;
	private static PbocCallbackHandler instence;
	
	private OnPBOCListener pboc_callback = null;

	private final ExecutorService notifyExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Creates the handler on first call; every caller then shares the same listener and the same
	 * notification thread.
	 */
	public static PbocCallbackHandler getInstence() {
		if (instence == null) {
			instence = new PbocCallbackHandler();
		}
		return instence;
	}
	
	public void initCallBack(OnPBOCListener pboc_callback){
		this.pboc_callback = pboc_callback;
	}

	public void notifyResult(int type) {
		notifyResult(type, null, null);
	}
	
	public void notifyResult(int type, Object object1) {
		notifyResult(type, object1, null);
	}
	
	public void notifyResult(final int type, final Object object1,final Object object2) {
		LogUtil.i(PbocCallbackHandler.class, "notifyResult:type = " + type);
		if (pboc_callback == null) {
			LogUtil.e(PbocCallbackHandler.class, new Exception("notifyResult 回调监听为空，报错"));
			return;
		}
		if (type > 11 || type < 0) {
			LogUtil.e(PbocCallbackHandler.class, new Exception("notifyResult type错误，报错"));
			return;
		}

		// Notifications run in order on one background thread, so the caller never waits on the
		// listener, and notifications reach it in the order they were sent.
		notifyExecutor.execute(new Runnable() {
			public void run() {
				try {
					// object1 and object2 must match the casts of the chosen case, e.g.
					// onFindingCard takes an Integer card type and an Intent; a mismatch throws
					// ClassCastException, which the RemoteException catch does not handle.
					switch (type) {
					case onAARequestOnlineProcess:
						pboc_callback.onAARequestOnlineProcess((Intent) object1);
						break;
					case onConfirmCardInfo:
						pboc_callback.onConfirmCardInfo((Intent) object1);
						break;
					case onConfirmCertInfo:
						pboc_callback.onConfirmCertInfo((String) object1,(String)object2);
						break;
					case onError:
						AppUtil.TransEnd(); // 结束 ，退出
						pboc_callback.onError((Intent) object1);
						break;
					case onFindingCard:
						AppUtil.TransEnd(); // 结束 ，退出
						pboc_callback.onFindingCard((Integer)object1,(Intent)object2);
						break;
					case onReadCardOfflineRecord:
						pboc_callback.onReadCardOfflineRecord((Intent) object1);
						break;
					case onReadECBalance:
						pboc_callback.onReadECBalance((Intent) object1);
						break;
					case onRequestAmount:
						pboc_callback.onRequestAmount();
						break;
					case onRequestInputPIN:
						pboc_callback.onRequestInputPIN((Boolean)object1,(Integer)object2);
						break;
					case onSelectApplication:
						pboc_callback.onSelectApplication((List<String>)object1);
						break;
					case onStartPBOC:
						pboc_callback.onStartPBOC();
						break;
					case onTransactionResult:
						AppUtil.TransEnd(); // 结束 ，退出
						pboc_callback.onTransactionResult((Integer)object1, (Intent)object2);
						break;
						default:
							break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
