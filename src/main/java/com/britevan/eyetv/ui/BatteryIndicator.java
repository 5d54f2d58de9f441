/*
 * Image view that shows a device's battery state. The level (0 to 1000) and charging state come
 * either from device properties through initWithDevice or from the setters, and each change calls
 * updateBatteryLevel. That method either shows a fixed charging image or builds a bitmap by
 * painting part of the full-battery image over a mutable copy of the empty one, as a continuous
 * bar or as separate segments. The segment count comes from the device's level resolution, and the
 * pixel range of the bar is chosen from the width of the battery drawable.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.pglue;

public class BatteryIndicator extends ImageView
{
	private final static String		TAG = "BatteryIndicator";
	
	/**
	 * Charging state 1 shows the charging image, 2 shows a full battery, and any other value draws
	 * the current level.
	 */
	protected int					mBatteryLevel = 0, mChargingState = 0; // level in %0..1000
	/**
	 * -1 means not yet computed; updateBatteryLevel computes it once from the device's resolution,
	 * and it stays -1 without that property, which gives a continuous bar.
	 */
	protected int					mNumSegments = -1;
	protected EyeTVDevice			mEyeTVDevice = null;
	/**
	 * Horizontal pixel range inside the battery bitmap that the bar fills; 0 means initialize has
	 * not found the drawable.
	 */
	protected int					mProgressLeft = 0, mProgressRight = 0; 

	public BatteryIndicator(Context context) 
	{
		super(context);
		initialize();
	}

	public BatteryIndicator(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize();
	}

	public BatteryIndicator(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}
	
	protected void initialize()
	{
		// Determine progress segment width
		Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.tspt_battery);
		if (original != null)
		{
			int w = original.getWidth();
			Log.i(TAG, String.format("tspt_battery width=%d", w));
			
			// Pick progress bounds depending on the bitmap width
			if      (w > 55) {mProgressLeft = 4; mProgressRight = 45;}
			else if (w > 35) {mProgressLeft = 3; mProgressRight = 30;}
			else             {mProgressLeft = 2; mProgressRight = 22;}
		}
		else
		{
			Log.e(TAG, "ERROR: tspt_battery is null");
		}
		Log.i(TAG, String.format("tspt_battery mProgressLeft=%d, mProgressRight=%d", mProgressLeft, mProgressRight));
	}
	
	/**
	 * Fixed values for the layout preview: a full battery in three segments.
	 */
	protected void initializeForXmlLayoutPreview()
	{
		mBatteryLevel = 1000; // in %0..1000
		mNumSegments = 3;
		mChargingState = 0;
		
		updateBatteryLevel();
	}
	
	public void initWithDevice(EyeTVDevice device)
	{
		mEyeTVDevice = device;
		if (mEyeTVDevice != null)
		{
			if (mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyBatteryLevel))
			{
		    	setBatteryLevel(mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevel));
		    	setChargingState(mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyChargingState));
			}
			else
			{
		    	// Devices without a battery level hide the view; flat UI uses INVISIBLE so the
		    	// view keeps its space.
		    	setVisibility(Config.isFlatUiEnabled() ? View.INVISIBLE : View.GONE);
			}
		}
	}
	
	public void setBatteryLevel(int level)
	{
		mBatteryLevel = level;
		updateBatteryLevel();
	}
	
	public void setChargingState(int chargingState)
	{
		mChargingState = chargingState;
		updateBatteryLevel();
	}
	
	public void updateBatteryLevel()
	{
		if (-1 == mNumSegments && null != mEyeTVDevice)
		{
			if (mEyeTVDevice.hasProperty(pglue.kCEGenericDevicePropertyBatteryLevelResolution))
			{
				int levelResolution = mEyeTVDevice.getCachedPropertyScalar(pglue.kCEGenericDevicePropertyBatteryLevelResolution);
				// For example, a resolution of 250 gives 1000/250+1 = 5 segments, and a resolution
				// below 1 is treated as 1, giving 1001.
				mNumSegments = 1000 / (levelResolution < 1 ? 1 : levelResolution) + 1;
			}
		}
		
		int drawableResourceId = -1;
		switch (mChargingState)		{
		    case 1:  drawableResourceId = R.drawable.tspt_battery_loading; break;
		    // A full charge with segments is drawn by forcing the level to 1000, which overwrites
		    // the stored level; without segments a fixed image is used.
		    case 2:  if (mNumSegments > 0)
		    {
		    	mBatteryLevel = 1000;
				drawBatteryRect() ;
				return;
		    }
		    else
		    {
		    	drawableResourceId = R.drawable.tspt_battery_loading_full;
		    }
		    break;
		    // Returns early so setImageResource is skipped, because drawBatteryRect already set
		    // the bitmap.
		    default: drawBatteryRect() ; return;
		}
		
		setImageResource(drawableResourceId);
	}
	
	private int levelToPos(int level)
	{
		// Positive levels are shifted one pixel to the right
		return (level > 0 ? 1 : 0) + ((mProgressRight - mProgressLeft) * level / 1000 + mProgressLeft);
	}
	
	private void drawBatteryRect()
	{
		// Debug check
		if (mProgressLeft <= 0 || mProgressRight <= 0)
		{
			Log.e(TAG, String.format("ERROR: mProgressLeft=%d, mProgressRight=%d -> reinitialize", mProgressLeft, mProgressRight));
			// Recovers when the constructor could not decode the drawable and left the bounds at
			// 0.
			initialize();
		}
		
		// Below 100, that is under 10 percent, the red images are used.
		boolean isAlmostEmpty = mBatteryLevel < 100;
		
		Bitmap 	original = BitmapFactory.decodeResource(getResources(), isAlmostEmpty ? R.drawable.tspt_battery_red : R.drawable.tspt_battery);
		Bitmap  progress = BitmapFactory.decodeResource(getResources(), isAlmostEmpty ? R.drawable.tspt_battery_full_red : R.drawable.tspt_battery_full);
		// Canvas needs a mutable bitmap, so the decoded empty image is copied before drawing on
		// it.
		Bitmap  battery = original.copy(Bitmap.Config.ARGB_8888, true);
		 
		Canvas  canvas = new Canvas(battery);
		 
		Paint   paint = new Paint();

		if (mNumSegments > 0) // Battery with segments
		{
			// Draw segments
			int fromPos = levelToPos(0);
			int numLevels = mNumSegments;
			// For example, with 5 segments and level 600, 600*4/1000 = 2, so segments 0 to 2 are
			// drawn; level 0 still draws the first segment.
			int maxLevel = mBatteryLevel * (numLevels - 1) / 1000; // = last segment to draw

			for (int level = 0; level <= maxLevel; ++level)
			{
				int val = (level + 1) * 1000 / numLevels;
				int toPos = levelToPos(val);
				// The right edge of each segment except the last is pulled in by one pixel to
				// leave a gap; with left 4 and right 45 and 5 segments, the first one runs from
				// x=4 to x=12.
				Rect rect = new Rect(fromPos, 0, toPos - (level == maxLevel ? 0 : 1), original.getHeight());
				// Source and destination rectangles are the same, so this copies that region of
				// the full image onto the same place on the empty one.
				canvas.drawBitmap(progress, rect, rect, paint); // Draw segment for current level

				fromPos = toPos;
			}
		}
		else // Battery without segments
		{
			// Example with left 4 and right 45: level 500 gives a right edge of 41*500/1000 + 4 + 1 = 25.
			Rect rect = new Rect(mProgressLeft, 0, levelToPos(mBatteryLevel), original.getHeight());
			canvas.drawBitmap(progress, rect, rect, paint); // Draw progress bar
		}
		
		setImageBitmap(battery);
	}
}
