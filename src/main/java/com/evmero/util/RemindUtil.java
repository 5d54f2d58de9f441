/*
 * Shows user prompts: a reused toast, a progress hint dialog, and confirm dialogs, through one
 * instance per process. The send methods only pack their arguments into a Message on the caller's
 * Handler; the show methods read the same Bundle keys back, so a Handler that routes the MSG_
 * codes to them joins the two halves on the Handler's thread. State shared across calls includes
 * the current progress and hint dialogs, the remembered Activity, the static toast and the
 * isShowHintDialog flag. Show and hide requests cancel each other's pending messages so that the
 * last request wins.
 */
package com.evmero.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.eyetv.R;
import com.evmero.nettv.route.RalinkClient;

/**
 * 弹出各类提示(dialog、toast)
 */
public class RemindUtil {
	/**
	 * There is one instance per process. getInstanceRemind keeps the latest Activity it receives,
	 * and the back-key listener finishes that Activity.
	 */
	private static RemindUtil Remind;
	private static final String TAG = Globals.TAG;
	public static final int RequestCode_NOUSE = -1;
	/**
	 * Request codes are carried in the Bundle under "requestCode" so the receiver can tell which
	 * prompt a hint dialog belongs to.
	 */
	public static final int RequestCodeConnectRouteExec = 501;
	/**
	 * Holds the most recent dialog from either showHintDialog overload. The custom-view click
	 * listeners read it at click time, so a newer dialog replaces the one that callbacks receive.
	 */
	AlertDialog hintDialog;
	/**
	 * Handler what-codes. They share the caller's Handler, so they must stay distinct from each
	 * other and from the codes of any other message posted there.
	 */
	public static final int MSG_progressHintDialog = 65536;
	public static final int MSG_hideProgressHintDialog = 65537;
	public static final int MSG_SHOWHINTDIALOG = 119;
	/**
	 * Set by both sendShowHintDialog overloads and not cleared anywhere in this class. While it is
	 * true, further hint messages are dropped, so it has to be reset from outside before another
	 * one can be posted.
	 */
	public static boolean isShowHintDialog = false;
	Activity mActivity;
	private RemindUtil(Activity ct) {
		mActivity = ct;
	}
	
	/***
	 * 发出显示Toast提示的消息，由上层Handle接收并显示
	 * @param text 提示的内容
	 */
	public void sendToastMsg(String text,Handler handler){
		Message msg = handler.obtainMessage(MSG_ShowToast);
		Bundle bundle = new Bundle();
		bundle.putString(toast_Content_Key, text);
		msg.setData(bundle);
		// Posting at the front of the queue makes the toast jump ahead of messages already waiting
		// on the handler.
		handler.sendMessageAtFrontOfQueue(msg);
	}
	
	public static final int MSG_ShowToast = 629145;
	public static final String toast_Content_Key = "toast_Content_Key";
	public static Toast mToast = null;
	
	public void showToast(Context ctx, String showMsg) {
		 // One Toast is created lazily and kept for every later call. It keeps the context from
		 // the first call, and repeated calls replace its text instead of stacking new toasts.
		 if (RemindUtil.mToast == null) {  
			 synchronized (RemindUtil.class) {
				 if (RemindUtil.mToast == null) {  
					 RemindUtil.mToast = Toast.makeText(ctx, "",  
                                               Toast.LENGTH_SHORT);  
				 } 
			 }
         }  
         RemindUtil.mToast.setText(showMsg);  
         RemindUtil.mToast.show();  
    }
	public static RemindUtil getInstanceRemind(Activity context) {
		if (Remind == null) {
			synchronized (RemindUtil.class) {
				if (Remind == null) {
					Remind = new RemindUtil(context);
				}
			}
		}
		// A null argument keeps the previously stored Activity. Only the first non-null call
		// matters for construction, and every later non-null call replaces mActivity.
		if (context != null)
			Remind.mActivity = context;
		return Remind;
	}
	
