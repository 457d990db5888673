/*
 * Lists log files, each with a file name, a formatted size and a selection marker. Selection state
 * lives in a map keyed by row position that the caller passes in, and the adapter only reads it.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.LogFileData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;
import java.util.Map;

public class LogFileAdapter extends BaseAdapter {
    private Context context;
    private List<LogFileData> logs;
    /**
     * Keys are row positions; the caller's map is stored as given.
     */
    private Map<Integer, Boolean> selectedMap;//记录是否选择了某一个item

    public LogFileAdapter(Context context, List<LogFileData> logs, Map<Integer, Boolean> selectedMap) {
        this.context = context;
        this.logs = logs;
        this.selectedMap = selectedMap;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int i) {
        return logs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = null;
        if (null == view) {
            convertView = View.inflate(context, R.layout.item_upload_log_content, null);
        } else {
            convertView = view;
        }

        ImageView isSelectView = convertView.findViewById(R.id.isSelectView);
        TextView nameTextView = convertView.findViewById(R.id.nameView);
        TextView sizeTextView = convertView.findViewById(R.id.sizeView);

        // The name is the text after the last '/', so "/logs/app.log" shows app.log. A path
        // without '/' shows whole, since lastIndexOf gives -1 and substring starts at 0. A null
        // path shows a fixed placeholder.
        nameTextView.setText((logs.get(i).getFilePath() != null) ? logs.get(i).getFilePath().substring(logs.get(i).getFilePath().lastIndexOf("/") + 1, logs.get(i).getFilePath().length()) : "null File");
        sizeTextView.setText(ScreenUtil.formatFileSize(logs.get(i).getFileSize()));

        // Selection is set on every bind so recycled rows follow the map; a null map leaves every
        // row unselected.
        if (null != selectedMap && selectedMap.get(i)) {//选择状态，查看selectedMap中当前这项是否选中
            isSelectView.setSelected(true);
        } else {
            isSelectView.setSelected(false);
        }

        return convertView;
    }
}
