/*
 * A modal dialog with a caption, a description, an optional text entry field, OK and Cancel
 * buttons, an optional progress bar and an optional countdown that closes it by itself. The
 * setters only store values in fields, and onCreate applies them when the views are built, so they
 * take effect only if called before the dialog is first created. OK, Cancel, Back and, if enabled,
 * the keyboard's editor action all go through callButtonHandlerAndDismiss, which passes the
 * entered text and the OK flag to the AlertListener and then closes the dialog. Each show clears
 * the text and restarts the countdown, and each dismiss stops it.
 */
package com.britevan.eyetv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.Timer;
import com.britevan.eyetv.utils.UIUtils;

public class AlertDialogEx extends Dialog {

	/**
	 * Notify the user about an alert event
	 */
	public interface AlertListener {
		/**
		 * The user has pressed OK or Cancel and the dialog will close.
		 * @param alert The notifying dialog
		 * @param pin The result string the user has entered in field.
		 * @param ok true if the user haspressed OK, otherwise false.
		 */
		public void OnAlert(Dialog alert, String pin, boolean ok);
	}
	
	private Context mContext;
	private AlertListener mListener;

	private String mCaptionStr;
	private String mAlertDescriptionStr;
	private String mAlertOkStr;
	private String mAlertCancelStr;

	private boolean mShowOkButton = true;
	private boolean mShowCancelButton = true;
	private boolean mShowProgressBar = false;
	private boolean mNeedPin;
	/**
	 * The value -1 means "not set" for the input type, text length, width and height, and onCreate
	 * applies only values other than -1.
	 */
	private int mTextInputType = -1;
	private int mMaxTextLength = -1;
	private int mMaxWidth = -1;
	private int mMaxHeight = -1;
	/**
	 * mWaitTime counts the remaining timer ticks, and mWaitTimeStart keeps the initial count so
	 * that show can restart the countdown.
	 */
	private Timer mWaitTimer = null;
	private int mWaitTime = 0;
	private int mWaitTimeStart = 0;
	private boolean mEnterAsOk;

	private boolean mDimBackground = true;
		
	protected TextView mCaption;
	private TextView mAlertDescription;

	protected EditText mAlertPin;
	protected View mAlertPinLayout;

	private ProgressBar mProgress;
	protected View mCaptionLayout;
	private Button mAlertOk;
	private Button mAlertCancel;

	public AlertDialogEx(Context context, AlertListener alertHandler, boolean needPin) {
		// A theme id of 0 selects the platform's default dialog theme in flat UI mode.
		super(context, Config.isFlatUiEnabled() ? 0 : R.style.AlertTheme);
		mContext= context;
		mListener= alertHandler;
		mNeedPin= needPin;
	}
	
	/**
	 * Override onCreate to setup main layout from xml
	 * Define method for OnClickListener
	 *
	 * @param	savedInstanceState		only used for super call
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, or the window rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutId= Config.isFlatUiEnabled() ? R.layout.alert_dialog_ex_flat : R.layout.alert_dialog_ex;
		setContentView(layoutId);
		
		if (true == mDimBackground) {
			UIUtils.dimBackground(getWindow(), 0.65f);
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		
		// Width and height are overridden only when setMaxWidth or setMaxHeight supplied a value,
		// otherwise the layout's XML size is kept.
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		if (mMaxHeight>-1) lp.height = mMaxHeight;
		if (mMaxWidth>-1) lp.width = mMaxWidth;
		layout.setLayoutParams(lp);

		mCaption = (TextView) findViewById(R.id.caption);
		mCaptionLayout = findViewById(R.id.caption_panel);
		
		if (mCaptionStr!=null) {
			mCaption.setVisibility(View.VISIBLE);
			mCaption.setText(mCaptionStr);
		}
		mAlertDescription = (TextView) findViewById(R.id.description);
		mAlertDescription.setText(((mAlertDescriptionStr!=null)? mAlertDescriptionStr : ""));		
		
		// This must be assigned before the editor action listener below, because that listener
		// calls mOkListener directly.
		mOkListener= new OkListener();
		mAlertOk = (Button) findViewById(R.id.btn_ok);
		mAlertOk.setOnClickListener(mOkListener);	
		mAlertOk.setText((mAlertOkStr!=null)? mAlertOkStr : "");		
		mAlertOk.setVisibility(mShowOkButton?View.VISIBLE:View.GONE);
		
		mAlertCancel = (Button) findViewById(R.id.btn_cancel);
		mAlertCancel.setOnClickListener(new CancelListener());
		mAlertCancel.setText((mAlertCancelStr!=null)?mAlertCancelStr:"");
		mAlertCancel.setVisibility(mShowCancelButton?View.VISIBLE:View.GONE);
		
		View buttonPanel= findViewById(R.id.buttonPanel);
		if (null != buttonPanel) {
			// hide button panel if both buttons hidden
			boolean hidePanel= !mShowCancelButton&&!mShowOkButton;
			buttonPanel.setVisibility(hidePanel ? View.GONE : View.VISIBLE);
		}
		
		mAlertPinLayout = findViewById(R.id.text_pin_layout);
		mAlertPin = (EditText) findViewById(R.id.text_pin);
		mAlertPin.setText("");
		mAlertPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the entry field gains focus, the keyboard is forced visible and the window
				// resizes so the buttons stay reachable.
				if (hasFocus) 
					getWindow().setSoftInputMode(WindowManager.LayoutParams
						.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		mProgress = (ProgressBar)findViewById(R.id.progressbar);
		mProgress.setVisibility(mShowProgressBar?View.VISIBLE:View.GONE);
		
		if (mTextInputType!=-1) mAlertPin.setInputType(mTextInputType);
		
		if (mMaxTextLength!=-1) {
			InputFilter[] in = new InputFilter[] {new InputFilter.LengthFilter(mMaxTextLength)};
			mAlertPin.setFilters(in);
		}
		if (mEnterAsOk) {
			mAlertPin.setOnEditorActionListener(
					new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Pressing the keyboard action acts like OK: the listener is notified and
						// the dialog closes. Returning false leaves the event unconsumed.
						mOkListener.onClick(v);
						return false;
					}
			});
		}
		// The field is still created when no PIN is needed, so callButtonHandlerAndDismiss can
		// read its text, which is then empty.
		if(mNeedPin == false)
			mAlertPinLayout.setVisibility(View.GONE);
	}

	public void setCaption(String message) {
		mCaptionStr = message;
	}

	public void setDescription(String message) {
		mAlertDescriptionStr = message;
	}

	public void setOkButton(String message) {
		mAlertOkStr = message;
	}

	public void setCancelButton(String message) {
		mAlertCancelStr = message;
	}


	public void showCancelButton(boolean mode) {
		mShowCancelButton = mode;
	}

	public void showOkButton(boolean mode) {
		mShowOkButton = mode;
	}
	
	public void showProgressBar(boolean mode) {
		mShowProgressBar = mode;
	}

	public void dimBackground(boolean mode) {
		mDimBackground = mode;
	}
	
	/**
	 * Calls made before onCreate are dropped, because mProgress is still null at that point.
	 */
	public void setProgressBarProgress(int progress) {
		if (mProgress!=null) mProgress.setProgress(progress); 
	}
	
