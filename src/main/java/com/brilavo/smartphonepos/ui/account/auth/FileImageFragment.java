/*
 * Image picker grid that lists one folder's images, lets the user check up to maxSelect of them,
 * and can open the camera or a folder chooser. onViewCreated runs initViews, which binds views,
 * configures the title bar and creates the loading dialog, then readIntentArgs, which reads limits
 * from the host intent, restores cached thumbnail paths, starts FolderScanTask on a new thread and
 * shows the loading dialog. loadFolder fills imageItems and the grid for one folder. The click,
 * scroll and reload helpers in this package read the package-private fields directly, and
 * selection state is keyed by full file path.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.ImageGridAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.dialog.ChooseImageFileDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.CacheImgData;
import com.brilavo.smartphonepos.model.ImageFloder;
import com.brilavo.smartphonepos.model.ImageFloderData;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FileImageFragment extends BaseFragment implements View.OnClickListener{

    // 支持的文件类型
    // 预览类型
    public static final String[] IMAGE_SUFFIXES = new String[]{".jpg",".jpeg",".png",".bmp"};
    public static final String[] VIDEO_SUFFIXES = new String[]{".avi",".flv",".mkv", ".mp4",".3gp",".mov",".mpg",
            ".mpeg", ".ts", ".tp", ".rm", ".wmv"};

    private LoadingDialog2 loadingDialog;
    private FrameLayout imageLayout;

    /**
     * Size of the restored thumbnail cache at load time.
     */
    int cacheCount;

    TextView countView;
    TextView directoryView;
    // UI控件
    GridView gridView;
    private TextView readView;
    // 文件夹列表
    HashSet<String> seenPaths = new HashSet<String>();
    List<ImageFloder> floders = new ArrayList<ImageFloder>();
    List<String> selectedPaths;
    /**
     * Maps a full image path to its thumbnail path; replaced by the stored cache when one is read.
     */
    HashMap<String, String> thumbnailCache = new HashMap<String, String>();
    /**
     * Comes from the intent's "num" extra; 0 when the extra is absent.
     */
    int maxSelect = 0;
    /**
     * Maps a full path to its checked flag. It outlives folder switches because loadFolder only
     * adds missing keys, so checks made in one folder remain when returning to it.
     */
    Map<String, Boolean> checkedMap;
    List<ImageFloderData> imageItems;
    private List<Uri> uriList;
    ImageGridAdapter imageAdapter;
    Activity activity;
    private Map<String, Integer> positionMap;

    private final int TYPE_IMAGE = 1;
    private final int TYPE_VIDEO = 2;

    private String[] extensions;

    int floderIndex;

    Handler handler = new FileImageLoadHandler(this);
    private String capturePath;
    private final int REQUEST_CAPTURE = 1002;

    /**
     * 进度条
     */
    private void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (message != null) {
                loadingDialog.setMessage(message);
            }
        }
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void initViews(View v) {
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        titleInterface.setBackVisible(true);
        titleInterface.setLeftVisible(false);
        activity = getActivity();
        gridView = (GridView)v.findViewById(R.id.mGridView);
        directoryView = (TextView)v.findViewById(R.id.directTxtView);
        countView = (TextView)v.findViewById(R.id.numTxtView);
        readView = (TextView)v.findViewById(R.id.readTxtView);
        imageLayout = (FrameLayout)v.findViewById(R.id.imgLayout);

        uriList = new ArrayList<>();

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);
        directoryView.setOnClickListener(this);
        readView.setOnClickListener(this);
        readView.setVisibility(View.GONE);

        loadingDialog = new LoadingDialog2(activity, R.style.dialogstyle2);
    }

    private void scanImages() {
        // Without mounted external storage a toast is shown and no scan starts.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new FolderScanTask(this)).start();
    }

    private void readIntentArgs(){
        Intent intent = getActivity().getIntent();
        intent.getIntExtra("fileType", 0);
        maxSelect = intent.getIntExtra("num", 0);
        initialPosition = intent.getIntExtra("position", 0);
        // The cache is stored as JSON in SecurePrefs; if it parses to nothing, the empty map from
        // the field initializer stays.
        String resultStr = new SecurePrefs(activity, "sharedpreferencesName").getString("cahceImgItem", "");
        CacheImgData cacheImgData = AppData.gson.fromJson(resultStr, CacheImgData.class);
        if (cacheImgData != null) {
            thumbnailCache = cacheImgData.getCache();
        }
        cacheCount = thumbnailCache.size();
        // -1 means no folder has been chosen yet; this index is passed to the folder chooser
        // dialog.
        floderIndex = -1;
        scanImages();
        extensions = IMAGE_SUFFIXES;
        showLoading("加载中");
        imageLayout.setVisibility(View.VISIBLE);
        checkedMap = new HashMap<>();
        selectedPaths = new ArrayList<>();
        setupConfirmButton();
        positionMap = new HashMap<>();
        // Default result, so leaving the picker without another result being set reports cancel to
        // the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    private void setupConfirmButton(){
        titleInterface.setRightButton("完成", new FileImageConfirmListener(this));
    }


    @Override
    public void refreshData() {
        titleInterface.setTitle(getString(R.string.album));
    }

    int initialPosition;

    /**
     * Rebuilds the grid for one folder; imageItems must already be assigned, since it is cleared
     * here, not created.
     */
    public void loadFolder(ImageFloder floders) {
        // 清空集合
        imageItems.clear();

        currentDir = new File(floders.getDir());
        String[] fileStrs = currentDir.list(new ImageFileFilter());

        // Walks the names backwards, so items appear in reverse of the order File.list returned
        // them.
        for (int i = fileStrs.length - 1; i >= 0 ; i--) {
            ImageFloderData data = new ImageFloderData();
            data.setBigPath(fileStrs[i]);
            // A cached thumbnail is used only when its stored path is non-empty.
            if(thumbnailCache.get(currentDir.getAbsolutePath()  + "/" + fileStrs[i]) != null && thumbnailCache.get(currentDir.getAbsolutePath()  + "/" + fileStrs[i]).length() > 0){
                data.setThumnailPath(thumbnailCache.get(currentDir.getAbsolutePath()  + "/" + fileStrs[i]));
            }
            imageItems.add(data);
            // Existing flags are kept, so checks survive switching folders.
            if(checkedMap.get(currentDir.getAbsolutePath() +"/"+ fileStrs[i]) == null){
                checkedMap.put(currentDir.getAbsolutePath() +"/"+ fileStrs[i], false);
            }
        }

        // The count shown is the folder object's count, not the number of names listed.
        countView.setText(floders.getCount()+"张");
        // Keeps the last path segment, e.g. "/a/b/Photos" gives "/Photos" from lastIndexOf, then
        // "Photos" once the slash is removed.
        String str = currentDir.getAbsolutePath().substring(currentDir.getAbsolutePath().lastIndexOf("/")).replace("/", "");
        directoryView.setText(str);

        // A new adapter each time, sharing checkedMap so the grid shows the same checks the click
        // listener writes.
        imageAdapter = new ImageGridAdapter(activity, imageItems, floders.getDir(),checkedMap);
        for (ImageFloderData data : floders.getList()) {

        }
        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(this);

    Handler delayHandler = new Handler();
    private AbsListView.OnScrollListener scrollListener = new FileScrollListener(this);

    Runnable reloadRunnable = new ImageReloadRunnable(this);



    /**
     * A host that is not a TitleInterface logs the error and finishes the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            titleInterface = (TitleInterface) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().finish();
        }
        super.onAttach(activity);
    }


    // 当前文件夹

    File currentDir;
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.leftButton:
                getActivity().finish();
                break;
            case R.id.rightButton:
                // The capture path is computed once and reused for every later capture.
                if(capturePath == null){
                    capturePath = ScreenUtil.getFilePath(activity, "sampleImg"+".jpg");
                }
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full picture to capturePath; the result returns to
                        // the host activity under REQUEST_CAPTURE.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                        activity.startActivityForResult(intent, REQUEST_CAPTURE);
                break;
            case R.id.directTxtView:
                // Opens the folder chooser with the current folder index, the scanned folders and
                // handler.
                new ChooseImageFileDialog(activity, R.style.dialogstyle2,floderIndex, floders,handler).show();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout params are not applied.
        return inflater.inflate(R.layout.file_choose_img_video, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must come first: it sets activity and loadingDialog, which readIntentArgs
        // uses.
        initViews(view);
        readIntentArgs();
        super.onViewCreated(view, savedInstanceState);
    }

    int imgResId;


}
