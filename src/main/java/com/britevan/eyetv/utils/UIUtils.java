/*
 * Stateless view and window helpers: API-level-aware backgrounds and popup menus, window dimming,
 * an IPv4 input filter, a spinner adapter, autoscan result text and dp-to-pixel conversion.
 */
package com.britevan.eyetv.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.britevan.eyetv.R;

public class UIUtils {
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable)
	{
		// Below API 16 only the deprecated setBackgroundDrawable exists.
		if(true == ApiLevel.isBelow(Build.VERSION_CODES.JELLY_BEAN))
			view.setBackgroundDrawable(drawable);
		else	
			view.setBackground(drawable);
	}
    
    public static void dimBackground(Window window, float fAmount)
    {
    	if(null == window)
    		return;
    	WindowManager.LayoutParams lp = window.getAttributes();
    	if(null != lp)
    	{
        	lp.dimAmount = fAmount;
        	// The edited attributes take effect only once written back. FLAG_DIM_BEHIND makes
        	// dimAmount, normally 0 to 1, apply to content behind the window.
        	window.setAttributes(lp);
        	window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	}
    }    

	public static String getAutoscanResultForChannelsCount(Context context, int channelsCount) {
		String s = null;

		// Exactly one channel gets the singular message with only the app name; every other count,
		// zero included, uses the plural form with the count.
		if (1 == channelsCount) {
			s = String.format(context.getString(R.string.first_run_autotune_success_1), context.getString(R.string.app_name));
		} else {
			s = String.format(context.getString(R.string.first_run_autotune_success), context.getString(R.string.app_name), channelsCount);
		}
		return s;
	}
	
	public static InputFilter[] getIpAddressInputFilter()
	{
		InputFilter[] arrayFilter = {
                // restricts input to an IPv4 address
				new InputFilter() {

                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                    {
                        // Deletions, where end equals start, are always accepted. An insertion is
                        // checked against the whole text it would produce. Returning "" rejects
                        // the edit, and null keeps it.
                        if (end > start)
                        {
                            String dest_str = dest.toString();
                            String temp_str = dest_str.substring(0, dstart) + source.subSequence(start, end) + dest_str.substring(dend);

                            // check the regex
                            if ( ! temp_str.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
                                return "";

                            // split ip string into segments
                            String segments[] = temp_str.split("\\.");

                            // reject segments above 255
                            for (int i = 0; i < segments.length; i++)
                            {
                                // The regex lets partial addresses such as "192.168." through
                                // while typing. split drops the trailing empty part, so each
                                // segment here has 1 to 3 digits. "192.300" is rejected because
                                // 300 exceeds 255.
                                if (Integer.valueOf(segments[i]).intValue() > 255)
                                    return "";
                            }
                        }
                        return null;
                    }
				}};
		
		return arrayFilter;
				
	}

	public static ArrayAdapter<String> getSpinnerAdapter(Context context) {	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	
	@SuppressLint("NewApi")
	public static PopupMenu getPopupMenu(Context context, View anchor, int nGravity)
	{
		PopupMenu popupMenu = null;
		// The gravity constructor needs API 19; below that, nGravity is ignored.
		if(true == ApiLevel.isEqualOrAbove(Build.VERSION_CODES.KITKAT))
			popupMenu = new PopupMenu(context, anchor, nGravity);
		else
			popupMenu = new PopupMenu(context, anchor);
		return popupMenu;
	}
	
	public static int getPixelsFromDensity(double dp, double density)
	{
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int)(dp * density + 0.5);
	}
	
}
