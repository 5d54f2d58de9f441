/*
 * Runs a device upgrade screen. It reads a JSON upgrade description from the fragment arguments,
 * picks a firmware, data, or combined flow, and starts the matching client call together with a
 * simulated progress thread. Listener callbacks move the flow forward by reading and updating the
 * shared static RalinkClientWrap.routeStatus. They post text, progress and button changes through
 * mNetStreamUpgradeFragmentHandler. progressValue is shared between the simulator and the
 * finishing callbacks under the fragment's monitor: the simulator raises it to at most 90, and the
 * finishing callbacks set it to 100.
 */
package com.evmero.netstreamair.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.evmero.netstreamairconfig.FragContainerActivity;
import com.evmero.nettv.route.NetStreamRalinkClient;
import com.evmero.nettv.route.RalinkClient;
import com.evmero.nettv.route.RalinkClientWrap;
import com.evmero.route.future.NetStreamAirUpgreadFuture;
import com.evmero.util.Globals;
import com.evmero.util.RemindUtil;
import com.evmero.util.ViewUtil;
import com.evmero.view.DonutProgress;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NetStreamUpgradeFragment extends  NetSteamAirBaseFragment{
	private DonutProgress donut_progress;
	private TextView tv_hint_one,tv_hint_two;
	private Button bt_next;
	/**
	 * Message code for text updates; the Chane_TEXT_Type value in the bundle selects which view
	 * receives the text.
	 */
	public static  final int changeText=9;

	public NetStreamUpgradeFragment() {
		super(R.layout.at_netstream_uploading_frag);
	}
	public static final String TEXT_STRING="text";
	public static final String Chane_TEXT_Type="Chane_TEXT_Type";
	/**
	 * The handler maps 16, 17 and 18 to tv_hint_one, tv_hint_two and the donut's inner bottom
	 * text; it ignores any other value.
	 */
	public static final int change_tv_hint_one_content=16;
	public static final int change_tv_hint_two_content=17;
	public static final int changeInnerBottomText=18;

	/**
	 * 发送消息显示文字内容
	 * @param text
	 * @param textType
	 */
	public void sendChangeTextContent(String text, int textType){
		// Posting through the handler lets callers on worker threads change text, because
		// handleMessage runs on the looper thread the handler was created on.
		Message msg=mNetStreamUpgradeFragmentHandler.obtainMessage(changeText);
		Bundle data=new Bundle();
		data.putInt(Chane_TEXT_Type,textType);
		data.putString(TEXT_STRING, text);
		msg.setData(data);
		mNetStreamUpgradeFragmentHandler.sendMessage(msg);
	}
	@Override
	public View initView() {
		View view = getView();
		donut_progress=(DonutProgress) view.findViewById(R.id.donut_progress);
		tv_hint_one=(TextView) view.findViewById(R.id.tv_hint_one);
		tv_hint_two=(TextView) view.findViewById(R.id.tv_hint_two);
		bt_next=(Button) view.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener);
		// The MENU button set is passed only when flat UI is on, the iOS UI setting is off and
		// advanced settings are available; otherwise null is passed.
		FlatUiUtils.updateEvmeroFlatUiActionBar(this, true,false, "Netstream Air WiFi Setup",
				5,
				((Feature.FlatUi && !Settings.Advanced.Ui_UseIOSUI.getValue()) && Config.advancedSettingsAvailable()) ? EnumSet.of(
						FlatUiUtils.ActionButton.MENU ) : null);
		//重设高度
		ViewUtil.resetLayoutParamas(tv_hint_one,FragContainerActivity.bottomStatusHeight/3);
		// Each of the three views gets a third of bottomStatusHeight by integer division, so a
		// height of 100 gives 33 each.
		ViewUtil.resetLayoutParamas(tv_hint_two,FragContainerActivity.bottomStatusHeight/3);
		ViewUtil.resetLayoutParamas(donut_progress,FragContainerActivity.bottomStatusHeight/3);
		return view;
	}

	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==bt_next.getId()){
				// bt_next only becomes visible after a successful firmware or reboot callback, so
				// this step is reached only after a finished upgrade.
				replaceNetStreamDeviceStartupFrag(NetStreamDeviceStartUpFragment.BModeUpgrade_DeviceStartUpType, "");
			}
		}
	};
	/**
	 * Kept in a field so the retry dialog in onRouteConnectExec can run upgrade again with the
	 * same JSON.
	 */
	String upgradeInfor;
	public static  final String upgradeInforKey="upgradeInfor";
	@Override
	public void initData() {
		super.initData();
		// Logs before the assignment below, so it prints the previous value, which is null on the
		// first call.
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--initData upgradeInfor="+upgradeInfor);
		mActivity.setCurFrag(this);
		// The listener is registered before upgrade starts the client calls, so their callbacks
		// reach this fragment.
		ralinkClientWrap.setRalinkClientListener(myRalinkClientListener);
		// When the key is absent the value is null and no upgrade or progress thread is started.
		upgradeInfor=getArguments().getString(upgradeInforKey);
		if(upgradeInfor!=null){
			upgrade(upgradeInfor);
		}
	}
	public  void upgrade(String upgradeInfor){
		Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade");
		try{
			// Both keys must be present, because getInt throws JSONException when one is missing.
			// That exception is only logged below: no text, no thread, no client call.
			JSONObject jsonObj=new JSONObject(upgradeInfor);
			// Only types 1, 2 and 3 are handled; any other type parses and then does nothing.
			int upgradeType=jsonObj.getInt(RalinkClient.routeUpgradeType);
			int upgradeMethod=jsonObj.getInt(RalinkClient.routeUpgradeMethod);
			if(upgradeType==1){//升级固件
				// evaluteTime paces the simulator: each step sleeps a random time below two fifths
				// of it, so 180000 gives steps of up to 72000 ms.
				evaluteTime=180000;
				Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade 只升级固件");
				sendChangeTextContent(mActivity.getString(R.string.intall_firmware), changeInnerBottomText);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_fireware_first_hintone),change_tv_hint_one_content);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_fireware_first_hinttwo),change_tv_hint_two_content);
				// In every branch the simulator starts before the client call, so progress moves
				// while the device works.
				startSimulateConnProgressBarThread();
				ralinkClientWrap.upgradeRouteFirmWare();
			}else if(upgradeType==2){//升级数据


				sendChangeTextContent(mActivity.getString(R.string.intall_data), changeInnerBottomText);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_data_hintOne),change_tv_hint_one_content);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_data_hinttwo),change_tv_hint_two_content);

				evaluteTime=420000;
				// upgradeMethod 1 selects the flow that uses two separate data packages; any other
				// value uses the single data file.
				if(upgradeMethod==1){//升级下载的OTA中的两个数据包
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade 只升级数据 分开升级");
					startSimulateConnProgressBarThread();
					ralinkClientWrap.routeSeparateUpgradeData();
				}else{//升级OTA中的数据文件
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade 只升级数据 不分开升级");
					startSimulateConnProgressBarThread();
					ralinkClientWrap.upgradeRouteData();
				}

			}else if(upgradeType==3){//升级数据和固件
				sendChangeTextContent(mActivity.getString(R.string.intall_data_and_firmware), changeInnerBottomText);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_data_hintOneAndfirmware_hintOne),change_tv_hint_one_content);
				sendChangeTextContent(mActivity.getString(R.string.upgrade_install_data_hintOneAndfirmware_hintTwo),change_tv_hint_two_content);
				evaluteTime=540000;
				if(upgradeMethod==1){//数据分开升级
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade 升级数据和固件 级  数据分开升级");
					startSimulateConnProgressBarThread();
					ralinkClientWrap.routeSepaUpgradeDataAndFirmWare();
				}else{ //OTA 升级固件合一
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--upgrade 升级数据和固件 级  数据不分开升级");
					startSimulateConnProgressBarThread();
					ralinkClientWrap.routeUpgradeDataAndFirmWare();
				}
			}
		}catch(JSONException e){
			Globals.LogExec(Globals.TAG, "NetSreamVerionFragment--onGetVersionFinish", e);
		}
	}
	/**
	 * The callbacks chain the steps. An erase leads to one or two data uploads, which end in a
	 * reboot or a firmware upload, depending on routeStatus.
	 */
	NetStreamAirUpgreadFuture myRalinkClientListener=new NetStreamAirUpgreadFuture() {
		
		@Override
		public void onAuthFail() {
			// An auth failure only hides the progress dialog; the simulator keeps running until it
			// reaches 90.
			remind.sendHideProgressHintDialog(mHandler, 0);
			Globals.debug(Globals.TAG, "BaseFragment--onAuthFail");
		}
		@Override
		public void onRouteConnectExec() {
			Globals.debug(Globals.TAG, "BaseFragment--onRouteConnectExec ");	
			
				remind.sendHideProgressHintDialog(mHandler, 0);
				// OK reruns the whole upgrade, which starts a fresh simulator and interrupts the
				// old one; No only closes the dialog. Both clear the shared dialog flag.
				RemindUtil.ClickDialogButton clickButton=new RemindUtil.ClickDialogButton() {
					@Override
					public void clickOkButton(AlertDialog dialog) {
						dialog.cancel();
						RemindUtil.isShowHintDialog = false;
						upgrade(upgradeInfor);

					}

					public void clickNoButton(AlertDialog dialog) {
						RemindUtil.isShowHintDialog = false;
						dialog.cancel();
					}
				};
				//Restore_Device
				remind.sendShowHintDialog(RemindUtil.RequestCode_NOUSE, mActivity.getString(R.string.update_fail_hint), mActivity.getString(R.string.update_fail),mActivity.getString(R.string.Restore_Device), "", clickButton, mHandler);
		}

		@Override
		public void onEraseFinish(boolean isSuccess) {
			Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onEraseFinish isSuccess="+isSuccess+",routeStatus="+ RalinkClientWrap.routeStatus);
			if(isSuccess){
				// After a successful erase, status 1 only logs, 2 or 4 uploads the single data
				// file, and 6 or 8 uploads the first of two packages. A failed erase does nothing
				// here.
				if(RalinkClientWrap.routeStatus== 1){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onEraseFinish 擦出成功");
				}
				else if(RalinkClientWrap.routeStatus== 2 || RalinkClientWrap.routeStatus== 4){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onEraseFinish 升级数据");
					String fileName= NetStreamRalinkClient.getUpgradeDataFileName();
					mRalinkClient.upgradeData(fileName, mActivity, null, null);
				}
				else if(RalinkClientWrap.routeStatus== 6||RalinkClientWrap.routeStatus== 8){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onEraseFinish 升级数据分开升级、升级第一个数据包");
					String fileName= NetStreamRalinkClient.getOneUpgradeDataFileName();
					mRalinkClient.upgradeData(fileName, mActivity, null, null);
				}
			}
		}

		@Override
		public void onUpgradeDataFinish(boolean isSuccess) {
			Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish isSuccess="+isSuccess+",routeStatus="+ RalinkClientWrap.routeStatus);
			if(isSuccess){
				// Example split data-only flow: the first package ends with status 6, so status
				// becomes 7 and the second package uploads; when that ends with status 7, the
				// device reboots, and onRebootFinish completes the screen.
				if(RalinkClientWrap.routeStatus== 2){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 升级数据后重启");
					ralinkClientWrap.routeReboot();
				}
				else if(RalinkClientWrap.routeStatus== 6){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 分开升级数据之升级第二个数据包");
					// The status changes before the second upload starts, so its completion hits
					// the status 7 branch instead of uploading the second package again.
					RalinkClientWrap.routeStatus=7;
					String fileName= NetStreamRalinkClient.getTwoUpgradeDataFileName();
					mRalinkClient.upgradeData(fileName, mActivity, null, null);
				}
				else if(RalinkClientWrap.routeStatus== 7){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 分开升级数据，升级完第二个数据包后，重启设备");
					ralinkClientWrap.routeReboot();
				}
				else if(RalinkClientWrap.routeStatus== 4){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 升级数据后升级固件之升级固件");
					ralinkClientWrap.upgradeRouteFirmWare();
				}
				else if(RalinkClientWrap.routeStatus== 8){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 分开升级数据后升级固件之升级第二个数据包");
					// Same pattern for the split flow followed by firmware: status 9 makes the
					// next completion start the firmware upload.
					RalinkClientWrap.routeStatus=9;
					String fileName= NetStreamRalinkClient.getTwoUpgradeDataFileName();
					mRalinkClient.upgradeData(fileName, mActivity, null, null);
				}
				else if(RalinkClientWrap.routeStatus== 9){
					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeDataFinish 分开升级数据后升级固件之升级固件");
					remind.sendHideProgressHintDialog(mHandler, 0);
					ralinkClientWrap.upgradeRouteFirmWare();
				}
			}else{
				// A failed data upload only hides the dialog; the progress stays below 100 and
				// bt_next stays hidden.
				remind.sendHideProgressHintDialog(mHandler, 0);
			}
		}

		@Override
		public void onUpgradeFirmwareFinish(boolean isSuccess) {
			Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onFwuploadFinish isSuccess="+isSuccess+",routeStatus="+ RalinkClientWrap.routeStatus);
			try {
				// Waits 10 seconds before reporting completion. Progress always goes to 100; the final
				// text and the Next button are sent only when isSuccess is true.
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Uses the same monitor as the simulator, so 100 cannot be overwritten between its
			// check and its increment. On its next pass the simulator sees at least 90 and stops.
			synchronized(NetStreamUpgradeFragment.this){
				progressValue=100;
				sendDonutProgress(progressValue,mNetStreamUpgradeFragmentHandler);
			}
			if(isSuccess){
				sendChangeTextContent(mActivity.getString(R.string.update_success), changeInnerBottomText);
				Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onUpgradeFirmwareFinish 升级固件成功");
				sendMsgBtnValid(mNetStreamUpgradeFragmentHandler);
			}
		}

		@Override
		public void onRebootFinish(boolean isSuccess) {
			// Reboot is the last step for data-only flows (statuses 2 and 7) and ends the screen
			// the same way as the firmware callback, including the 10 second wait.
			try {
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onRebootFinish isSuccess="+isSuccess+",routeStatus="+ RalinkClientWrap.routeStatus);
			synchronized(NetStreamUpgradeFragment.this){
				progressValue=100;
				sendDonutProgress(progressValue,mNetStreamUpgradeFragmentHandler);
			}
			if(isSuccess){
				sendChangeTextContent(mActivity.getString(R.string.update_success), changeInnerBottomText);
				Globals.debug(Globals.TAG, "NetStreamUpgradeFragment--onRebootFinish 升级数据成功后重启成功");
				sendMsgBtnValid(mNetStreamUpgradeFragmentHandler);
			}
		}

		@Override
		public void onModeExec() {
			Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-onModeExec");
			remind.sendHideProgressHintDialog(mHandler, 0);
			// A mode error hides the progress dialog before adding its own view.
			addModeExecView();
		};
	};
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler mNetStreamUpgradeFragmentHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int  what=msg.what;
			switch (what) {
			case changeText:
				Bundle data=msg.getData();
				int Type=data.getInt(Chane_TEXT_Type);
				String text=data.getString(TEXT_STRING);
				if(Type==change_tv_hint_one_content){
					tv_hint_one.setText(text);
				}else if(Type==change_tv_hint_two_content){
					tv_hint_two.setText(text);
				}else if(Type==changeInnerBottomText){
					donut_progress.setInnerBottomText(text);
				}
				break;
			case MSG_donutProgress://当前进度条的值
				mHandler.removeMessages(MSG_donutProgress);
				// The progress value is read from the "msgProgressKey" entry of the message
				// bundle.
				int values=msg.getData().getInt("msgProgressKey");
				donut_progress.setProgress(values);
				break;
			case Msg_NextBtn_Vaild://显示下一步按钮
				bt_next.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Reset on each start and set only when the simulator reaches 90.
	 */
	volatile boolean isSimulateFinish=false;
	/**
	 * Identifies the current simulator; an older thread compares itself with this field and leaves
	 * its loop once it has been replaced.
	 */
	volatile Thread simulateConnProgressBarThread;
	volatile int progressValue=0;//当前安装进度的百分比
	/**
	 * The default of 900 applies only if upgrade never sets a value; it gives steps of up to 360
	 * ms.
	 */
	public int evaluteTime=900;//默认评估完成时间，步骤完成时间生成随机数时是用到
    public void startSimulateConnProgressBarThread(){
    	// The old thread is captured before the field is replaced. It is interrupted only after
    	// the new thread is assigned, so when it wakes it sees that it is no longer current.
    	Thread previousThread=simulateConnProgressBarThread;
    	isSimulateFinish=false;
    	simulateConnProgressBarThread=new Thread(new Runnable() {
			@Override
			public void run() {
				Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-evaluteTime="+evaluteTime);
        		// The loop ends once progressValue reaches 90 or a newer thread takes over.
        		// progressValue is not reset here, so a later start continues from the current value.
        		while(!isSimulateFinish && simulateConnProgressBarThread==Thread.currentThread()){
        			if(progressValue<90){
        				synchronized(NetStreamUpgradeFragment.this){
        					// The value is checked again inside the lock, because a finishing
        					// callback may have set 100, or a newer thread may have taken over,
        					// since the outer check. continue goes back to the loop condition.
        					if(progressValue>=90 || simulateConnProgressBarThread!=Thread.currentThread()){
        						continue;
        					}
        					// Adds 1 to 20 per step; for example 85 plus 12 gives 97, which is
        					// clamped to 90.
        					progressValue+=((int)(Math.random()*20))+1;
        					if(progressValue>90){
        						progressValue=90;
        					}
        					sendDonutProgress(progressValue,mNetStreamUpgradeFragmentHandler);
        				}
        				try{
        					//以evaluateTime时间的2/5作为基数取随机值，用于计算线程睡眠的时间
        					double sleepBaseicTime=(evaluteTime/5)*2*Math.random(); 
        					// Integer division comes first. With 420000, 420000/5*2 = 168000, and
        					// a random factor of 0.5 gives a sleep of 84000 ms.
        					long sleepTime=(long) Math.floor(sleepBaseicTime); 
        					Globals.debug(Globals.TAG, "NetStreamUpgradeFragment-sleepTime="+sleepTime);
        					Thread.sleep(sleepTime);
        				}catch(InterruptedException e){
        					// An interrupt cuts the sleep short. The loop condition then ends a
        					// replaced thread, while the current thread just takes its next step.
        					Globals.LogExec(Globals.TAG, "NetStreamUpgradeFragment--startSimulateConnProgressBarThread", e);
        				}
        			}else{
        				isSimulateFinish=true;       				
        			}
        		}
			}
		});
    	if(previousThread!=null){
    		previousThread.interrupt();
    	}
    	// Started only after the previous thread has been interrupted and the field already points
    	// at this new thread.
    	simulateConnProgressBarThread.start();
    }
}