	public void sendShowProgressHintDialog(Handler handler,String hintContent,boolean isOnkey)
	{
		Globals.debug(TAG, "Remind--sendShowProgressHintDialog");
		Message msg = handler.obtainMessage(MSG_progressHintDialog);
		Bundle bundle =  new Bundle();
		// The keys "hintText" and "isOnkey" are read back by showProgressHintDialog.
		bundle.putString("hintText", hintContent);
		bundle.putBoolean("isOnkey", isOnkey);
		msg.setData(bundle);
		handler.sendMessage(msg);		
	}  
	@TargetApi(11)
	public void showProgressHintDialog(Context context,Handler handler,Message msg)
	{		
		Globals.debug(TAG, "Remind--showProgressHintDialog");
		
		// Only one progress dialog is kept; a dialog already showing is cancelled before the new
		// one replaces the field.
		if(progressHintDialog != null && progressHintDialog.isShowing())
		{
			progressHintDialog.cancel();
		}
		
		// Drops any pending hide request, so a delayed hide queued for an earlier dialog cannot
		// close this one.
		if (handler.hasMessages(MSG_hideProgressHintDialog))
			handler.removeMessages(MSG_hideProgressHintDialog);	
		Bundle bundle = msg.getData();
		final String hintText = bundle.getString("hintText");
		final boolean isOnkey = bundle.getBoolean("isOnkey");
		
		Globals.debug(TAG, "Util--showProgressHintDialog hintText="+hintText);
		
		View view = LayoutInflater.from(context).inflate(R.layout.progress_diagog, null);
		
		TextView text = (TextView)view.findViewById(R.id.hint_title);
		text.setText(hintText);	

		// 初始化Dialog
		progressHintDialog = new Dialog(context);
		// Not cancelable, so back does not close it on its own. Only the key listener added below,
		// a hide call, or dismissDialog closes it.
		progressHintDialog.setCancelable(false);

		Window window = progressHintDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		params.x = 0;
		params.y = 0;

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Alpha 0.7 makes the whole dialog window 70% opaque. The same window settings are
		// repeated in setDialogShowAttr.
		params.alpha = 0.7f;

		window.setAttributes(params);

		// The window feature has to be requested before setContentView, or Android throws.
		progressHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressHintDialog.setContentView(view);
		progressHintDialog.show();

		// The back-key listener is attached only when the request asked for it, and only after
		// show().
		if (isOnkey)
			progressHintDialog.setOnKeyListener(onKeyListener);
	}
	public void dismissDialog(){
		if(progressHintDialog != null && progressHintDialog.isShowing())
		{
			progressHintDialog.dismiss();
		}
	}
	
	public void sendHideProgressHintDialog(Handler handler,int delay)
	{
		Globals.debug(TAG, "Remind--sendHideProgressHintDialog");
		// Removes a show request that is still queued, so it cannot reopen the dialog after this
		// hide.
		if (handler.hasMessages(MSG_progressHintDialog))
			handler.removeMessages(MSG_progressHintDialog);
		// delay is in milliseconds. For example, 2000 closes the dialog about 2 s later, unless a
		// show message arrives first and removes the pending hide.
		handler.sendEmptyMessageDelayed(MSG_hideProgressHintDialog, delay);
	}
	public void hideProgressHintDialog(Context context)
	{
		Globals.debug(TAG, "Remind--hideProgressHintDialog");
		// Cancels even when the dialog is no longer showing, and does nothing before the first
		// progress dialog exists.
		if(progressHintDialog != null)
		{
			progressHintDialog.cancel();
		}
	}
	
