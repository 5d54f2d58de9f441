/*
 * Lets the user pick a Wi-Fi network reported by the router client, enter its password and send
 * that choice to the router, then offer a router reboot. The first onStart builds the adapter and
 * posts MSG_GET_WIFI_LIST. The handler calls getSsidList, and
 * wifiSettingFuture.onGetWifiListFinish fills mArrayWifi and posts a redraw. Tapping a row opens
 * the password dialog; its OK path stores the password and calls routeWIFISettingClick, which
 * posts MSG__WIFISetting so the handler shows progress and calls wifiSetting. The static
 * RalinkClientWrap.routeStatus records which request is in flight (12 list, 11 setting), and
 * onRouteConnectExec and onActivityResult branch on it.
 */
package com.evmero.netstreamair.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstream.view.InputWIFISettingPwdDialog;
import com.evmero.netstream.view.RefreshListView;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.nettv.route.NetStreamAirWifiAdapter;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.nettv.route.WiFi;
import com.evmero.route.future.NetStreamAirWifiSettingFuture;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.RoutePwdCheck;
import com.evmero.util.ViewUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

@SuppressLint("NewApi")
public class NetStreamWIFISettingFragment extends NetSteamAirBaseFragment
{
    /**
     * Pull-to-refresh list whose row positions are offset by one from mArrayWifi indices, as
     * handled in mWifiClickListener.
     */
    private RefreshListView lv_network_list;
    private Button bt_conn_network;
    private ImageView mBtnRefresh;
    private NetStreamAirWifiAdapter mAdapterWifi;
    /**
     * Backing list shared with mAdapterWifi; each map holds the keys wifi_ssid, wifi_security and
     * wifi_signal. onGetWifiListFinish refills it in place, so the adapter keeps seeing the same
     * object.
     */
    private ArrayList<HashMap<String, String>> mArrayWifi;
    /**
     * Set when getSsidList is issued and cleared only by onGetWifiListFinish, or by
     * onRouteConnectExec while routeStatus is 12; while it is true, further list requests only
     * restart the refresh state.
     */
    public boolean isGettingList = false;
    /**
     * Message codes switched on by the two handlers below; MSG_REFRESH_START goes only to
     * refreshStatuHandler, MSG_REFRESH_STOP to both.
     */
    private static final int MSG_GET_WIFI_LIST = 0X01;
    private static final int MSG_FRESH_WIFI_LIST = 0X02;
    private static final int MSG__WIFISetting = 0X03;
    private static final int MSG_REFRESH_START = 0X05;
    private static final int MSG_REFRESH_STOP = 0X06;
    private static final int MSG_REFRESH_Fail = 0X06;
    private static final int MSG_BT_CONNWORK_VAILD = 0X07;
    private static final int MSG_BT_CONNWORK_INVAILD = 0X08;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; router callbacks post here so that list redraws, button changes and
     * router requests happen on that thread.
     */
    Handler NetStreamWIFISettingFragmentHandler = new Handler()
    {
         public void handleMessage(android.os.Message msg)
         {
             Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--NetStreamWIFISettingFragmentHandler handleMessage msg.what" + msg.what);
             switch (msg.what) 
             {
                case MSG_GET_WIFI_LIST:
                    // Drops queued duplicate fetch requests so several quick refreshes collapse
                    // into the one being handled now.
                    if (NetStreamWIFISettingFragmentHandler.hasMessages(MSG_GET_WIFI_LIST)) 
                    {
                        NetStreamWIFISettingFragmentHandler.removeMessages(MSG_GET_WIFI_LIST);
                    }

                    refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_START);

                    // 12 marks a list fetch as in flight; onRouteConnectExec uses it to reset
                    // isGettingList and stop the spinner, and onActivityResult uses it to refetch.
                    RalinkClientWrap.routeStatus = 12;
                    if (!isGettingList) 
                    {
                        mRalinkClient.getSsidList();
                        isGettingList = true;
                    } 
                    break;
                case MSG_FRESH_WIFI_LIST:
                    Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--NetStreamWIFISettingFragmentHandler MSG_FRESH_WIFI_LIST isRefreshListFuture="+isRefreshListFuture);
                    // Only a fetch started by the pull gesture has a spinner to end; fetches from
                    // onStart or onActivityResult skip this and just redraw.
                    if(isRefreshListFuture)
                    {
                        lv_network_list.onRefreshComplete(true);
                        isRefreshListFuture = false;
                    }
                    mAdapterWifi.notifyDataSetChanged();
                    break;
                case MSG__WIFISetting:
                    // 11 marks a network change as in flight, so onRouteConnectExec knows to hide
                    // the progress dialog shown below.
                    RalinkClientWrap.routeStatus = 11;
                    // Keys match those written by routeWIFISettingClick; for an open network it
                    // carries security false and pwd "".
                    Bundle data = msg.getData();
                    int selected = data.getInt("selected");
                    boolean security = data.getBoolean("security");
                    boolean containsWEP = data.getBoolean("containsWEP");
                    String wifi_item_keyValues = data.getString("wifi_item_keyValues");
                    String pwd = data.getString("pwd");
                    // Hidden again by onWIFISettingFinished, or by onRouteConnectExec when
                    // routeStatus is still 11.
                    remind.sendShowProgressHintDialog(mHandler,mActivity.getString(R.string.routewifiSettingOperate),false);
                    mRalinkClient.wifiSetting(selected, security, pwd,containsWEP, wifi_item_keyValues);
                    break;
                case MSG_REFRESH_STOP:
                    if(isRefreshListFuture)
                    {
                        lv_network_list.onRefreshComplete(false);
                        isRefreshListFuture = false;
                    }
                    break;
                case MSG_BT_CONNWORK_VAILD:
                    setButtonConnNetworkValid();
                    break;
                case MSG_BT_CONNWORK_INVAILD:
                    setButtonConnNetworkInValid();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
    };
    TextView wifi_setting_hint;
    /**
     * Passes the layout to the base class, which inflates it before initView reads getView().
     */
    public NetStreamWIFISettingFragment()
    {
        super(R.layout.at_netstream_wifisetting_frag);
    }

    @Override
    public View initView()
    {
        View rootView = getView();
        lv_network_list = (RefreshListView)rootView.findViewById(R.id.lv_network_list);
        bt_conn_network = (Button)rootView.findViewById(R.id.bt_conn_network);
        bt_conn_network.setOnClickListener(onClickListener);
        wifi_setting_hint = (TextView) rootView.findViewById(R.id.wifi_setting_hint);
        EnumSet<FlatUiUtils.ActionButton> useActionButtons = null;
        if (Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue() && Config.advancedSettingsAvailable())
        {
            useActionButtons = EnumSet.of(FlatUiUtils.ActionButton.MENU);
        }
        FlatUiUtils.updateEvmeroFlatUiActionBar(this, true, false, getFragmentContainer().getString(R.string.wifi_network), 5, useActionButtons);

        ViewUtil.resetLayoutParamas(bt_conn_network,FragContainerActivity.bottomStatusHeight/3);
        return rootView;
    }

    /**
     * Password accepted by the dialog for the current selection; sendBTConnworkVaildMSG sets it,
     * sendBTConnworkInVaildMSG clears it, and the connect button resends it.
     */
    private String wifiSettingPwd = null;

    /**
     * The connect button resubmits the selected row with the stored password; the refresh button
     * starts a new list fetch.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if(id == bt_conn_network.getId())
            {
                routeWIFISettingClick(wifiSettingPwd);
            }
            else if(id == mBtnRefresh.getId())
            {
                getWIFIList();
            }
        }
    };
    
    /**
     * Clears the stored password at once but defers the selection reset and button restyle to the
     * handler through MSG_BT_CONNWORK_INVAILD.
     */
    public void sendBTConnworkInVaildMSG()
    {
        wifiSettingPwd = null;
        NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_BT_CONNWORK_INVAILD);
    }

