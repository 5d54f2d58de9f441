/*
 * Plays the video at the "url" intent extra in a full-screen landscape VideoView, with a sliding
 * control bar and touch gestures. A single Handler runs three timed tasks: it shows the bar, hides
 * it five seconds later while playing, and refreshes a buffering overlay each second with the KB
 * received since the last tick and the buffer percentage. MediaPlayer buffering updates drive the
 * seek bar and the time text. onTouch and the GestureDetector callbacks pick one gesture per drag
 * (horizontal scrub, right-side volume or left-side brightness) and apply it until the finger
 * lifts. onResume restarts playback and the overlay; onPause pauses and cancels the hide and
 * buffer messages.
 */
package com.britevan.eyetv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.britevan.eyetv.R;

public class PlusPlayActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
		GestureDetector.OnGestureListener, View.OnTouchListener{
	private VideoView mVideoView;
	private SeekBar mSeekBar;
	private Button mPlayBtn;
	private TextView mTimeTxt;
	private LinearLayout mControlLayout;
	private RelativeLayout mRootLayout;
	private String playUri;
	/**
	 * Last seek bar value (0 to 100), turned into a millisecond target when the thumb is released.
	 */
	private int seekProgress = 0;
	private static final String TAG = "PlusPlayActivity";
	/**
	 * Message codes handled by mHandler; each removeMessages call elsewhere cancels one of these
	 * pending tasks.
	 */
	private static final int MSG_SHOW_CONTROL_BAR = 1;
	private static final int MSG_HID_CONTROL_BAR = 2;
	private static final int MSG_LOAD_BUFFER = 3;
	/**
	 * Slide animations for the control bar, built in initUI and each lasting 200 ms.
	 */
	private Animation showAction;
	private Animation hideAction;
	private PowerManager.WakeLock m_wklk;
	
	
	private RelativeLayout play_buffer_layout;
	private TextView buffer_time;
	/**
	 * Cumulative and per-tick kilobyte counts from getUidRxBytes, used for the buffering overlay's
	 * speed text.
	 */
	private long old_KB, new_KB;
	private ProgressBar buffer_progress;
	
	
	/**
	 * Set once after the first layout pass and zero until then; onScroll splits the width into
	 * volume and brightness zones.
	 */
	private int playerWidth;
	private int playerHeight;
	
	
	private GestureDetector gestureDetector;
	private android.media.AudioManager audiomanager;
	
	/** 当前声音 **/
	private int currentVolume;
	/** 最大声音 **/
	private int maxVolume;
	/** 当前亮度 **/
	private float mBrightness = -1f;

	/** 是否为第一次触摸 */
	private boolean firstScroll = false;

	/** 播放进度改变 */
	private static final float STEP_PROGRESS = 2f;

	/** 当前播放时间 */
	private int playingTime;

	/** 视频总长度 */
	private int videoTotalTime;

	/**
	 * Values of GESTURE_FLAG; 0 means no gesture has been chosen for the current drag.
	 */
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	private static final int GESTURE_MODIFY_BRIGHT = 3;
	private static final float STEP_VOLUME = 2f;/* 声音调节标尺，数字越小幅度越大 */
	private RelativeLayout gesture_volume_layout;
	private RelativeLayout gesture_bright_layout;
	private RelativeLayout gesture_progress_layout;
	private TextView geture_tv_progress_time, geture_tv_volume_percentage, geture_tv_bright_percentage;
	private ImageView gesture_iv_progress, gesture_iv_player_volume, gesture_iv_player_bright;

	/**
	 * Gesture mode locked in by the first scroll of a drag and reset to 0 on ACTION_UP.
	 */
	private int GESTURE_FLAG = 0;
	private OrientationEventListener mOrientationListener;

	/**
	 * Sets up a full-screen landscape player for the "url" extra. The screen-dim wake lock is
	 * taken here and on each resume, and released in onPause.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		setContentView(R.layout.plus_player);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eyetv");
		m_wklk.acquire();
		playUri = getIntent().getStringExtra("url");
		initUI();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity but still passes the key to super, so default back handling also
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Landscape is forced on every resume; the orientation listener then flips between normal
		// and reverse landscape.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Creates a fresh listener on each resume; onPause disables it, and onResume always runs
		// before onPause, so the field is set there.
		startOrientationChangeListener();
		if (!m_wklk.isHeld()) {
			m_wklk.acquire();
		}
		// Re-arms the first-buffering-update check so the overlay started below is hidden once
		// data flows again.
		firstPlay = true;
		startPlay();
		showLoadingBuffer();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops sensor updates while in the background; onResume will create a new listener.
		mOrientationListener.disable();
		if (m_wklk.isHeld()) {
			m_wklk.release();
		}
		pausePlay();
		hideLoadingBuffer();
		// Cancels the pending auto-hide and the overlay refresh loop so neither fires while
		// paused.
		mHandler.removeMessages(MSG_HID_CONTROL_BAR);
		mHandler.removeMessages(MSG_LOAD_BUFFER);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@SuppressLint("NewApi")
	private void initUI(){
		mVideoView = (VideoView)findViewById(R.id.plus_video_view);
		mSeekBar = (SeekBar)findViewById(R.id.play_seekbar);
		mPlayBtn = (Button)findViewById(R.id.play_pause_btn);
		mTimeTxt = (TextView)findViewById(R.id.play_totaltime);
		mControlLayout = (LinearLayout)findViewById(R.id.control_layout);
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
		gesture_bright_layout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
		gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout); 
		geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
		geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
		geture_tv_bright_percentage = (TextView) findViewById(R.id.geture_tv_bright_percentage);
		
		gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
		gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
		gesture_iv_player_bright = (ImageView) findViewById(R.id.gesture_iv_player_bright);
		
		
		play_buffer_layout = (RelativeLayout) findViewById(R.id.play_buffer_layout);
		buffer_time = (TextView) findViewById(R.id.buffer_time);
		buffer_progress = (ProgressBar) findViewById(R.id.buffer_pregress);
		
		// Show slides the bar up from one full height below its place (Y 1.0 to 0); hide does the
		// reverse.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAction.setDuration(200);
        hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAction.setDuration(200);
        
        gestureDetector = new GestureDetector(this, this);
        // The root takes all touches and hands them to onTouch, which forwards them to the
        // detector.
        mRootLayout.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		mRootLayout.setOnTouchListener(this);
		
		audiomanager = (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC); 

        
        
        
        // Sizes are only known after layout, so they are read once in the first global layout
        // callback and the listener removes itself.
        ViewTreeObserver observer = mRootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   
                @Override
                public void onGlobalLayout() {
                	mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	playerWidth = mRootLayout.getWidth();
                	playerHeight = mRootLayout.getHeight();
                }
            });
		
		// Shows "00:00:00/00:00:00" until the first buffering update brings real times.
		mTimeTxt.setText(getTime(0)+"/"+getTime(0));
		mVideoView.setVideoURI(Uri.parse(playUri));
		mPlayBtn.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mVideoView.setOnCompletionListener(this);
		// Starts invisible so the first showControlBar call runs the slide-in animation.
		mControlLayout.setVisibility(View.INVISIBLE);
		
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					showLoadingBuffer();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					// Keeps the overlay if buffering ended but playback has not resumed.
					if (mp.isPlaying()) {
						hideLoadingBuffer();
					}
				}
				// Returning false leaves the event unhandled, so the VideoView's default handling
				// also runs.
				return false;
			}
		});
		
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
            @Override  
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideLoadingBuffer(); 
                // Returning false lets VideoView run its own error handling after the overlay is
                // hidden.
                return false;
            }  
        });
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so every message runs on the
	 * UI thread and may touch views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_CONTROL_BAR:
				showControlBar();
				break;
			case MSG_HID_CONTROL_BAR:
				hideControlBar();
				break;
			case MSG_LOAD_BUFFER:
				getLoadingBuffer();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * 显示控制条
	 */
	private void showControlBar(){
		Log.i(TAG, "--------MSG_SHOW_CONTROL_BAR------");
		if(mControlLayout.getVisibility() != View.VISIBLE){
			mControlLayout.startAnimation(showAction);
			mControlLayout.setVisibility(View.VISIBLE);
		}
		// Any pending hide is cancelled first, so each call restarts the five-second timer.
		mHandler.removeMessages(MSG_HID_CONTROL_BAR);
		// While paused no hide is scheduled, so the bar stays on screen.
		if(mVideoView.isPlaying()){
			mHandler.sendEmptyMessageDelayed(MSG_HID_CONTROL_BAR, 5000);
		}
	}
	
	/**
	 * 隐藏控制条
	 */
	private void hideControlBar(){
		if(mControlLayout.getVisibility() != View.INVISIBLE){
			mControlLayout.startAnimation(hideAction);
			mControlLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * Reschedules itself every 1000 ms until hideLoadingBuffer removes the message. The delta is
	 * the KB received in the last tick, for example 5000 then 5120 gives 120.
	 */
	private void getLoadingBuffer(){
		if (play_buffer_layout.getVisibility() != View.VISIBLE)
			play_buffer_layout.setVisibility(View.VISIBLE);
		new_KB = getUidRxBytes() - old_KB;
		old_KB = getUidRxBytes();
		String kb = String.format(getResources().getString(R.string.myeyetv_plus_loading_buffer),
				new_KB);
		buffer_time.setText(kb);
		buffer_progress.setProgress(mVideoView.getBufferPercentage());// 缓冲百分比
		mHandler.sendEmptyMessageDelayed(MSG_LOAD_BUFFER, 1000);
	}
	
	
	/**
	 * Resets the baseline so the first tick reports only traffic since the overlay started;
	 * removing pending ticks first keeps a single refresh loop running.
	 */
	private void showLoadingBuffer(){
		old_KB = getUidRxBytes();
		mHandler.removeMessages(MSG_LOAD_BUFFER);
		mHandler.sendEmptyMessage(MSG_LOAD_BUFFER);
	}
	private void hideLoadingBuffer(){
		play_buffer_layout.setVisibility(View.GONE);
		mHandler.removeMessages(MSG_LOAD_BUFFER);
	}

	/**
	 * Returns the KB received by this app's uid since device boot, or 0 where TrafficStats reports
	 * UNSUPPORTED. Integer division drops partial kilobytes.
	 */
	public long getUidRxBytes() {
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "ai.uid==" + ai.uid);
		// 总共收到的数据(KB)
		long totalRxBytes = TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidRxBytes(ai.uid) / 1024);
		return totalRxBytes;
	}
	
	
	/**
	 * 开始播放
	 */
	private void startPlay(){
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
		}
		// The button shows the pause icon while playing; pausePlay switches it back to the play
		// icon.
		mPlayBtn.setBackgroundResource(R.drawable.plus_pause_btn_bg);
		// Showing the bar also restarts its auto-hide timer, now that playback is running.
		mHandler.sendEmptyMessage(MSG_SHOW_CONTROL_BAR);
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlay(){
		if (mVideoView.isPlaying()){
			mVideoView.pause();
		}
		mPlayBtn.setBackgroundResource(R.drawable.plus_play_btn_bg);
		mHandler.sendEmptyMessage(MSG_SHOW_CONTROL_BAR);
	}
	
	
	
	/**
	 * Formats milliseconds as HH:MM:SS, for example 3725000 ms gives 3725 s, which is 01:02:05.
	 * Hours are not wrapped at 24.
	 */
	private String getTime(int s)
    {
        int ms = s / 1000;
        int mss = ms % 60;
        int mm = (ms / 60) % 60;
        int hh = (ms / 60) / 60;
        return this.getType(hh) + ":" + this.getType(mm) + ":"
                + this.getType(mss);
    }
    
    /**
     * Zero-pads values below 10 to two digits.
     */
    private String getType(int t)
    {
    	String value;
    	
        if (t < 10)
        	value = "0" + t;
        else
        	value = String.valueOf(t);
        return value;
        
    }

	@Override
	public void onClick(View v) {
		if(mPlayBtn == v){
			if(mVideoView.isPlaying()){
				pausePlay();
			}else{
				startPlay();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Updates arrive repeatedly during playback, so this listener also serves as the periodic
		// refresh of the position and time.
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			int currentPosition, duration;
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            	
            	// Only the first buffering update after prepare or resume hides the loading
            	// overlay and shows the bar.
            	if (firstPlay) {
            		mHandler.sendEmptyMessage(MSG_SHOW_CONTROL_BAR);
            		hideLoadingBuffer();
            		firstPlay = false;
            	}
                currentPosition = mVideoView.getCurrentPosition();
                duration = mVideoView.getDuration();  
                
                // Converts position to a 0–100 percent, for example 30000 of 120000 ms gives 25; a
                // zero or unknown duration gives 0.
                int progress = duration > 0 ? currentPosition * 100 / duration : 0;
                mSeekBar.setProgress(progress);
                // The secondary track shows how much is buffered, as a percent.
                mSeekBar.setSecondaryProgress(percent);
                mTimeTxt.setText(getTime(currentPosition)+"/"+getTime(duration));
            }
        }); 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Stores every change, including the programmatic setProgress calls from buffering
		// updates, so only the value at release matters.
		seekProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses while the thumb is dragged so the buffering updates do not move it back.
		pausePlay();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// For example, a duration of 200000 ms at progress 40 seeks to 80000 ms.
		int seekPosition = mVideoView.getDuration() * seekProgress/100;
		mVideoView.seekTo(seekPosition);
		startPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// pausePlay restores the play icon and shows the bar without scheduling a hide, so the
		// finished state stays visible.
		pausePlay();
		mSeekBar.setProgress(100);
		mVideoView.seekTo(mVideoView.getDuration());
		hideLoadingBuffer();
	}
	
	
	/**
	 * Touch-down coordinates, used by onTouch to tell a tap from a drag.
	 */
	private float mOldX = 0, mOldY = 0;
	private boolean firstPlay = true;
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch getAction==" +	event.getAction() + "mOldX :" + mOldX + ";getX="+ event.getX());
		if (event.getAction() == MotionEvent.ACTION_UP ) {
			// A lift within 10 px of the touch-down point on both axes counts as a tap and shows
			// the bar.
			if (Math.abs(mOldX - event.getX()) <= 10 && Math.abs(mOldY - event.getY()) <= 10) {
				showControlBar();
			}
			// The scrub target only changes in onScroll; it is applied on lift, converting seconds
			// to milliseconds.
			if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
				mVideoView.seekTo(playingTime * 1000);
				startPlay();
			}
			GESTURE_FLAG = 0;
			gesture_volume_layout.setVisibility(View.GONE);
			gesture_bright_layout.setVisibility(View.GONE);
			gesture_progress_layout.setVisibility(View.GONE);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mOldX = event.getX();
			mOldY = event.getY();
		}
		// Every event also goes to the detector, which calls onDown and onScroll below.
		return gestureDetector.onTouchEvent(event);
	}



	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the next onScroll as the first of this drag so it picks the gesture mode.
		firstScroll = true;
		return false;
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Uses the drag's starting X, not the onTouch field, to pick the volume or brightness
		// zone.
		float mOldX = e1.getX();
		if (firstScroll) {
			// The first scroll's direction picks the mode; equal distances count as horizontal.
			// Playback is paused during a scrub.
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {// 横向滑动
				gesture_progress_layout.setVisibility(View.VISIBLE);
				gesture_volume_layout.setVisibility(View.GONE);
				gesture_bright_layout.setVisibility(View.GONE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
				playingTime = mVideoView.getCurrentPosition() / 1000;// 秒
				videoTotalTime = mVideoView.getDuration() / 1000;
				pausePlay();
			} else {
				// Right two fifths control volume and left two fifths brightness; with a width of
				// 1920 that means X above 1152 or below 768. A vertical drag in the middle fifth
				// leaves the flag at 0, so it does nothing.
				if (mOldX > playerWidth * 3.0 / 5) {// 音量
					gesture_volume_layout.setVisibility(View.VISIBLE);
					gesture_bright_layout.setVisibility(View.GONE);
					gesture_progress_layout.setVisibility(View.GONE);
					GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
				} else if (mOldX < playerWidth * 2.0 / 5) {// 亮度
					gesture_bright_layout.setVisibility(View.VISIBLE);
					gesture_volume_layout.setVisibility(View.GONE);
					gesture_progress_layout.setVisibility(View.GONE);
					GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
				}
			}
		}
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
			// 横向滑动改变播放进度，每步3秒
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				int totalSeconds = mVideoView.getDuration() / 1000;//播放总时间（秒）
				if (distanceX >= dip2px(this, STEP_PROGRESS)) {// 快退，用步长控制快退速度，可微调
					gesture_iv_progress.setImageResource(R.drawable.player_backward);
					if (playingTime > 3) {// 避免为负
						playingTime -= 3;
					} else {
						playingTime = 0;
					}
				} else if (distanceX <= -dip2px(this, STEP_PROGRESS)) {// 快进
					gesture_iv_progress.setImageResource(R.drawable.player_forward);
					// Near the end the target jumps to 10 seconds before the end: with 100 s total
					// it steps forward while below 84, then becomes 90.
					if (playingTime < (totalSeconds - 16)) {// 避免超过总时长
						playingTime += 3;
					} else {
						totalSeconds -= 10;
						playingTime = totalSeconds;

					}

				}
				if (playingTime < 0) {
					playingTime = 0;
				}
				geture_tv_progress_time.setText(getTime(playingTime * 1000));
			}
		} else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {// 音量
			// Rereads the stream volume on each event so changes made elsewhere, such as hardware
			// keys, are picked up.
			currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// A positive distanceY means the finger moved up, so the volume goes up one unit
				// per qualifying event.
				if (distanceY >= dip2px(this, STEP_VOLUME)) {// 音量调大
					if (currentVolume < maxVolume) {// 为避免调节过头，导致调节时产生噪音
						currentVolume++;
					}
					gesture_iv_player_volume.setImageResource(R.drawable.player_volume);
				} else if (distanceY <= -dip2px(this, STEP_VOLUME)) {// 音量调小
					if (currentVolume > 0) {
						currentVolume--;
						if (currentVolume == 0) {// 静音，设定静音独有的图片
							gesture_iv_player_volume.setImageResource(R.drawable.player_silence);
						}
					}
				}
				// At half volume or less, but not muted, the low-volume icon replaces the one set
				// above.
				if (currentVolume <= maxVolume / 2 && currentVolume > 0) {
					gesture_iv_player_volume.setImageResource(R.drawable.player_volume_min);
				}
				// For example, 7 of a maximum of 15 gives 46% after integer division.
				int percentage = (currentVolume * 100) / maxVolume;
				geture_tv_volume_percentage.setText(percentage + "%");
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

			}

		} else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
			gesture_iv_player_bright.setImageResource(R.drawable.player_bright);
			WindowManager.LayoutParams lpa = getWindow().getAttributes();
			// This local shadows the field. A window still on the system default has a negative
			// value, so its first step is clamped below to 0.01.
			float mBrightness = lpa.screenBrightness;
			if (distanceY >= dip2px(this, STEP_VOLUME)) {
				if (mBrightness < 1.0f) {
					mBrightness += 0.05;
				}
			} else if (distanceY <= -dip2px(this, STEP_VOLUME)) {
				if (mBrightness > 0f) {
					mBrightness -= 0.05;
				}
			}
			// The result is clamped to 0.01 through 1, so the screen never goes fully dark. Each
			// step is 0.05, using the same 2 dp threshold as volume.
			lpa.screenBrightness = mBrightness;
			if (lpa.screenBrightness > 1) {
				lpa.screenBrightness = 1;
			} else if (lpa.screenBrightness < 0.01f) {
				lpa.screenBrightness = 0.01f;
			}
			getWindow().setAttributes(lpa);
			geture_tv_bright_percentage.setText(((int) (lpa.screenBrightness * 100)) + "%");
		}
		// Clearing the flag after the first event locks the chosen mode for the rest of the drag.
		firstScroll = false;
		// Returning false leaves the scroll unconsumed; onTouch returns the detector's result, and
		// onDown also returns false.
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Rounds to the nearest pixel, for example 2 dp at density 3.0 gives 6.5, which becomes 6.
	 */
	private int dip2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	
	private void  startOrientationChangeListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Reported while the device lies flat; the orientation is left unchanged.
                if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // Readings within 10 degrees of 0 or 90 pick reverse landscape, and readings near
                // 180 or 270 pick landscape; readings between these bands keep the current
                // orientation.
                if (rotation > 350 || rotation < 10) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if(rotation>80&&rotation<100){
                	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (rotation>170&& rotation<190) {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else if (rotation>260&&rotation<280) {
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
            }
        };

        mOrientationListener.enable();
    }
}
