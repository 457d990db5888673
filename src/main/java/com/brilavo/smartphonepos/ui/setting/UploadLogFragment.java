/*
 * Lists log files from the directories in the "path" argument and lets the user tick them for the
 * last 7 days, the last 30 days, or all. The chosen files are uploaded one at a time to the
 * server's Bugreport endpoint. onViewCreated binds the views, then loadArguments parses the
 * directories and loadLogFiles builds a sorted list with a position-keyed selection map. A 4027
 * message with arg1 4096 starts uploadNextFile, which splits the next usable file into chunks and
 * sends the first. Each success reply sends the next chunk; after a file's last chunk, the file is
 * deleted and the next one starts.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.LogFileAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.LogFileData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.DialogHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 日志上传Fragment
 * 
 *
 */
public class UploadLogFragment extends BaseFragment implements View.OnClickListener {

	private LoadingDialog2 loadingDialog;
	private NetDownloadNotifier requestCallback;
	LogFileAdapter logAdapter;
	List<LogFileData> logFiles;
	/**
	 * Cached title prefix built from the merchant name, terminal number, or device id; it is built
	 * on first use and cleared in onDestroy.
	 */
	private StringBuffer filePrefix = null;
	/**
	 * Upload queue read by uploadNextFile; a file leaves it only after its last chunk is accepted.
	 */
	List<File> pendingFiles;
	/**
	 * Title base for the current file (prefix + "_" + file name); each request appends "(n)" with
	 * the chunk index.
	 */
	private String fileTag = "";
	// 发送日志
	String logName;
	/**
	 * Remaining chunks of the current file; index 0 is the one in flight and is removed on a
	 * success reply.
	 */
	private List<String> pendingChunks;
	/**
	 * Path used to find the finished file in pendingFiles and delete it.
	 */
	private String currentFilePath;
	private int sendIndex;
	private int retryCount;
	/**
	 * Upper limit for one chunk, counted in bytes from String.getBytes in the default charset,
	 * before any Base64 or URL encoding.
	 */
	private final long maxChunkSize = 65000;
	/**
	 * Set when a queued file over 10 MB is skipped; it switches the final dialog text.
	 */
	private boolean hasOversizedFile;
	/**
	 * Directories scanned for logs, each normalised to end in "/".
	 */
	private String[] logDirs;
	private ListView listView;
	/**
	 * Selection state keyed by position in the sorted logFiles, so it must be rebuilt whenever the
	 * list is rebuilt.
	 */
	Map<Integer, Boolean> selectedMap;
	private TextView nearWeekButton,nearMonthButton,allFileButton;
	private View contentLayout,tipView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload_log, container, false);
	}

	/**
	 * Must run before loadArguments, because loadLogFiles toggles contentLayout and tipView and
	 * sets the adapter on listView.
	 */
	private void initViews(View view){
		listView = (ListView) view.findViewById(R.id.mListView);
		nearWeekButton = (TextView)view.findViewById(R.id.nearWeekButton);
		nearMonthButton = (TextView)view.findViewById(R.id.nearMonthButton);
		allFileButton = (TextView)view.findViewById(R.id.allFileButton);
		contentLayout = view.findViewById(R.id.contentLayout);
		tipView = view.findViewById(R.id.tipTextView);

		nearWeekButton.setOnClickListener(this);
		nearMonthButton.setOnClickListener(this);
		allFileButton.setOnClickListener(this);

		titleInterface.setLeftVisible(true);
		titleInterface.setRightButton(getString(R.string.submit_pic), new LogSubmitClickListener(this));
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new UploadLogCancelListener(this));
	}

	/**
	 * Rescans each directory, keeping only regular files, and gives each file a creation time in
	 * seconds. If none are found, it shows the tip and returns without touching the selection map
	 * or adapter.
	 */
	private void loadLogFiles(){
        //待提交的日志文件数组
        if(logFiles==null){
            logFiles=new ArrayList<>();
        }else{
            logFiles.clear();
        }
        for(String dir:logDirs){
            File dataPath = new File(dir);
            if (!dataPath.exists()) {
				continue;
			}
            File[] files = new File(dir).listFiles();
            if(files==null||files.length==0){
                continue;
            }
            for(File file:files ){
                if (!file.isFile()) {
					continue;
				}
                LogFileData fileData=new LogFileData();
                fileData.setFilePath(file.toString());
                fileData.setFileSize(file.length());
                //日志创建时间，单位秒
                long createdTime=0L;
                //今天的日志
                if(fileData.getFilePath().contains("today")){
                    // Paths containing "today" count as created now.
                    createdTime= AppData.getInstance().getCurrentTime();
                } else {
					//从文件名提取时间
					Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
					// The first yyyy-MM-dd match anywhere in the path sets the time; without a
					// match, the modification time is used, converted from milliseconds to
					// seconds.
					Matcher m = p.matcher(fileData.getFilePath());
					if (m.find()) {
						createdTime = ScreenUtil.toSeconds(m.group(), "yyyy-MM-dd");
					} else {
                        createdTime = file.lastModified()/1000;
					}
				}
                fileData.setCreateTime(createdTime);
                logFiles.add(fileData);
            }
        }
        //日志文件
        if(logFiles.size()>0){
            contentLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }else{
            contentLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            return;
        }
        //根据日志时间排序
        Collections.sort(logFiles, new LogFileTimeComparator(this));
        // Selections are reset to false after sorting because the keys are positions. The adapter
        // is built once and afterwards only notified, since it holds these same list and map
        // objects.
        if(selectedMap==null){
            selectedMap=new HashMap<Integer, Boolean>();
        }else{
            selectedMap.clear();
        }
        //初始化选择文件的状态
        for(int i=0;i<logFiles.size();i++){
            selectedMap.put(i,false);
        }
        if(logAdapter==null){
            logAdapter=new LogFileAdapter(getActivity(),logFiles,selectedMap);
            listView.setAdapter(logAdapter);
        }else{
            logAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * The "path" argument holds directories joined by "<br>". A missing bundle or key throws
	 * inside the try, which leaves logDirs null and closes the activity.
	 */
	private void loadArguments(){
		try{
			logDirs=getArguments().getString("path").split("<br>");
			for(int i=0;i<logDirs.length;i++){
				// For example, "logs" becomes "logs/".
				if(!logDirs[i].endsWith("/")){
					logDirs[i]=logDirs[i]+"/";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(logDirs==null){
			getActivity().finish();
			return;
		}
		//重新加载文件
		loadLogFiles();
		//列表点击事件，选择文件
		listView.setOnItemClickListener(new LogItemClickListener(this));
	}

	/**
	 * Selects every "today" file plus files whose path contains one of dayCount date strings
	 * counted back from today; dayCount 7 gives offsets 0 to -6. Matching is a plain substring
	 * test against the strings ScreenUtil.addDays returns.
	 */
	private void selectRecentLogs(int dayCount) {
        //文件名：交易日志+日期
        String toDate= ScreenUtil.formatDate(AppData.getInstance().getCurrentTime()*1000);
        //选择的文件日期
        List<String> selectedDate=new ArrayList<String>();
        for(int i=0;i<dayCount;i++){
            String pDate=ScreenUtil.addDays(toDate, i*(-1));
            selectedDate.add(pDate);
        }

        // Earlier choices are cleared first, so switching from 30 days to 7 days drops the older
        // files.
        resetSelection();
        //选择最近文件
        if(logFiles.size()>0){
            boolean selected;
            LogFileData fileData;
            for(int i=0;i<logFiles.size();i++){
                selected=false;
                fileData=logFiles.get(i);
                //今日日志
                if(fileData.getFilePath().contains("today")){
                    selected=true;
                }else{
                    for(String pDate: selectedDate) {
                        if (fileData.getFilePath().contains(pDate)) {
                            selected = true;
                        }
                    }
                }
                if(selected){
                    selectedMap.put(i,true);
                }
            }
        }
        logAdapter.notifyDataSetChanged();
        selectedDate.clear();
	}

	/**
	 * Leaves exactly one false entry per list position.
	 */
	private void resetSelection(){
		//清除原来的选择
		selectedMap.clear();
		//初始化
		if(logFiles.size()>0){
			for(int i=0;i<logFiles.size();i++){
				selectedMap.put(i,false);
			}
		}
	}

	private void uploadLog(String title, String content) {
		if (requestCallback == null) {
			requestCallback = new NetDownloadNotifier(getActivity(),
					"setSelfParams", handler);

		}
		try {
			/**
			 * Bugreport上传错误日志 参数：title:标题 content:内容
			 * 
			 */

			List<NameValuePair> nvps = ParamListFactory.create();
			// Base64 is applied before URL encoding, so the server receives URL-encoded Base64
			// text.
			if (AppData.base64EncodeLog) {
				content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
			}

			nvps.add(new BasicNameValuePair("title", URLEncoder
					.encode(title)));
			nvps.add(new BasicNameValuePair("version", "android"+ScreenUtil.getVersionName(getActivity())));
			nvps.add(new BasicNameValuePair("remark", URLEncoder
					.encode("\u4ea4\u6613\u65e5\u5fd7")));
			nvps.add(new BasicNameValuePair("content", URLEncoder
					.encode(content)));
			if(!AppData.isRelease){
				Logger.logInfo("url",AppData.serverUrl.substring(0,AppData.serverUrl.lastIndexOf("/"))+"/Bugreport");
			}
			HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(
					nvps);

			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl.substring(0,AppData.serverUrl.lastIndexOf("/"))
							+ "/Bugreport?",
					0,
					requestCallback,
					requestFactory
					);

		} catch (Exception e) {
			// A failure while building or submitting closes the progress dialog and reports a
			// network error; the chunk remains at index 0 of pendingChunks.
			dismissProgress();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog before applying cancelability and message; a null message keeps the text
	 * that was set last.
	 */
	private void showProgress(String message, boolean cancel) {
		if (loadingDialog != null) {
			loadingDialog.show();
			loadingDialog.setCancelable(cancel);
			if (message != null) {
				loadingDialog.setMessage(message);
			}
		}
	}

	private void dismissProgress() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private int sendState;

	/**
	 * 6168 carries the server reply in msg.obj, 6167 and 6166 end the attempt, and 4027 with arg1
	 * 4096 starts the queue. The first three each reset sendState and close the progress dialog.
	 */
	@Override
	protected void processMessage(Message msg) {

		String error_content = null;
		switch (msg.what) {
			case 6168:
				sendState = 0;
				dismissProgress();
				Object info = msg.obj;
				if (info != null) {
					String resultJson = info.toString();
					if (!AppData.isRelease) {
						Logger.logInfo("sendBugResult", resultJson);
					}
					// Only the exact text "success" counts as accepted.
					if ("success".equals(resultJson)) {
						//提交成功
						//如果有超过大小限制的文件，不能上传
						//删除上传成功的内容
						try {
							// Drops the acknowledged chunk and, if more remain, sends the next
							// with an incremented index: after "(0)" and "(1)" comes "(2)". When
							// none remain, the finished file is removed from pendingFiles by path
							// and deleted.
							if(pendingChunks!=null){
								if(pendingChunks.size()>0){
									pendingChunks.remove(0);
								}
								if(pendingChunks.size()<=0){
									if(!AppData.isRelease){
										ImageFileUtil.writeLog("","fileDelete:"+currentFilePath);
										Logger.logInfo("submitOK", currentFilePath);
									}

									File currentFile=new File(currentFilePath);
									for(int i=0;i<pendingFiles.size();i++){
										if(currentFile.toString().equals(pendingFiles.get(i).toString())){
											pendingFiles.remove(i);
											break;
										}
									}

									currentFile.delete();
								}else{
									showProgress("提交中", true);
									sendIndex++;
									uploadLog(fileTag
											+ "(" + sendIndex + ")", pendingChunks.get(0));
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						//删除文件后继续提交
						if(pendingChunks.size()==0){
							showProgress("提交中", true);
							//上传其他文件
							if(!uploadNextFile()){
								dismissProgress();
								String message="日志上传成功";
								if(hasOversizedFile){
									message="日志存在大文件，请联系管理员取日志";
								}
								DialogHelper.showMessageDialog(message, 1,getActivity(),handler);
								//重新加载文件
								loadLogFiles();
							}
						}
					} else {
						// 服务器没有正常返回的情况
						Model model = null;
						// Any other reply is parsed as Model JSON for its message, and unparsable
						// text falls back to a generic message plus the raw reply. The upload
						// stops here with the current chunk still queued.
						try{
							model = AppData.gson
									.fromJson(resultJson, Model.class);
						}catch(JsonSyntaxException e){
							e.printStackTrace();
						}

						if (model != null && model.getMsg() != null) {
							error_content = model.getMsg();
						} else {
							error_content = "交易日志上传失败，请稍后在试:\n"
									+ resultJson;
						}
						// 显示错误信息
						DialogHelper.showMessageDialog(error_content, 2,getActivity(),handler);
					}
				}
				break;
			case 6167:
				// 连接错误
				sendState = 0;
				dismissProgress();
				DialogHelper.showMessageDialog(getString(R.string.net_err), 2,getActivity(),handler);
				break;
			case 6166:
				// 无连接的错误
				sendState = 0;
				dismissProgress();
				break;

			case 4027:
				// An empty queue shows a generic error toast instead of uploading.
				if (msg.arg1 == 4096) {
					//开始上传
					if (pendingFiles.size() > 0) {
						uploadNextFile();
					} else {
						ToastUtil.show(getActivity(), getString(R.string.error));
					}

				}
				break;

			default:
				break;
		}

	}

	/**
	 * Starts the first file in pendingFiles that exists, is non-empty and is at most 10 MB, and
	 * returns true once its first chunk is submitted. Missing, empty and oversized files are
	 * skipped but stay in the queue, so each call checks them again. Returns false when no file
	 * yields a chunk.
	 */
	final boolean uploadNextFile() {
		if (pendingFiles != null && pendingFiles.size() > 0) {

			for (File file : pendingFiles) {
				if (!file.exists()) {
					continue;
				}
				//最大大小
				long maxSize=1024 * 1024 * 10;
				boolean isOversize = file.length() > maxSize;

				//文件为空的忽略
				if (file.length() == 0) {
					continue;
				}

				//打上大文件标识
				if (isOversize) {
					hasOversizedFile=true;
					continue;
				}
				showProgress(getString(R.string.waitting),true);
				currentFilePath=file.toString();
				// 文件内容
				try{
					StringBuffer str = new StringBuffer("");
					String readline;
					pendingChunks = new ArrayList<String>();
					InputStreamReader is = new InputStreamReader(new FileInputStream(file));
					char buf[] = new char[8192];
					int len=0;
					int i=0;
					// Reads 8192-char blocks and closes a chunk before a block that would push it
					// past maxChunkSize. With ASCII text, seven blocks make 57344 bytes and an
					// eighth would make 65536 > 65000, so the first chunk holds seven blocks.
					while ((i=is.read(buf)) != -1) {
						readline = new String(buf, 0, i);
						int readBytes = readline.getBytes().length;
						//已读取超过限制
						if(str.length()>0 && (len+readBytes)>maxChunkSize){
							pendingChunks.add(str.toString());
							str.delete(0,str.length());
							len=0;
						}
						len+=readBytes;
						str.append(readline);
					}
					//剩余的日志，发送
					if(str.length()>0){
						pendingChunks.add(str.toString());
					}

					is.close();
					str=null;

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The prefix is built once: the merchant name cut to 30 chars, followed by the
				// terminal number, with the device id used only when both are absent.
				if (filePrefix == null) {
					filePrefix = new StringBuffer();
					String mctName = PrefsStore.getString(getActivity(),"mct_name", null);

					String tmlNo = PrefsStore.getString(getActivity(),"tml_no", null);
					new SecurePrefs(getActivity(), "sharedpreferencesName");

					if (mctName != null) {
						if (mctName.length() > 30) {
							filePrefix.append(mctName.substring(0, 30));
						} else {
							filePrefix.append(mctName);
						}
					}
					if (tmlNo != null) {
						filePrefix.append(tmlNo);
					}
					if(filePrefix.length()==0){
						filePrefix.append(AppData.deviceId);
					}
				}
				// For example, prefix "Shop01" and file "log.txt" give "Shop01_log.txt", so the
				// first title is "Shop01_log.txt(0)".
				fileTag=filePrefix.toString()+"_"+file.getName();
				//提交标签和进度
				sendIndex=0;
				// If reading produced no chunk, for example after a read error, the loop moves on
				// to the next file.
				if(pendingChunks.size()>0){
					uploadLog(fileTag.toString()
							+ "(" + sendIndex + ")", pendingChunks.get(0));
					return true;
				}
			}
		}
		return false;
	}

	private final int readBufferSize = 1024*4;

	@Override
	protected void initView(View view) { }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /**
     * A range button acts only while unselected, then becomes selected and deselects the other
     * two; clicking the selected one changes nothing. "All" sets every position true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nearWeekButton:
                if(!view.isSelected()){
                    selectRecentLogs(7);
                    nearMonthButton.setSelected(false);
                    allFileButton.setSelected(false);
                }else{
                    return;
                }
                break;
            case R.id.nearMonthButton:
                if(!view.isSelected()){
                    selectRecentLogs(30);
                    nearWeekButton.setSelected(false);
                    allFileButton.setSelected(false);
                }else{
                    return;
                }
                break;
            case R.id.allFileButton:
                if(!view.isSelected()){
                    if(logFiles.size()>0){
                        for (int i=0;i<logFiles.size();i++) {
                            selectedMap.put(i,true);
                        }
                    }
                    logAdapter.notifyDataSetChanged();
                    nearWeekButton.setSelected(false);
                    nearMonthButton.setSelected(false);
                }else{
                    return;
                }
                break;
            default:
                return;
        }
        view.setSelected(true);
    }

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clears the cached prefix so it is rebuilt from current preferences on next use.
		if(filePrefix!=null&&filePrefix.length()>0){
			filePrefix.delete(0,filePrefix.length());
			filePrefix=null;
		}
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void refreshData() {
		// The title is set only while a title interface is attached.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.rzsc));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound before loadArguments, which fills them; initView is empty here.
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
        loadArguments();
		initView(view);
	}
}
