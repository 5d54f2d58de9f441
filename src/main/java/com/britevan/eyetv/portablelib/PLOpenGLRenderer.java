/*
 * Links a device's video output to an Android drawing surface and controls the device's drawing
 * thread and screenshots. Callers set the device and supply a surface through updateSurface, which
 * calls reset. reset needs both, runs any pending calibration, then does either a full link or a
 * lighter relink with no surface. setDevice and fullReset mark the next reset as full. On texture
 * views the SurfaceTexture is first tried directly, and a Surface wrapped around it is used when
 * that fails.
 */
package com.britevan.eyetv.portablelib;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.utils.ThreadUtils;

public class PLOpenGLRenderer
{	
	//////////////////
	private static final String TAG = "PLOpenGLRenderer";
	//////////////////
	
	protected boolean mFullReset = true;
	/**
	 * Decides whether mSurface is cast to a SurfaceTexture (true) or passed on unchanged (false).
	 */
	protected boolean mIsTextureView;
	protected boolean mIsRendererThreadRunning = false;
	protected EyeTVDevice mDevice = null;
	/**
	 * Held as Object because it is either a SurfaceTexture or a surface-view surface; it is cast
	 * only on the texture-view paths.
	 */
	protected Object mSurface = null;
	protected int mWidth = 0, mHeight = 0;
	/**
	 * Frame id of the last screenshot; 0 means none has been taken.
	 */
	protected int mLastFrameId = 0;
	boolean mNeedToCalibrate = false;

	//----------------------------------------------------------------------
	public PLOpenGLRenderer(boolean pIsTextureView)
	{
		mIsTextureView = pIsTextureView;
	}//PLOpenGLRenderer

	//----------------------------------------------------------------------
	public void updateSurface(Object pSurface, int pWidth, int pHeight)
	{
		mSurface = pSurface;
		mWidth = pWidth;
		mHeight = pHeight;
		// A new surface or size relinks at once; without a device this does nothing and the link
		// waits for a later reset.
		reset();
	}//updateSurface

	//----------------------------------------------------------------------
	public void fullReset()
	{
		mFullReset = true;
	}

	//----------------------------------------------------------------------
	public void reset()
	{
		// Returns silently until both a device and a surface are known.
		if(null == mDevice || null == mSurface)
			return;
		
		calibrate();

		if(true == mFullReset)
		{
			if(true == mIsTextureView)
			{
				// The first attempt passes the SurfaceTexture itself with the flag set; if
				// linkSurface returns false, a Surface built around it is linked instead.
				if(!mDevice.linkSurface(Config.Soc.getOpenGLOutputFormat(), true, mSurface, false, mWidth, mHeight))
				{
					Surface surface = new Surface((SurfaceTexture)mSurface);
					mDevice.linkSurface(Config.Soc.getOpenGLOutputFormat(), false, surface, false, mWidth, mHeight);
				}
			}
			else//surface view
				mDevice.linkSurface(Config.Soc.getOpenGLOutputFormat(), false, mSurface, false, mWidth, mHeight);
			// Cleared after a full link, so later resets take the relink branch until setDevice or
			// fullReset sets it again.
			mFullReset = false;
		}
		else
		{
			//overwrite surface only
			mDevice.linkSurface(Config.Soc.getOpenGLOutputFormat(), false, null, false, mWidth, mHeight);
		}			
	}//reset

	//----------------------------------------------------------------------
	public void waitForSurface(int pTimeout)
	{
		// Polls every 100 ms until another thread supplies a surface or pTimeout milliseconds
		// pass; a timeout of 0 or less skips the loop.
		long timeToHang = System.currentTimeMillis() + pTimeout;
		long nowTime = System.currentTimeMillis();
		while (mSurface==null && timeToHang>System.currentTimeMillis())
		{
			Log.i(TAG, "# PLAYER # Waiting for surface");
			ThreadUtils.sleep(100);
		}
		Log.i(TAG, String.format("# PLAYER # Waited for for surface %d ms, found=%d", ((System.currentTimeMillis()-nowTime)), (mSurface==null?0:1)));
	}//waitForSurface

	//----------------------------------------------------------------------
	public void setDevice(EyeTVDevice pDevice)
	{
		mDevice = pDevice;
		mFullReset = true;
	}//setDevice

	//----------------------------------------------------------------------
	public void calibrate()
	{
		if(false == mNeedToCalibrate)
			return;//nothing to do

		if(true == mIsTextureView)
		{
			//on "!" retry with a Surface wrapping the texture
			String strRet = Config.calibrateVideo(Config.Soc.getOpenGLOutputFormat(), true, mSurface, "", mWidth, mHeight);
			if (strRet.equals("!"))
			{	
				Surface surface = new Surface((SurfaceTexture)mSurface);
				strRet = Config.calibrateVideo(Config.Soc.getOpenGLOutputFormat(), false, surface, "", mWidth, mHeight);
				// The wrapper serves only this calibration call, so it is released at once.
				surface.release();
			}
		}
		else
		{
			Config.calibrateVideo(Config.Soc.getOpenGLOutputFormat(), false, mSurface, "", mWidth, mHeight);
		}
		mNeedToCalibrate = false;
	}

	//----------------------------------------------------------------------
	public void makeScreenshot(Channel pChannel)
	{
		if(null == mDevice || null == mSurface)
			return; //can't do screenshot if we don't have linked surface..

		int frameId = mDevice.getDrawingThreadsLastValidFrameID();
		// Only a nonzero frame id that differs from the last one triggers a screenshot, so
		// repeated calls on the same frame do nothing.
		if (mLastFrameId != frameId && frameId != 0)
		{
			long nowTime = System.currentTimeMillis();
			mDevice.makeScreenshot(pChannel);
			Log.d(TAG, String.format("screenshot took %d ms", (System.currentTimeMillis()-nowTime)));

			mLastFrameId = frameId;
		}
	}//makeScreenshot

	//----------------------------------------------------------------------
	public void startRenderThread()
	{
		if(true == mIsRendererThreadRunning)
			return;//already runnning
		
		if(null == mDevice || null == mSurface)
			return;//can't start
		
		// Starts the device's drawing thread with a rate argument of 60.0; the flag then blocks a
		// second start.
		mDevice.startDrawingThread(60.0);
		
		mIsRendererThreadRunning = true;
	}

	//----------------------------------------------------------------------
	public void stopRenderThread()
	{
		if(false == mIsRendererThreadRunning)
			return;//not runnning
		
		// The flag is cleared even without a device, so a later start can proceed.
		if(null != mDevice)
			mDevice.stopDrawingThread();

		mIsRendererThreadRunning = false;
	}//stopRenderThread
	
	//----------------------------------------------------------------------
	public boolean isRendererThreadRunning()
	{
		return mIsRendererThreadRunning;
	}//isRendererThreadRunning

}//class PLOpenGLRenderer