	private Dialog progressHintDialog;
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			Globals.debug(TAG, "Remind--sendHideProgressHintDialog onKeyListener--keyCode="+keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN)
			{
				dismissDialog();
				// Finishes the Activity last passed to getInstanceRemind, which may not be the
				// context the dialog was shown in.
				mActivity.finish();
			}
			// Returning false leaves the key unhandled, so normal dialog key processing still
			// runs.
			return false;
		}
	};
	public void showHintDialog(Activity ctx,int titleId,Boolean isShowCancel,DialogInterface.OnClickListener okListener
			,DialogInterface.OnClickListener cancelListener){
		Globals.debug(RalinkClient.TAG, "RemindUtil--showHintDialog hintMsg"+titleId+",isShowCancel="+isShowCancel);
		
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setCancelable(false); 
		b.setTitle(titleId);
		// isShowCancel is a Boolean that is unboxed below, so passing null throws.
		b.setNegativeButton(R.string.ok,okListener);
		// Cancel text goes on the positive button and ok on the negative one, so okListener handles ok
		// and cancelListener handles cancel.
		if (isShowCancel)
			b.setPositiveButton(R.string.cancel,cancelListener);
		// b.show() both creates and shows the dialog, and its result is kept in hintDialog.
		hintDialog = b.show();
	}	
	public void sendShowHintDialog(int requsetCode,int hintText,boolean isShowCancel,Handler handler)
	{
		if (!isShowHintDialog){			
			Message msg = handler.obtainMessage(MSG_SHOWHINTDIALOG);
			Bundle bundle = new Bundle();
			// hintMsg is an int resource id here but a String in the other overload, so the
			// receiver must read the key with the matching getter.
			bundle.putInt("hintMsg", hintText);
			bundle.putBoolean("isShowCancel", isShowCancel);
			bundle.putInt("requestCode", requsetCode);
			msg.setData(bundle);
			handler.sendMessage(msg);
			isShowHintDialog = true;
		}
	}
	
	public void sendShowHintDialog(int requestCode,String hintMsg,String content,String yesText,String noText,ClickDialogButton clickDialogButton,Handler handler){
		if (!isShowHintDialog){		
			Message msg = handler.obtainMessage(MSG_SHOWHINTDIALOG);
			// The callback travels in msg.obj, while the texts go in the Bundle.
			msg.obj =clickDialogButton;
			Bundle bundle = new Bundle();
			bundle.putInt("requestCode", requestCode);
			bundle.putString("hintMsg", hintMsg);
			bundle.putString("content", content);
			bundle.putString("yes", yesText);
			bundle.putString("no", noText);
			msg.setData(bundle);
			handler.sendMessage(msg);
			isShowHintDialog = true;
		}
	}
	/**
	 * Both callbacks receive the current hintDialog; this class does not dismiss it on click, so
	 * implementations must.
	 */
	public interface ClickDialogButton{
		void clickOkButton(AlertDialog HintDialog);
		void clickNoButton(AlertDialog HintDialog);
	}
	public void showHintDialog(Context ctx,String titlecontent,String content,String yesText,String noText,final ClickDialogButton clickDialogButton ){
		Globals.debug(TAG, "Remind--showHintDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		View view = View.inflate(ctx, R.layout.aliertdialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_No = null;
		TextView tv_Yes = null;
		// Divider between the two buttons, hidden when either button is hidden.
		View line = view.findViewById(R.id.yes_no_split);    
		// titlecontent, content, yesText and noText must not be null. An empty string hides the matching
		// view.
		if(!titlecontent.equals("")){
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(titlecontent);
		}else {
			tv_title.setVisibility(View.GONE);
		}
		
		TextView alert_hint = (TextView) view.findViewById(R.id.alert_hint);
		if(!content.equals("")){
			alert_hint.setVisibility(View.VISIBLE);
			alert_hint.setText(content);
			// Content is left-aligned when it contains both "1" and "2", for example "1. Power 2.
			// Cable", and centered otherwise.
			if(content.contains("1") && content.contains("2")){
				alert_hint.setGravity(Gravity.LEFT);
			}else {
				alert_hint.setGravity(Gravity.CENTER);
			}
		}else {
			alert_hint.setVisibility(View.GONE);
		}
		 tv_No = (TextView) view.findViewById(R.id.tv_alert_No);
		
		if(!noText.equals("")){
			tv_No.setText(noText);
			tv_No.setVisibility(View.VISIBLE);
			tv_No.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickDialogButton.clickNoButton(hintDialog);
					
				}
			});
		}else{
			line.setVisibility(View.GONE);
			tv_No.setVisibility(View.GONE);
		}
		tv_Yes = (TextView) view.findViewById(R.id.tv_alert_Yes);
		if(!yesText.equals("")){
			tv_Yes.setVisibility(View.VISIBLE);
			tv_Yes.setText(yesText);
			tv_Yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickDialogButton.clickOkButton(hintDialog);
					
				}
			});
		}else{
			tv_Yes.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		builder.setCancelable(false);
		hintDialog = builder.create();
		hintDialog.show(); 
		// The custom view is set after show(), once the AlertDialog has built its own layout, so
		// the custom view replaces that layout.
		hintDialog.setContentView(view);
	}
	/**
	 * Centers the dialog, sizes it to its content and sets 70% window opacity, the same values
	 * showProgressHintDialog applies inline.
	 */
	private void setDialogShowAttr(Dialog dialog)
	{
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		params.x = 0;
		params.y = 0;

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 0.7f;
		window.setAttributes(params);
	}
	
}
