/*
 * Styles the app's flat UI: it fills in the title bar's caption, action buttons, search view and
 * coloured bottom line, tints menu icons with a category glow, sizes panels, and swaps in a light
 * typeface. Most entry points first check Config.isFlatUiEnabled(), and some also check tablet
 * mode, then do nothing when the check fails. Category numbers 1 to 5 pick a colour family for
 * both the glow and the bottom line. Theme choice and light-font use come from Settings.Advanced
 * values, and the light typeface is loaded once and kept in a static cache.
 */
package com.britevan.eyetv.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Log;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.BasicFragment;
import com.britevan.eyetv.ui.controls.EPGEventProgress;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;

public class FlatUiUtils {
	
	private static final String TAG = "FlatUiUtils";
	
	protected static final int TITLE_FONT_SIZE_SP = 22;
	protected static final int DESCRIPTION_FONT_SIZE_SP = 14;
	
	/**
	 * Pairs a display name with a style resource id for the theme picker; an id of -1 marks an
	 * entry with no style of its own.
	 */
	public static class Theme {
		public String mName;
		public int mThemeId;
		public Theme(String name, int themeId) {
			mName = name;
			mThemeId = themeId;
		}
	}
	
	/**
	 * The Ui_Theme setting is an index into this array, so reordering entries changes which theme
	 * a stored setting selects.
	 */
	public static Theme[] Themes = {
		new Theme("Dark (Solid background)",R.style.EyeTV_AppTheme_Holo),
		new Theme("Dark (Gradient background)",R.style.EyeTV_AppTheme_Holo_Gradient),
		new Theme("Light",R.style.EyeTV_AppTheme_Holo_Light),
		new Theme("Light (Dark action bar)",R.style.EyeTV_AppTheme_Holo_Light_DarkActionBar),
		new Theme("iOS",-1)
	};
	
	/**
	 * Maps a root menu item number to a glow colour resource: 1 live TV, 2 recordings, 3 guide, 4
	 * plus, 5 settings; any other number falls back to android.R.color.white. Uses the same
	 * numbering as getBottomColorForActionBar.
	 */
	public static int getGlowColorForRootItem(int rootItem) {
		int glow = android.R.color.white;
		switch(rootItem) {
			case 3:
				glow = R.color.flat_ui_guide_tint_color_category_glow;
			break;
			
			case 2:
				glow = R.color.flat_ui_recordings_tint_color_category_glow;
			break;
			
			case 1:
				glow = R.color.flat_ui_live_tv_tint_color_category_glow;
			break;
			
			case 4:
				glow = R.color.flat_ui_plus_tint_color_category_glow;
			break;
			
			case 5:
				glow = R.color.flat_ui_settings_tint_color_category_glow;
			break;
		}		
		return glow;
	}
	
	/**
	 * Returns the bright colour resource for a category using the 1 to 5 numbering of
	 * getGlowColorForRootItem, with android.R.color.white for unknown values. Callers pass the
	 * result to setBackgroundResource.
	 */
	public static int getBottomColorForActionBar(int category) {
		
		int tintColor = android.R.color.white;
		switch (category) {
			case 1: 
				tintColor = R.color.flat_ui_live_tv_tint_color_category_bright;
				break;
			case 2: 
				tintColor = R.color.flat_ui_recordings_tint_color_category_bright;
				break;
			case 3: 
				tintColor = R.color.flat_ui_guide_tint_color_category_bright;
				break;
			case 4: 
				tintColor = R.color.flat_ui_plus_tint_color_category_bright;
				break;
			case 5: 
				tintColor = R.color.flat_ui_settings_tint_color_category_bright;
				break;
		}	
		return tintColor;
	}
	
	public static enum ActionButton
	{
		MENU,
		SEARCH,
		SORT,
		HELP,
		CALENDAR,
		DISCARD,
		VOLUME
	};
	
	/**
	 * Fragments passed to updateFlatUiActionBar act as this callback, so each shown button reports
	 * its enum value and the clicked view, which can serve as a popup anchor.
	 */
	public static interface ActionButtonCallback {
		void onActionButtonClicked(ActionButton button, View anchor);
	}
	
