/*
 * Runs on the given looper and applies upload and network results to a SysSettingParamsFragment,
 * reading and changing its counters, flags, chunk list and dialogs. On a "success" reply it cleans
 * up what was sent, then by uploadMode starts the next upload or reports completion. Any other
 * reply is parsed into a Model to build an error message.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;

class UploadResultHandler extends Handler{

	UploadResultHandler(SysSettingParamsFragment sysSettingParamsFragment, Looper mainLooper) {
		super(mainLooper);
		fragment = sysSettingParamsFragment;
	}
	final SysSettingParamsFragment fragment;
	@Override
	public void handleMessage(Message msg) {
		Model controlmodel = null;
		String tip;
		
		switch (msg.what) {
		// This code and the next both clear retryCount and the wait dialog; only the next also
		// shows a network-error dialog.
		case 6166:
			fragment.retryCount = 0;
			fragment.dismissWaitDialog();
			break;
		case 6167:
			fragment.retryCount = 0;
			fragment.dismissWaitDialog();
			tip = fragment.getString(R.string.net_err);
			DialogHelper.showMessageDialog(tip, 2, fragment.getActivity(),
					fragment.handler);
			break;
		// 重启APP
		case 4027:
			// Restarts only when arg1 is 18; any other arg1 is ignored.
			if (msg.arg1 == 18) {
				ScreenUtil.restartApp(fragment.getActivity());
			}
			break;

		case 6168:
			fragment.retryCount = 0;
			fragment.dismissWaitDialog();
			// A null obj only clears retryCount and the wait dialog.
			if (msg.obj != null) {
				String strResult = msg.obj.toString();
				if (!AppData.debugMode) {
					Logger.logInfo("sendBugResult", strResult);
				}
				if ("success".equals(strResult)) {
					try {
						// Mode 1 deletes the uploaded file under LogUtil2.logDir. Mode 2 advances
						// through logChunks only when the server ID matches. Otherwise the list is
						// left as is.
						if (fragment.uploadMode == 1) {
							File file = new File(LogUtil2.logDir + fragment.fileName);

							file.delete();
						} else if (fragment.uploadMode == 2
								&& (AppData.updateTag != null
										&& "smartpMobN5srver".equals(AppData.updateTag))) {

							// Example: with three chunks, the first success removes chunk 0 and
							// uploads the next as logTitle(submitIndex). After the third success
							// the list is empty, the /logback file is deleted, and control falls
							// through to the POS-log step below.
							if (fragment.logChunks != null) {
								if (fragment.logChunks.size() > 0) {
									fragment.logChunks.remove(0);
								}
								if (fragment.logChunks.size() > 0) {
									fragment.submitIndex = fragment.submitIndex + 1;
									fragment.uploadBugReport(fragment.logTitle + "(" + fragment.submitIndex + ")",
												fragment.logChunks.get(0));
								} else {
									if (!AppData.debugMode) {
										ImageFileUtil.writeLog("", "fileDelete:" + fragment.fileName);
										Logger.logInfo("submitOK", fragment.fileName);
									}
									File file = new File(
											Environment.getExternalStorageDirectory() + "/logback/" + fragment.fileName);
									file.delete();
												
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Every success path ends in a break, so only non-success replies reach the
					// dialog at the end of this case.
					if (fragment.uploadMode == 1) {
						boolean fail = fragment.uploadTradeLogs();
						
						if (!fail) {
							fragment.logFlag = true;
							DialogHelper.showMessageDialog(fragment.getString(R.string.log_upload_suc),
									1, fragment.getActivity(), fragment.handler);
						}
						break;
					} else if (fragment.uploadMode == 2) {
						// While chunks remain, the next chunk upload was already started above, so
						// handling ends here.
						if (fragment.logChunks.size() == 0) {
							fragment.showWaitDialog("提交中", true);
							
						} else {
							break;
						}
						// If uploadPosLogs returns true, the wait dialog opened above stays up.
						// False ends with a large-file or success dialog chosen by fileTooLarge.
						if (!fragment.uploadPosLogs()) {
							if (fragment.fileTooLarge) {
								fragment.dismissWaitDialog();
								DialogHelper.showMessageDialog("POS日志存在大文件需要手动上传",
										2, fragment.getActivity(),
										fragment.handler);
								
							} else {
								fragment.dismissWaitDialog();
								DialogHelper.showMessageDialog("POS交易日志上传成功",
										1, fragment.getActivity(),
										fragment.handler);

							}
							break;
						}
						
						break;
					} else {
						DialogHelper.showMessageDialog("无效操作", 1,
								fragment.getActivity(), fragment.handler);
						break;
					}
				} else {
					// A reply that is not valid JSON leaves controlmodel null and falls to the
					// raw-text messages.
					try {
						controlmodel = AppData.gson.fromJson(strResult, Model.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (null != controlmodel && controlmodel.getMsg() != null) {
						if (!fragment.logFlag || !fragment.tradeLogSent)
						{
							tip = controlmodel.getMsg();
						}else {
							tip = "收银台日志已上传成功\nPOS日志上传结果：" + controlmodel.getMsg();
						}
					} else {

						// Example: tradeLogSent true with logFlag false picks the middle text with
						// the raw reply appended; tradeLogSent false picks the generic retry
						// string.
						tip = fragment.tradeLogSent && fragment.logFlag? "收银台日志已上传成功\nPos日志上传失败，请稍后在试:" + strResult : 
							fragment.tradeLogSent ? "收银台日志上传失败，请稍后在试:" + strResult :
							fragment.getString(R.string.upload_err_try_again) + ":" + strResult;
					}

				}

				DialogHelper.showMessageDialog(tip, 2, fragment.getActivity(),
						fragment.handler);
			}

			break;
		default:
			break;

		}
	}
}