	/**
	 * This relies on onCreate having created mAlertPin, which supplies the window token.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = 
			(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAlertPin.getWindowToken(), 0);				
	}
	
	protected void setTextInputType(int type) {
		mTextInputType = type;
	}
	
	public void setMaxTextLength(int maxlen) {
		mMaxTextLength = maxlen;
	}
	
	public void setMaxWidth(int width) {
		mMaxWidth = width;
	}

	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	public void setFlagHandleEnterAsOk(boolean en) {
		mEnterAsOk = en;
	}

	/**
	 * A wait_time of zero or less creates no timer. Worked example with 5 and progress on: the
	 * ticks see mWaitTime 5,4,3,2,1,0 and set the bar to 0,20,40,60,80,100. On the sixth tick the
	 * dialog is dismissed.
	 */
	public void setWaitTimer(final int wait_time, final boolean progress) {
		if (wait_time>0) {
			mWaitTime = wait_time;
			mWaitTimeStart = wait_time;
			mWaitTimer = new Timer(new Timer.TimerCallback() {
				@Override
				public boolean OnTimer(Timer timer) {
					// Callbacks from any timer other than the current mWaitTimer are ignored, for
					// example one replaced by a later setWaitTimer call.
					if(timer == mWaitTimer) {
						if (true == progress)
							setProgressBarProgress(100-mWaitTime*100/wait_time);	
	
						if (mWaitTime==0) {
							dismiss();
							mWaitTimer.stopTimer();
						}
						// The count is decremented after the zero check, so it ends at -1 until
						// show resets it.
						mWaitTime--;
					}
					return true;
				}
			}, 1000);
		}
	}

	private class OkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			callButtonHandlerAndDismiss(true);
		}
	}
	View.OnClickListener mOkListener;
	
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			callButtonHandlerAndDismiss(false);
		}
	}
	
	/**
	 * The listener runs before dismiss, so it sees the field text while the dialog is still
	 * showing. String.valueOf turns the Editable into a plain String.
	 */
	private void callButtonHandlerAndDismiss(boolean accept) {
		if (mListener!=null) mListener.OnAlert(this, String.valueOf(mAlertPin.getText()), accept);
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	
		// The countdown stops on every close route, including button clicks and Back.
		if (mWaitTimer!=null) mWaitTimer.stopTimer();
	}

	@Override
	public void show() {

		// Before the first show the field does not exist yet, and onCreate clears it itself.
		if (mAlertPin!=null) mAlertPin.setText("");
		
		if (mWaitTimer!=null) {
			// The countdown starts again from the full count on each show, even if an earlier show
			// ended it partway.
			mWaitTime = mWaitTimeStart;
			mWaitTimer.startTimer();
		}
		
		super.show();		
	}
	

	@Override
	public void onBackPressed() {
		// The Back key counts as Cancel: the listener receives ok=false before the dialog closes.
		callButtonHandlerAndDismiss(false);
	}
}