    /**
     * Runs from the handler: resets the adapter's selection, redraws the rows and swaps in the
     * unfocused background; it leaves the button's clickable flag unchanged.
     */
    public void setButtonConnNetworkInValid()
    {
        mAdapterWifi.initSelected();
        mAdapterWifi.notifyDataSetChanged();
        bt_conn_network.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_rectframe_havenofouce));
    }

    /**
     * The password is stored synchronously, so a routeWIFISettingClick called right after already
     * sees it; only the button update waits for the handler.
     */
    public void sendBTConnworkVaildMSG(String pwd)
    {
        wifiSettingPwd = pwd;
        NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_BT_CONNWORK_VAILD);
    }

    public void setButtonConnNetworkValid()
    {
        mAdapterWifi.notifyDataSetChanged();
        bt_conn_network.setClickable(true);
        bt_conn_network.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_rectframe_havefouce));
    }

    @Override
    public void initData()
    {
        super.initData();
        Globals.debug(Globals.TAG, "NetStreamWIFISettingFragment--initData upgradeInfor=");
        mActivity.setCurFrag(this);
        RalinkClientWrap.routeStatus = -1;
        ralinkClientWrap.setRalinkClientListener(wifiSettingFuture);
    }
    /**
     * Lets onStart build the adapter and fetch the list only once; later onStart calls keep the
     * existing rows.
     */
    boolean isFirstInterAcitivity = true;
    boolean isRefreshListFuture = false;
    /**
     * Only collapses duplicate MSG_REFRESH_START messages; MSG_REFRESH_STOP has no effect here
     * beyond the base handler, and the spinner is ended by the main handler.
     */
    Handler refreshStatuHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            Globals.debug(Globals.TAG,"WifiListActivity--NetStreamWIFISettingFragmentHandler handleMessage msg.what"+msg.what);
            switch(msg.what)
            {
            case MSG_REFRESH_START:
                if(refreshStatuHandler.hasMessages(MSG_REFRESH_START))
                {
                    refreshStatuHandler.removeMessages(MSG_REFRESH_START);
                }
                break;
            case MSG_REFRESH_STOP:
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
      };

    @Override
    public void onStart()
    {
        super.onStart();
        Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--onStart");
        if(isFirstInterAcitivity)
        {
            lv_network_list.setOnItemClickListener(mWifiClickListener);
            lv_network_list.setOnRefreshListener(onRefreshListener);
            // mArrayWifi and mAdapterWifi are created here, so handler cases that touch the
            // adapter must not run before the first onStart.
            mArrayWifi = new ArrayList<HashMap<String, String>>();
            mAdapterWifi = new NetStreamAirWifiAdapter(mActivity, mArrayWifi);
            lv_network_list.setAdapter(mAdapterWifi);
            getWIFIList();
        }
        isFirstInterAcitivity = false;
    }
    
    private void getWIFIList()
    {
        Globals.debug(Globals.TAG, "NetStreamWIFISettingFragment--initWIFIList");
        NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_GET_WIFI_LIST);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isFirstInterAcitivity = false;
    }

    /**
     * The flag is set after the fetch is queued; when onRefresh runs on the handler's thread, it
     * is set before MSG_FRESH_WIFI_LIST or MSG_REFRESH_STOP is processed, so the spinner is ended.
     */
    RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener()
    {
        public void onRefresh()
        {
            Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--onRefresh");
            NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_GET_WIFI_LIST);
            isRefreshListFuture = true;
        }
    };

    private AdapterView.OnItemClickListener mWifiClickListener = new AdapterView.OnItemClickListener()
    {
        // The int argument is the list position; for example, tapping the first network row
        // (position 1) selects mArrayWifi index 0 both in the adapter and in the map read below.
        public void onItemClick(AdapterView<?> av, View arg1, int id, long arg3)
        {
            // the list's first row is the refresh header
            int position = id - 1;
            mAdapterWifi.setSelected(position);
            mAdapterWifi.notifyDataSetChanged();

            HashMap<String, String> map = mArrayWifi.get(position);
            String security = map.get("wifi_security");
            // Only a security value equal to "Open", ignoring case, skips the password; any other
            // value, such as a WPA2 label, asks for one.
            boolean needPwd = !security.equalsIgnoreCase("Open");
            security.toUpperCase().contains("WEP");
            // The dialog is always opened with isSupportWep false, and clickButton receives these
            // flags back on OK.
            showInputPwdSettingDialog( mActivity, mActivity.getString(R.string.wifi_setting),map.get("wifi_ssid" ), needPwd, false,clickButton);
        }
    };

    private InputWIFISettingPwdDialog passwordDialog;

    @SuppressLint("NewApi")
    private void showInputPwdSettingDialog(Context mContext, String Title,String ssid, boolean needPwd, boolean isSupportWep ,InputWIFISettingPwdDialog.ClickDialogButton  clickDialogButton)
    {
        // A new dialog is built on every tap and kept in passwordDialog so the callbacks can
        // dismiss that instance.
        passwordDialog = new InputWIFISettingPwdDialog();
        passwordDialog.initArgs(mContext, Title, ssid, needPwd, isSupportWep ,clickDialogButton );
        passwordDialog.show(getFragmentManager(), "rating dialog");
    }

    @SuppressLint("NewApi")
    public void onDismissInputPwdFragDialog()
    {
        // Assumes showInputPwdSettingDialog has run; the callbacks are its only callers.
        passwordDialog.dismiss();
    }

    /**
     * On OK with a password required, the dialog stays open unless CheckWpa accepts the text. On
     * an accepted or open case it dismisses the dialog, stores the password and sends the setting
     * right away. routeWIFISettingClick runs CheckWpa again on the same value.
     */
    InputWIFISettingPwdDialog .ClickDialogButton clickButton = new InputWIFISettingPwdDialog.ClickDialogButton()
    {
        @Override
        public void clickDialogOK(String password, boolean needPwd, boolean isSupportWep)
        {
            Globals.debug(Globals.TAG, "NetStreamWIFISettingFragment--clickDialogOK");
            RoutePwdCheck routePwdCheck = RoutePwdCheck.getRoutePwdCheckInstance(remind, mHandler);
            if (needPwd) 
            {
                    if(routePwdCheck.CheckWpa(password))
                    {
                        onDismissInputPwdFragDialog();
                        sendBTConnworkVaildMSG(password);
                        routeWIFISettingClick(wifiSettingPwd);
                    }
            } 
            else
            {
                onDismissInputPwdFragDialog();
                sendBTConnworkVaildMSG(password);
                 routeWIFISettingClick(wifiSettingPwd);
            }
        }

        @Override
        public void clickDialogNo()
        {
            // Cancel clears the stored password and the selection, so the connect button afterward
            // has no stored password to send.
            onDismissInputPwdFragDialog();
            sendBTConnworkInVaildMSG();
            Globals.debug(Globals.TAG, "NetStreamWIFISettingFragment--clickDialogNo");
        }
    };
    NetStreamAirWifiSettingFuture wifiSettingFuture = new NetStreamAirWifiSettingFuture()
    {
        @Override
        public void onWIFISettingFinished(boolean isSuccess, String ssid, String password, String security,String signal, String keyValues)
        {
            Globals.debug(Globals.TAG,
                    "NetStreamWIFISettingFragment--onWIFISettingFinished  isSuccess"
                            + isSuccess + " ssid:" + ssid + "  security:" + security + "  signal:"
                            + signal+ "wifi_item_keyValues= "+ keyValues);
            // Hides the progress dialog in both outcomes; on failure nothing more is shown and the
            // selection stays as it was.
            remind.sendHideProgressHintDialog(mHandler, 0);
            if(isSuccess)
            {
            	// The OK button asks the router to reboot through routeReboot, whose result comes
            	// back in onRebootFinish. Both buttons reset RemindUtil.isShowHintDialog before
            	// the next hint can show.
            	RemindUtil.ClickDialogButton tempClickDialogButton= new RemindUtil.ClickDialogButton()
                {
                    public void clickOkButton(AlertDialog alertDialog)
                    {
                        alertDialog.cancel();
                        RemindUtil.isShowHintDialog = false;
                        ralinkClientWrap.routeReboot(mHandler);
                    }
                
                    public void clickNoButton(AlertDialog alertDialog)
                    {
                        RemindUtil.isShowHintDialog = false;
                        alertDialog.cancel();
                    }
                };
                // The negative-button label is passed as an empty string, so the hint offers only
                // the yes button text.
                remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE,
                        mActivity.getString(R.string.Alert_Box),
                        mActivity.getString(R.string.wifiSettingRebootHint),
                        mActivity.getString(R.string.yes),
                        "",
                        tempClickDialogButton, mHandler);
            }
        }

        @Override
        public void onGetWifiListFinish(ArrayList<WiFi> wiFis)	
        {
            Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--onGetWifiListFinish arrayList" + wiFis);
            // Cleared before the null check, so a failed fetch still lets the next request call
            // getSsidList.
            refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_STOP);
            isGettingList = false;
            // A null result keeps the previous rows and posts no redraw.
            if(wiFis != null)
            {
                // Cleared in place rather than replaced, because mAdapterWifi holds this same
                // list.
                mArrayWifi.clear();
                for (WiFi wifi :wiFis)
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Globals.debug(Globals.TAG, "ssid=" + wifi.getSsid() + ",security=" + wifi.getSecurity() + ",signal=" + wifi.getSignal());
                    map.put("wifi_ssid", wifi.getSsid());
                    map.put("wifi_security", wifi.getSecurity());
                    map.put("wifi_signal", wifi.getSignal());
                    mArrayWifi.add(map);
                }
                NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_FRESH_WIFI_LIST);
            }
        }

        @Override
        public void onRebootFinish(boolean result)
        {
            try
            {
                // Blocks the calling thread for 10 × 1000 ms = 10 seconds before hiding the
                // progress dialog and moving on.
                Thread.sleep(10*1000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--onRebootFinish isSuccess="+result+",routeStatus="+RalinkClientWrap.routeStatus);
            remind.sendHideProgressHintDialog(mHandler, 0);
            if(result)
            {
            	// On success, this screen is replaced by the device start-up fragment in its
            	// Wi-Fi-setting mode; on failure the user stays here.
            	replaceNetStreamDeviceStartupFrag(NetStreamDeviceStartUpFragment.WIFIVerisonWIFISetting_DeviceStartUpType,"");
            }
        }

        @Override
        public void onModeExec()
        {
            Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment-onModeExec");
            remind.sendHideProgressHintDialog(mHandler, 0);
            // Hides any progress dialog first so the mode view shown by addModeExecView is not
            // covered.
            addModeExecView();
        }

        @Override
        public void onRouteConnectExec()
        {
            Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment --onConnectRouteExec==routeStatus   "+RalinkClientWrap.routeStatus);
            // While a list fetch was in flight (12), it resets the fetch flag and sends
            // MSG_REFRESH_STOP to the main handler, ending the pull spinner as failed. While a
            // setting was in flight (11), it only hides the progress dialog. In every case the
            // connect-error hint with OK and cancel is shown.
            if(RalinkClientWrap.routeStatus == 12)
            {
                refreshStatuHandler.sendEmptyMessage(MSG_REFRESH_STOP);
                isGettingList = false;
                NetStreamWIFISettingFragmentHandler.sendEmptyMessage(MSG_REFRESH_STOP);
            }
            else if(RalinkClientWrap.routeStatus == 11)
            {
                remind.sendHideProgressHintDialog(mHandler, 0);
            }
            remind.sendShowHintDialog(RemindUtil.RequestCodeConnectRouteExec, "", mActivity.getString(R.string.route_connectRouteExec), mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel), defalutClickDialogButton, mHandler);
        }
        @Override
        public void onAuthFail() 
        {
        }
      };

      /**
       * Turns the adapter's current selection into a MSG__WIFISetting message; a selection of -1
       * only shows a toast. A non-open network is sent only when CheckWpa accepts pwd, with
       * security true. An open network is sent with security false and an empty password. Both
       * paths send containsWEP false and null key values.
       */
      private void routeWIFISettingClick(String pwd)
      {
    	  Globals.debug(Globals.TAG,"NetStreamWIFISettingFragment--routeWIFISettingClick");
          int selectedItem = mAdapterWifi.getSelected();
          Globals.debug(Globals.TAG, "onGetWifiList=" + selectedItem);
          if (selectedItem == -1) 
          {
              remind.showToast(mActivity, "Please select");
          } 
          else
          {
              HashMap<String, String> map = mAdapterWifi.getSelectedItem();
              Globals.debug(Globals.TAG, "onGetWifiList" + map);
              // A null selected item ends the call silently.
              if (map != null) 
              {
                  String security = map.get("wifi_security");
                  if (!security.equalsIgnoreCase("Open")) 
                  {
                      security.toUpperCase().contains("WEP");
                      Globals.debug(Globals.TAG, "onClick mBtnConnect");
                      RoutePwdCheck routePwdCheck = RoutePwdCheck.getRoutePwdCheckInstance(remind, mHandler);
                      if(routePwdCheck.CheckWpa(pwd))
                      {
                          Message msg = NetStreamWIFISettingFragmentHandler.obtainMessage(MSG__WIFISetting);
                          Bundle data = new Bundle();
                          data.putInt("selected", selectedItem);
                          data.putBoolean("security", true);
                          data.putBoolean("containsWEP", false);
                          data.putString("wifi_item_keyValues", null);
                          data.putString("pwd", pwd);
                          msg.setData(data);
                          NetStreamWIFISettingFragmentHandler.sendMessage(msg);
                      }
                  } 
                  else 
                  {
                      Message msg = NetStreamWIFISettingFragmentHandler.obtainMessage(MSG__WIFISetting);
                      Bundle data = new Bundle();
                      data.putInt("selected", selectedItem);
                      data.putBoolean("security", false);
                      data.putBoolean("containsWEP", false);
                      data.putString("wifi_item_keyValues", null);
                      data.putString("pwd", "");
                      msg.setData(data);
                      NetStreamWIFISettingFragmentHandler.sendMessage(msg);
                  }
              }
          }
      }
      @Override
      public void onActivityResult()
      {
          super.onActivityResult();
          if(RalinkClientWrap.routeStatus == 10)
          {
              ralinkClientWrap.routeReboot(mHandler);
          }
          else if(RalinkClientWrap.routeStatus == 12)
          {
              getWIFIList();
          }
          else if(RalinkClientWrap.routeStatus == 11)
          {
              getWIFIList();
          }
      }
}
