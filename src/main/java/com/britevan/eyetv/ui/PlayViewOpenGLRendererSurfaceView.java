/*
 * Connects a SurfaceView's surface lifecycle to a PLOpenGLRenderer. surfaceChanged passes the
 * surface and its new size to updateSurface, and surfaceDestroyed fully resets the renderer.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.britevan.eyetv.portablelib.PLOpenGLRenderer;

public class PlayViewOpenGLRendererSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	protected PLOpenGLRenderer mOpenGLRenderer;

	public PlayViewOpenGLRendererSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mOpenGLRenderer = new PLOpenGLRenderer(false);
		// Other code can get the renderer from the view with getTag() without a cast to this
		// class.
		setTag(mOpenGLRenderer); //Just for easy access

		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Surface s = holder.getSurface();
		mOpenGLRenderer.updateSurface(s, w, h);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mOpenGLRenderer.fullReset();
	}
};
