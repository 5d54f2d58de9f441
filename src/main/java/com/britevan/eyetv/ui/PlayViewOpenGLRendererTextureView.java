package com.britevan.eyetv.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.britevan.eyetv.portablelib.PLOpenGLRenderer;

/**
 * The renderer view of the *_surfacetexture layouts (Config.useSurfaceView() false): hands its
 * SurfaceTexture to a PLOpenGLRenderer in texture mode, reachable through the view's tag.
 */
public class PlayViewOpenGLRendererTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	protected PLOpenGLRenderer mOpenGLRenderer;

	public PlayViewOpenGLRendererTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mOpenGLRenderer = new PLOpenGLRenderer(true);
		setTag(mOpenGLRenderer);

		setSurfaceTextureListener(this);
	}

	public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
		mOpenGLRenderer.updateSurface(surface, w, h);
	}

	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
		mOpenGLRenderer.updateSurface(surface, w, h);
	}

	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mOpenGLRenderer.fullReset();
		return true;
	}

	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
