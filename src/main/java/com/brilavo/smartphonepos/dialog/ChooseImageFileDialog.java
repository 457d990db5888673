/*
 * Lists image folders in a full-screen dialog built on the plain Dialog class instead of
 * BaseDialog. onCreate binds the stored folder list and display mode to an ImageFolderAdapter. A
 * tap on a row goes to ChooseImageItemClickListener, which reports the position through the
 * handler and closes the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ListView;

import com.brilavo.smartphonepos.adapter.ImageFolderAdapter;
import com.brilavo.smartphonepos.model.ImageFloder;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class ChooseImageFileDialog extends Dialog {

    Handler handler;
    private ListView listView;
    private ImageFolderAdapter adapter;
    private List<ImageFloder> imageFolders;
    /**
     * Only used as the third argument to ImageFolderAdapter.
     */
    private int displayMode;

    public ChooseImageFileDialog(Context context, int theme, int mode, List<ImageFloder> list, Handler handler) {
        super(context, theme);
        this.imageFolders = list;
        this.displayMode = mode;
        this.handler = handler;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_img_file_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window attributes are set right after setContentView so the dialog fills the whole
        // screen.
        getWindow().setAttributes(lp);

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new ImageFolderAdapter(getContext(), imageFolders, this.displayMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChooseImageItemClickListener(this));

    }
}