	/**
	 * Only shows and wires a button when the set contains it and the button view, set, value and
	 * callback are all non-null; otherwise the view is left exactly as the layout declared it.
	 * Buttons are never hidden here, so one made visible earlier stays visible.
	 */
	private static void setupActionButton(final ActionButtonCallback callback, View button, EnumSet<ActionButton> buttons, final ActionButton actionButton)
	{
		if (null==buttons) return;
		if (null==actionButton) return;
		
		if ((buttons.contains(actionButton) == false) || (null == button) || (null == callback)) {
			return;
		}
		
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onActionButtonClicked(actionButton,v);
			}
		}); 
	}
	
	/**
	 * Fills in the flat title bar inside the fragment's own view; it returns quietly when the
	 * fragment has no view yet, so it must run after the view exists. Every lookup is
	 * null-checked, so layouts may leave out any of these parts.
	 */
	public static void updateFlatUiActionBar(final BasicFragment fragment,boolean clickable,boolean searchvisible,String caption,int category,EnumSet<ActionButton> buttons) 
	{
		if ((null==fragment) || !Config.isFlatUiEnabled()) return;
		
		View view = fragment.getView();
		if (null==view) return;
		
		TextView captionView = (TextView)view.findViewById(R.id.titlebar_flat_caption);
		if (null!=captionView) { 
			// A null caption keeps whatever text the layout or an earlier call set.
			if (null!=caption) {
				captionView.setText(caption);
			}
			
			captionView.setClickable(clickable);
			if (true==clickable) {
				captionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.onBackPressed();
					}
				});
			} else {
				// A caption that is not clickable loses its compound drawables, so no back
				// indicator is shown beside text that does nothing when tapped.
				captionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			captionView.setVisibility(View.VISIBLE);
		}
		
		setupActionButton(fragment,view.findViewById(R.id.menu),buttons,ActionButton.MENU);
		setupActionButton(fragment,view.findViewById(R.id.search),buttons,ActionButton.SEARCH);
		setupActionButton(fragment,view.findViewById(R.id.sort),buttons,ActionButton.SORT);
		setupActionButton(fragment,view.findViewById(R.id.help),buttons,ActionButton.HELP);
		setupActionButton(fragment,view.findViewById(R.id.calendar),buttons,ActionButton.CALENDAR);
		setupActionButton(fragment,view.findViewById(R.id.discard),buttons,ActionButton.DISCARD);
		setupActionButton(fragment,view.findViewById(R.id.volume),buttons,ActionButton.VOLUME);
		
		// The search view is only ever made visible here; passing false does not hide one that is
		// already shown.
		if (true == searchvisible) 
		{
			SearchView searchView = (SearchView)view.findViewById(R.id.search_view);
			if (null!=searchView) {
				
				updateSearchViewImeOptions(searchView);
				
				searchView.setVisibility(View.VISIBLE);
			}
		}
		
		int tintColor = getBottomColorForActionBar(category);
		// A non-positive id would not be a usable resource, so the bottom line keeps its current
		// background in that case.
		if (tintColor>0) {
			ImageView bottomline = (ImageView)view.findViewById(R.id.titlebar_flat_bottom_line);
			if (null!=bottomline) {
				bottomline.setBackgroundResource(tintColor);
			}
		}
	}
	
	/**
	 * Same as updateFlatUiActionBar, except that the caption calls onEvmeroBackPressed.
	 */
	public static void updateEvmeroFlatUiActionBar(final BasicFragment fragment,boolean clickable,boolean searchvisible,String caption,int category,EnumSet<ActionButton> buttons) 
	{
		if ((null==fragment) || !Config.isFlatUiEnabled()) return;
		
		View view = fragment.getView();
		if (null==view) return;
		
		TextView captionView = (TextView)view.findViewById(R.id.titlebar_flat_caption);
		if (null!=captionView) { 
			if (null!=caption) {
				captionView.setText(caption);
			}
			
			captionView.setClickable(clickable);
			if (true==clickable) {
				captionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This is the only line that differs from updateFlatUiActionBar.
						fragment.onEvmeroBackPressed();
					}
				});
			} else {
				captionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			captionView.setVisibility(View.VISIBLE);
		}
		
		setupActionButton(fragment,view.findViewById(R.id.menu),buttons,ActionButton.MENU);
		setupActionButton(fragment,view.findViewById(R.id.search),buttons,ActionButton.SEARCH);
		setupActionButton(fragment,view.findViewById(R.id.sort),buttons,ActionButton.SORT);
		setupActionButton(fragment,view.findViewById(R.id.help),buttons,ActionButton.HELP);
		setupActionButton(fragment,view.findViewById(R.id.calendar),buttons,ActionButton.CALENDAR);
		setupActionButton(fragment,view.findViewById(R.id.discard),buttons,ActionButton.DISCARD);
		setupActionButton(fragment,view.findViewById(R.id.volume),buttons,ActionButton.VOLUME);
		
		if (true == searchvisible) 
		{
			SearchView searchView = (SearchView)view.findViewById(R.id.search_view);
			if (null!=searchView) {
				
				updateSearchViewImeOptions(searchView);
				
				searchView.setVisibility(View.VISIBLE);
			}
		}
		
		int tintColor = getBottomColorForActionBar(category);
		if (tintColor>0) {
			ImageView bottomline = (ImageView)view.findViewById(R.id.titlebar_flat_bottom_line);
			if (null!=bottomline) {
				bottomline.setBackgroundResource(tintColor);
			}
		}
	}
	
	/**
	 * Depth-first search in child order that returns the first AutoCompleteTextView found at any
	 * depth, or null when the tree holds none.
	 */
	protected static AutoCompleteTextView getAutoCompleteTextView(SearchView searchView, ViewGroup parent) 
	{
		for (int i=0;i<parent.getChildCount();++i) 
		{
			View v = parent.getChildAt(i);
			if (v instanceof AutoCompleteTextView) {
				return (AutoCompleteTextView)v;
			} else if (v instanceof ViewGroup) {
				AutoCompleteTextView ac = getAutoCompleteTextView(searchView,(ViewGroup)v);
				if (null!=ac) {
					return ac;
				}
			}
		}
		return null;
	}
	
	public static AutoCompleteTextView getAutoCompleteTextView(SearchView searchView)
	{
		return getAutoCompleteTextView(searchView,searchView);
	}
	
	/**
	 * Used below Jelly Bean: it reaches the SearchView's inner text field and sets the flag there.
	 * It does nothing when no such field is found.
	 */
	protected static void updateSearchViewImeOptionsAPiLevel15(SearchView searchView)
	{
		AutoCompleteTextView auto = getAutoCompleteTextView(searchView);
		if (null==auto) return;
		// ORing keeps the IME options already set and adds the flag that stops the full-screen
		// extract editor in landscape.
		auto.setImeOptions(auto.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
	
	@SuppressLint("NewApi")
	protected static void updateSearchViewImeOptions(SearchView searchView) {
		
		// Jelly Bean and above take the option on the SearchView itself; older levels need the
		// inner text field.
		if (ApiLevel.isEqualOrAbove(Build.VERSION_CODES.JELLY_BEAN)) {
			searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		} else {
			updateSearchViewImeOptionsAPiLevel15(searchView);		
		}
	}
	
	/**
	 * Play-screen variant that works on the activity's views. The caption is always clickable and
	 * calls the activity's back handling.
	 */
	public static void updateFlatUiActionBarPlayView(final Activity activity,String caption,int category)
	{
		if ((null==activity) || !Config.isFlatUiEnabled()) return;
		
		TextView captionView = (TextView)activity.findViewById(R.id.titlebar_flat_caption);
		if (null!=captionView) { 
			if (null!=caption) {
				captionView.setText(caption);
			} 
			captionView.setClickable(true);
			captionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
			captionView.setVisibility(View.VISIBLE);
		}
			
		// This passes null callbacks, and setupActionButton returns early on a null callback, so
		// these two calls leave the menu and volume views unchanged.
		EnumSet<ActionButton> buttons = EnumSet.of(ActionButton.VOLUME,ActionButton.MENU);
		setupActionButton(null,activity.findViewById(R.id.menu),buttons,ActionButton.MENU);
		setupActionButton(null,activity.findViewById(R.id.volume),buttons,ActionButton.VOLUME);
		
		View bottomline = activity.findViewById(R.id.titlebar_flat_bottom_line);
		if (null!=bottomline) {
			// Unknown categories still get android.R.color.white here, because this path has no
			// positive-id check.
			bottomline.setBackgroundResource(getBottomColorForActionBar(category));
		}
	}
	
	public static void updateFlatUiActionBarMainMenu(final Activity activity) 
	{
		// Phone layouts only: tablet mode returns at once and keeps the logo and bottom line as
		// the layout defines them.
		if ((null==activity) || Config.isTabletMode() || !Config.isFlatUiEnabled()) return;
		//need to show logo
		
		View logo = activity.findViewById(R.id.titlebar_flat_logo);
		if (null!=logo) {
			logo.setVisibility(View.VISIBLE);
		}
		
		View bottomline = activity.findViewById(R.id.titlebar_flat_bottom_line);
		if (null!=bottomline) {
			bottomline.setBackgroundResource(R.color.flat_ui_list_divider_holo);
		}		
	}	
	
	
	public static void showFlatUiActionBarDateText(BasicFragment fragment, Date date) 
	{
		if ((null==fragment) || !Config.isFlatUiEnabled()) return;
		
		View view = fragment.getView();
		if (null==view) return;
		
		TextView day = (TextView)view.findViewById(R.id.calendar_date);
		if (null!=day) 
		{
			Calendar mydate = new GregorianCalendar();
			mydate.setTime(date);
			// Shows only the day of the month, padded to two digits, so the 5th reads "05".
			day.setText(String.format("%02d", mydate.get(Calendar.DAY_OF_MONTH))); 
			day.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Returns null when the flat UI is off or drawableId is 0. Otherwise it returns a new bitmap
	 * of the item icon with the tinted glow drawn over it, decoded afresh on every call.
	 */
	public static Drawable getFlatItemCategoryDrawable(Context ctx,int drawableId,int menuItemId)
	{
		if (!Config.isFlatUiEnabled() || (0==drawableId)) {
			return null;
		}
		
		final Bitmap bmpglow = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.mm_glow);

		Paint p = new Paint();
		int gcolor = ctx.getResources().getColor(getGlowColorForRootItem(menuItemId));
		// MULTIPLY scales each glow pixel by the category colour, so a white glow takes that
		// colour. For example, menuItemId 2 gives the recordings glow colour.
		p.setColorFilter(new PorterDuffColorFilter(gcolor, PorterDuff.Mode.MULTIPLY));

		Bitmap glowclr = Bitmap.createBitmap(bmpglow.getWidth(),bmpglow.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(glowclr);
		c.drawBitmap(bmpglow, 0, 0, p);

		final Bitmap bmpitem = BitmapFactory.decodeResource(ctx.getResources(), drawableId);
		// Decoded resource bitmaps are not necessarily mutable, so a mutable ARGB_8888 copy is
		// made before a Canvas draws onto it.
		Bitmap bmpresult = bmpitem.copy(Bitmap.Config.ARGB_8888,true);

		Canvas cr = new Canvas(bmpresult);
		// The glow is stretched from its own size to the full item bounds, so the two images do
		// not need to match in size.
		cr.drawBitmap(glowclr, new Rect(0, 0, glowclr.getWidth(), glowclr.getHeight()),
				              new Rect(0, 0, bmpresult.getWidth(), bmpresult.getHeight()), null);
		return new BitmapDrawable(ctx.getResources(), bmpresult);
	}
	
	/**
	 * Tablet-only sizing of the menu panel: type 2 gives it a layout weight beside the other
	 * panels, type 1 narrows it to the icon width, and any other value leaves it unchanged.
	 */
	public static void updateCategoryMenuSize(Activity activity, int menuType) 
	{
		if ((null==activity) || !Config.isTabletMode() || !Config.isFlatUiEnabled()) return;
			
		View view = activity.findViewById(R.id.menu);
		if (null!=view) {
			if (2 == menuType) //whole size 
			{
				// A width of 0 with a weight lets LinearLayout share space by weight; this assumes
				// the menu's parent is a LinearLayout.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getInteger(R.integer.fragment_panel_weight_menu));		
				view.setLayoutParams(params);		
			} else if (1 == menuType) 
			{
				// The collapsed width is the pixel width of the decoded live TV icon, so the panel
				// fits exactly one icon column.
				int logowidth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mm_livetv).getWidth();
				view.setLayoutParams(new LinearLayout.LayoutParams(logowidth, ViewGroup.LayoutParams.MATCH_PARENT));		
				
			}
		}	
	}
	
	/**
	 * Sets the view's height to the theme's action bar height, using params that match the parent
	 * type. Parents other than LinearLayout or RelativeLayout are left alone, and the new params
	 * replace any margins or rules set before.
	 */
	public static void updateActionBarHeight(Activity activity, int viewId) 
	{
		if ((null==activity) || !Config.isFlatUiEnabled()) return;
		
		View view = activity.findViewById(viewId);
		if (null==view) return;
		
		int actionBarHeight = getActionBarHeight(activity);
		ViewParent parent = view.getParent();
	    if (parent instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));			
	    } else if (parent instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));			
	    }
	}
	
	/**
	 * Resolves the theme's actionBarSize and converts it with the default display's metrics; for
	 * example 48dp at density 2.0 gives 96 pixels. If the theme lacks the attribute, data stays 0
	 * and the result is 0.
	 */
	public static int getActionBarHeight(Context ctx) 
	{
		TypedValue tv = new TypedValue();
		DisplayMetrics dm= new DisplayMetrics();
		ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return TypedValue.complexToDimensionPixelSize(tv.data, dm);
	}
	
	
	/**
	 * Lazily filled cache shared by every light-font call; there is no synchronisation.
	 */
	private static Typeface mRobotoLightTypeface = null;
	
	public static Typeface getRobotoLightTypeface()
	{
		if (null==mRobotoLightTypeface) {
			try {
				// The font is read from the app resources path on disk rather than from assets.
				mRobotoLightTypeface = Typeface.createFromFile(Config.getAppResourcesPath()+File.separator+"roboto_light.ttf");
			} catch (Exception e) {
				Log.exception(TAG, e);
				// On failure the default typeface is cached, so the load is not retried and later
				// calls never return null.
				mRobotoLightTypeface = Typeface.DEFAULT;
			}
		}
		return mRobotoLightTypeface;
	}
	
	/**
	 * Maps the Ui_Theme index to a style id and falls back to the solid dark style when the index
	 * is out of range. For example index 2 gives the Light style and 7 gives the dark default,
	 * while index 4 returns -1 because the iOS entry has no style.
	 */
	public static int getCurrentThemeId() 
	{
		int theme = R.style.EyeTV_AppTheme_Holo;
		int id = Settings.Advanced.Ui_Theme.getValue();
		if ((id>=0)&&(id<Themes.length)) {
			theme = Themes[id].mThemeId;
		}
		return theme;
	}
	
	/**
	 * When the iOS UI setting is on, the name of the -1 entry ("iOS") wins over the theme index.
	 * An index out of range gives an empty string.
	 */
	public static String getCurrentThemeName() 
	{	
		String name = "";
		if (Settings.Advanced.Ui_UseIOSUI.getValue()) {
			for (int i=0;i<Themes.length;++i) 
			{
				if (Themes[i].mThemeId == -1) {
					name = Themes[i].mName;
					break;
				}
			}
			return name;
		}
		
		int id = Settings.Advanced.Ui_Theme.getValue();
		if ((id>=0)&&(id<Themes.length)) {
			name = Themes[id].mName;
		}
		return name;
	}
	
	public static void doFullscreen(Window window,boolean force)
	{
		if (null==window) {
			return;
		}
		
		// Fullscreen is applied when forced, when the flat UI is off, or when the force-fullscreen
		// setting is on. Otherwise the window flags are left untouched, never cleared.
		if (force || !Config.isFlatUiEnabled() || Settings.Advanced.Ui_ForceFullscreen.getValue()) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} 
	}
	
	/**
	 * State 2 hides the logo but keeps its space, state 1 shows it, and other states change
	 * nothing. scanlogo must be non-null once the flat UI and phone checks pass.
	 */
	public static void updateScanLogo(int scanstate,ImageView scanlogo)
	{
		if (!Config.isFlatUiEnabled() || Config.isTabletMode()) {
			return;
		}
			
		if (2 == scanstate) { //need to hide logo
			scanlogo.setVisibility(View.INVISIBLE);
		} else if (1 == scanstate) { //need to show logo
			scanlogo.setVisibility(View.VISIBLE);
		}
	}
	
	public static void updateToLightFontPlayerTitleBar(TextView title,TextView subtitle)
	{
		updateToLightFont(title,-1);
		updateToLightFont(subtitle,-1);
	}
	
	public static void updateToLightFontPlayerBottomBar(TextView datetextview)
	{
		updateToLightFont(datetextview,-1);		
	}
	
	public static void updateToLightFontPlayerEpgInfo(TextView channelName,EPGEventProgress progress,TextView eventTitle,TextView eventdescr)
	{
		// Channel name size is the panel dimension in pixels times 1.4, truncated and applied in
		// pixel units (unit 0); a 21 px dimension gives 29 px. channelName must be non-null
		// because its resources are read before any null check.
		updateToLightFont(channelName, (int) (channelName.getResources().getDimensionPixelSize(R.dimen.playview_epg_panel_left_channel_number_text_size) * 1.4f), 0);

		// -1 keeps the description's current size and only swaps the typeface.
		updateToLightFont(eventdescr, -1, 0);
		
		// Applies the same flat-UI and light-font checks as updateToLightFont, since the progress
		// control is not a TextView.
		if (Config.isFlatUiEnabled() && Settings.Advanced.Ui_UseLightFont.getValue()) {
			Typeface typeface = getRobotoLightTypeface();
			if (null != typeface) {
				progress.setTypeface(typeface,-1);
			}
		} 
	}
	
	public static void updateToLightFontRootItem(TextView item)
	{
		updateToLightFont(item, 26);
	}
	
	/**
	 * The title is not changed here; only the other four views get the light font at fixed sp
	 * sizes.
	 */
	public static void updateToLightFontEpgRecordingDetails(TextView title,TextView description,TextView layer,TextView person,TextView length)
	{
		updateToLightFont(description, 26);
		
		updateToLightFont(layer, 18);
		
		updateToLightFont(person, 14);
		
		updateToLightFont(length, 14);		
	}
	
	/**
	 * Only the title and time switch font; itemDate keeps its current font and size.
	 */
	public static void updateToLightFontEpgItem(TextView itemEventTitle,TextView itemTime,TextView itemDate)
	{
		updateToLightFont(itemEventTitle,TITLE_FONT_SIZE_SP);
		
		updateToLightFont(itemTime,TITLE_FONT_SIZE_SP);
	}
	
	
	public static void updateToLightFontChannelListItem(TextView itemChannelTitle,TextView itemChannelNumber,TextView itemEventTitle,TextView itemEvenTime,TextView itemEventDesc)
	{
		updateToLightFont(itemChannelTitle,TITLE_FONT_SIZE_SP);
	}
	
	
	public static void updateToLightFontRecordingItem(TextView itemRecTitle,TextView itemRecDetails)
	{
		updateToLightFont(itemRecTitle,TITLE_FONT_SIZE_SP);
	}	
	
	public static void updateToLightFontSatelliteItem(TextView satTitle)
	{
		updateToLightFont(satTitle,24);
	}
	
	/**
	 * Interprets the size in scaled pixels, so it follows the user's font scale.
	 */
	private static void updateToLightFont(TextView view,int sp)
	{
		 updateToLightFont(view,sp,TypedValue.COMPLEX_UNIT_SP); 
	}
	
	// size is only applied when positive; unit is a TypedValue.COMPLEX_UNIT_* value
	private static void updateToLightFont(TextView view,int sp, int unit)
	{
		// A null view is skipped, so the callers above can pass optional views freely.
		if (null==view) return;
		
		if (!Config.isFlatUiEnabled() || !Settings.Advanced.Ui_UseLightFont.getValue()) return;
		
		Typeface typeface = getRobotoLightTypeface();
		if (null != typeface) {
			view.setTypeface(typeface);
			if (sp>0) {
				view.setTextSize(unit, sp);
			}
		}
	}
}
