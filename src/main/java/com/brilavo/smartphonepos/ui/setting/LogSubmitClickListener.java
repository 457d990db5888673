/*
 * Collects the log files ticked in the upload-log fragment, totals their size, and either starts
 * the upload or first asks for confirmation. Selection is read from the fragment's selectedMap by
 * list index, and paths come from logFiles. The chosen File objects are left in pendingFiles for
 * the upload step. The summary text goes into the fragment's logName, and the dialog reports back
 * through the fragment's handler.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.LogFileData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class LogSubmitClickListener implements View.OnClickListener {
    final UploadLogFragment fragment;

    LogSubmitClickListener(UploadLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The list is reused between clicks and cleared first, so files from an earlier submit are
        // not sent again.
        if (fragment.pendingFiles == null) {
            fragment.pendingFiles = new ArrayList();
        } else {
            fragment.pendingFiles.clear();
        }
        int i = 0;
        for (int j = fragment.logFiles.size(); i < j; i++) {
            // With no selection map nothing is added, which leads to the choose-a-log toast below.
            if (fragment.selectedMap == null || !((Boolean) fragment.selectedMap.get(i)).booleanValue())
                continue;
            fragment.pendingFiles.add(new File(((LogFileData) fragment.logFiles.get(i)).getFilePath()));
        }

        if (fragment.pendingFiles.size() > 0) {
            StringBuffer stringbuffer = new StringBuffer();
            long l = 0L;
            stringbuffer.append(String.format(fragment.getString(R.string.submit_log_num), new Object[]{
                    Integer.valueOf(fragment.pendingFiles.size())
            }));
            File file;
            // The loop's update step adds each file's length in bytes after the body reads the
            // next file, so the sum covers every pending file.
            for (Iterator iterator = fragment.pendingFiles.iterator(); iterator.hasNext(); l += file.length())
                file = (File) iterator.next();

            stringbuffer.append(String.format(fragment.getString(R.string.submit_log_size), new Object[]{
                    ScreenUtil.formatFileSize(l)
            }));
            fragment.logName = stringbuffer.toString();
            // logName already holds the built text, so the buffer can be emptied.
            stringbuffer.delete(0, stringbuffer.length());
            MessageDialog messagedialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.handler);
            messagedialog.setSelectedIndex(4097);
            // 0xa00000 is 10,485,760 bytes. For example, 6 MB plus 5 MB selected exceeds it and
            // shows the confirm dialog with index 4096, while 3 MB goes straight to
            // uploadNextFile.
            if (l > 0xa00000L) {
                messagedialog.setSureText(fragment.getString(R.string.sure_submit));
                messagedialog.setCancelButtonText(fragment.getString(R.string.cancel));
                messagedialog.setSelectedIndex(4096);
                messagedialog.setContentSpan(fragment.logName, null, true);
                messagedialog.show();
            } else {
                fragment.uploadNextFile();
            }
        } else {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.please_choose_submit_log));
        }
    }
}
