/*
 * Lists the Bluetooth devices stored in DeviceStore and lets the user connect to one, remove one,
 * or search for new ones. Tapping an entry posts a dialog runnable to the main looper, while the
 * last position starts a rescan. A search turns Bluetooth on if it is off, runs discovery for 5
 * seconds into a shared list, then posts that list for display. The static access methods just
 * forward to the matching instance methods.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilavo.smartphonepos.adapter.DeviceListAdapter;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.devices.BluetoothScanner;
import com.brilavo.smartphonepos.devices.DeviceAction;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.OptionsDialog;
import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DevicesManageActivity extends BaseFragmentActivity
    implements TitleInterface, android.widget.AdapterView.OnItemClickListener
{

    private DeviceListAdapter deviceAdapter;
    private ListView deviceListView;
    private LoadingDialog2 loadingDialog;
    BluetoothScanner scanner;
    DeviceStore deviceStore;
    DevicesManageActivity activity;
    private TitleFragment titleFragment;
    OptionsDialog optionsDialog;
    DeviceAction deviceAction;
    DeviceProfile selectedDevice;
    Handler handler;
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private List<DeviceProfile> devices;

    public DevicesManageActivity()
    {
        deviceListView = null;
        deviceAdapter = null;
        devices = null;
        selectedDevice = null;
        handler = new DevicesHandler(this);
    }

    static void accessShowLoadingDialog(DevicesManageActivity manageActivity, String s)
    {
        manageActivity.showLoadingDialog(s);
    }

    boolean isDefaultDevice(DeviceProfile device)
    {
        return deviceStore.isDefault(device.getMacAddress());
    }

    static boolean accessIsDefaultDevice(DevicesManageActivity manageActivity, DeviceProfile device)
    {
        return manageActivity.isDefaultDevice(device);
    }

    static boolean accessContainsDevice(DevicesManageActivity manageActivity, List list, DeviceProfile device)
    {
        return manageActivity.containsDevice(list, device);
    }

    /**
     * Matches by MAC address only, so a device stored under a different name still counts as
     * present. A null or empty list gives false.
     */
    synchronized boolean containsDevice(List<DeviceProfile> list, DeviceProfile device)
    {
        if(list != null && list.size() != 0)
        {
            for(DeviceProfile stored : list)
            {
                if(stored.getMacAddress().equals(device.getMacAddress()))
                    return true;
            }
        }
        return false;
    }

    static String[] accessDeviceNames(DevicesManageActivity manageActivity, List list)
    {
        return manageActivity.deviceNames(list);
    }

    /**
     * Builds an array one longer than the list. Each device shows its name, or its MAC address
     * when the name is null, and the extra last slot holds a fixed label. For two devices,
     * names[0] and names[1] are device labels and names[2] is the fixed entry.
     */
    String[] deviceNames(List<DeviceProfile> list)
    {
        String names[] = new String[list.size() + 1];
        for(int i = 0; i < list.size(); i++)
        {
            DeviceProfile device = list.get(i);
            names[i] = device.getDeviceName() == null ? device.getMacAddress() : device.getDeviceName();
        }

        names[list.size()] = "\u91CD\u65B0\u641C\u7D22";
        return names;
    }

    void connectDevice(DeviceProfile device)
    {
        Logger.logInfo("deviceInfo", (new StringBuilder()).append(device.getDeviceName()).append("  ").append(device.getMacAddress()).toString());
        // Hands the connection to DeviceManager, with the activity field set in initViews as the
        // context and a PaymentCallback bound to this activity. onActivityResult wraps its call in
        // a catch.
        DeviceManager.getInstance().connectDevice(activity, device.getDeviceName(), device.getMacAddress(), new PaymentCallback(this));
    }

    static void accessConnectDevice(DevicesManageActivity manageActivity, DeviceProfile device)
    {
        manageActivity.connectDevice(device);
    }

    void showLoadingDialog(String s)
    {
        // Dismisses any visible previous dialog first, so replacing the field never leaves an
        // older dialog on screen.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog2(activity, R.style.dialogstyle2);
        loadingDialog.setMessage(s);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private List<DeviceProfile> loadDevices()
    {
        devices = deviceStore.listDevices();
        return devices;
    }

    private void initViews()
    {
        activity = this;
        deviceListView = (ListView)findViewById(R.id.device_list);
        deviceAdapter = new DeviceListAdapter(this, loadDevices());
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleText(getString(R.string.device_manager));
        titleFragment.setLeftButtonClickListener(new DevicesCloseListener(this));
        titleFragment.setExtraViewsVisible(false);
    }

    void removeDevice(DeviceProfile device)
    {
        deviceStore.removeDevice(device.getMacAddress());
        if(device.isDefault())
            deviceStore.makeFirstDefault();
        refreshDeviceList();
    }

    static void accessRemoveDevice(DevicesManageActivity manageActivity, DeviceProfile device)
    {
        manageActivity.removeDevice(device);
    }

    /**
     * Connection work is posted to the main looper via DeviceDialogRunnable.
     */
    private void connectOnMainThread(DeviceProfile device)
    {
        (new Handler(activity.getMainLooper())).post(new DeviceDialogRunnable(this, device));
    }

    final void connectInBackground(DeviceProfile device)
    {
        (new Thread(new SaveDeviceRunnable(this, device))).start();
    }

    /**
     * Only a visible dialog is dismissed and cleared. A hidden one stays in the field until
     * showLoadingDialog replaces it.
     */
    final void dismissLoadingDialog()
    {
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    final void enableBluetoothAndSearch()
    {
        // When Bluetooth is off, the system enable prompt is launched with request code 1 and
        // deviceAction set to search. This lets onActivityResult resume the search once the user
        // agrees.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
        {
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            deviceAction = DeviceAction.search;
            startActivityForResult(intent, 1);
            return;
        } else
        {
            startSearch();
            return;
        }
    }

    final void pairInBackground(DeviceProfile device)
    {
        (new Thread(new SaveDeviceAndRefreshRunnable(this, device))).start();
    }

    final void refreshDeviceList()
    {
        // When exactly one device is stored and it is not the default, it goes to
        // connectInBackground. The adapter then shows the fresh list, while the devices field
        // keeps the list from initViews.
        List<DeviceProfile> list = deviceStore.listDevices();
        if(list.size() == 1)
        {
            DeviceProfile device = list.get(0);
            if(!isDefaultDevice(device))
                connectInBackground(device);
        }
        deviceAdapter.setDevices(list);
    }

    private void rescan()
    {
        (new Handler(activity.getMainLooper())).post(new AddBluetoothDialogRunnable(this));
    }

    private void startSearch()
    {
        // Each search uses a new scanner and an empty list that DeviceAddListener fills. After
        // 5000 ms the runnable receives whatever was collected.
        showLoadingDialog(getString(R.string.search_device));
        ArrayList arraylist = new ArrayList();
        scanner = new BluetoothScanner(this);
        scanner.setListener(new DeviceAddListener(this, arraylist));
        scanner.startDiscovery();
        searchHandler.postDelayed(new ShowDeviceListRunnable(this, arraylist), 5000L);
    }

    @Override
    public void setBackVisible(boolean visible)
    {
    }

    @Override
    public void setLeftButton(String text, android.view.View.OnClickListener listener)
    {
        // Only this TitleInterface method acts; the others are empty, and the title bar is set up
        // directly in initViews.
        if(titleFragment != null)
            titleFragment.addIconButton(text, listener);
    }

    @Override
    public void setLeftVisible(boolean visible)
    {
    }

    @Override
    public void setRightButton(String text, android.view.View.OnClickListener listener)
    {
    }

    @Override
    public void setRightClickListener(android.view.View.OnClickListener listener)
    {
    }

    @Override
    public void setRightIconRes(int resId)
    {
    }

    @Override
    public void setRightVisible(boolean visible)
    {
    }

    @Override
    public void setTitle(String title)
    {
    }

    @Override
    public void setTitleRes(int resId)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the Bluetooth enable prompt, and a declined prompt does nothing. On
        // approval, a pending search runs; otherwise selectedDevice, if set, is connected. If
        // connecting throws, a dialog naming the device appears.
        if(requestCode == 1)
        {
            if(resultCode != RESULT_OK)
                return;
            if(deviceAction == DeviceAction.search)
            {
                startSearch();
                return;
            }
            try
            {
                if(selectedDevice == null)
                {
                    return;
                } else
                {
                    connectDevice(selectedDevice);
                    return;
                }
            }
            catch(Exception exception)
            {
                DialogHelper.showMessageDialog((new StringBuilder()).append("\u8FDE\u63A5\u8BBE\u5907'").append(selectedDevice.getDeviceName()).append("'\u5931\u8D25").toString(), 2, activity, handler);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.devices_management_activity);
        deviceStore = DeviceStore.getInstance();
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the pending list runnable and stops discovery before teardown. The store is
        // closed after the superclass call.
        searchHandler.removeCallbacksAndMessages(null);
        if(scanner != null)
            scanner.stopDiscovery();
        super.onDestroy();
        deviceStore.close();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // The final position, or any tap while the adapter holds one item, triggers a rescan. With
        // 3 items, positions 0 and 1 connect and position 2 rescans.
        if(deviceAdapter.getCount() == 1 || position >= deviceAdapter.getCount() - 1)
        {
            rescan();
            return;
        } else
        {
            connectOnMainThread(deviceAdapter.getItem(position));
            return;
        }
    }
}
