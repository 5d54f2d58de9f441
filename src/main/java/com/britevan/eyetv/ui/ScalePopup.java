/*
 * Builds a bubble popup, shown with Gravity.BOTTOM relative to its anchor, that holds a row of
 * zoom-mode buttons added one at a time by the caller. Tapping a button copies its icon onto the
 * anchor, which must therefore be an ImageButton, and passes the button's zoom type to the
 * EyeTVDevice. The popup stays open only while Feature.RemoteControl is enabled. Each button is
 * tagged with its icon resource id so removeImageButton can find it again, and the remaining
 * methods pass straight through to PopupBubble's view handling.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.base.EyeTVDevice;

/////////////////////////////////////////////////////////////////////////////////////////
/*
 * PopupBubble extension, a bubble with buttons to set which scaling to player (zoom) 
 */
public class ScalePopup extends PopupBubble
{
	/////////////////////////////////////////////////////////////////////////////////////
	static int 	BUTTON_PADDING 	= 15;
		
	/////////////////////////////////////////////////////////////////////////////////////
	public ScalePopup(Context context, View anchor, PopupWindow.OnDismissListener onDismiss, View.OnKeyListener onKeyListener)
	{
		//=============================================================================
		super(context, anchor, R.layout.contents_popup_scale, onDismiss, onKeyListener, Gravity.BOTTOM);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public ScalePopup(Context context, View anchor, PopupWindow.OnDismissListener onDismiss)
	{
		//=============================================================================
		super(context, anchor, R.layout.contents_popup_scale, onDismiss, Gravity.BOTTOM);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	public void addImageButton(final int icon, final int type, final EyeTVDevice device)
	{
		//=============================================================================
		ImageButton image = (ImageButton) createView(R.layout.titlebar_button);
		
		// The icon id serves as both the image and the tag. If two buttons share an icon,
		// removeImageButton can reach only one of them.
		image.setImageResource(icon);
		image.setTag(icon);
		// setPadding takes pixels, so every button gets 15 px on each side no matter the screen
		// density.
		image.setPadding(BUTTON_PADDING, BUTTON_PADDING, BUTTON_PADDING, BUTTON_PADDING);
		
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//=============================================================================
				((ImageButton)mAnchor).setImageResource(icon);
				// The anchor's icon is updated before the device call, so the anchor shows the new
				// mode right away.
				device.playerSetZoomType(type, true);
				// With RemoteControl enabled the popup stays open after a pick; otherwise it
				// closes.
				if(Feature.RemoteControl==false)
				{
					dismiss();
				}
			}
		});
		
		//set key listener
		if(null!=mKeyListener)
		{
			// A key listener exists only when the four-argument constructor supplied one.
			image.setOnKeyListener(mKeyListener);
		}
		
		//Add view to popup
		addView(image);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	public void removeImageButton(int icon)
	{
		//=============================================================================
		removeView(findViewWithTag(icon));
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	public void removeAllButtons()
	{
		//=============================================================================
		removeAllViews();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	public int getButtonsCount()
	{
		//=============================================================================
		return getChildCount();
	}
}
