/*
 * Shows an advanced-settings screen with two lists: one for look-and-feel options and one for
 * channel options. Both lists are rebuilt from the stored Settings.Advanced values on every
 * resume. The outer activity only hosts the nested Fragment; initializeUi binds the two
 * BaseListView fields to their views, and updateUi then clears and refills both lists. Checkbox
 * rows write their setting directly from their change listener, while the theme row is handled in
 * onItemClicked through a radio popup. Most changes are followed by a call to
 * ActivityUtils.restartApp instead of a local refresh of this screen.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.BaseListView;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.flat.FlatItemCheckBox;
import com.britevan.eyetv.ui.controls.flat.FlatItemInfo;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

import java.util.Vector;

public class SettingsAdvancedActivity extends FragContainer 
{
	public SettingsAdvancedActivity()
	{
		// Hosts the nested Fragment inside the shared single-fragment container layout.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

    public static class Fragment extends BasicFragment implements StdList.OnClickListener
    {
        public Fragment()
        {
            // Picks the flat or the classic layout once, at construction time, from
            // Config.isFlatUiEnabled(); initializeUi then looks up the same list and caption ids
            // in whichever layout was chosen.
            super(Config.isFlatUiEnabled() ? R.layout.frag_settings_advanced_flat : R.layout.frag_settings_advanced);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Rebuilds both lists each time the screen comes back, so values changed elsewhere (or
            // before a restart) are shown here.
            updateUi();
        }

        /**
         * Holds the look-and-feel rows; it is bound to R.id.ui_list in initializeUi and refilled
         * in updateUiSettings.
         */
        protected BaseListView mUiSettings = BaseListView.createListView(true, true);

        /**
         * Row ids in the 100 range belong to the UI list and the 200 range to the channel list;
         * onItemClicked switches on these ids and only acts on ITEM_UI_THEME.
         */
        private static final int ITEM_UI_THEME = 101;
        private static final int ITEM_UI_FORCE_FULLSCREEN = 102;
        private static final int ITEM_UI_FAST_SCROLL = 103;
        private static final int ITEM_UI_LIGHT_FONT = 104;

        /**
         * Holds the channel rows; it is bound to R.id.channels_list in initializeUi.
         */
        protected BaseListView mChannelSettings = BaseListView.createListView(true, true);

        private static final int ITEM_CHANNELS_FORCE_LOCAL_CHANNELS = 201;

        @Override
        public void initializeUi()
        {
            super.initializeUi();
            setTopBarCaption(R.string.settings_advanced_settings);
            setTopBarBackButtonVisible(true);
            FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.settings_advanced_settings), 5, null);
            // Binds each list to its view and caption and registers this fragment as click
            // listener, which routes row taps to onItemClicked.
            mUiSettings.init(getActivity(), this, R.id.ui_list, R.id.ui_list_caption);
            mChannelSettings.init(getActivity(), this, R.id.channels_list, R.id.channels_list_caption);
        }

        @Override
        public void updateUi()
        {
            super.updateUi();
            updateUiSettings();
        }

        private void updateUiSettings()
        {
            // Both lists are emptied first because this runs on every resume; without it, rows
            // would be appended again each time.
            mUiSettings.clearList();
            mChannelSettings.clearList();

            // The theme row is always present, with the current theme name as its value text; taps
            // on it are handled in onItemClicked.
            mUiSettings.add(new FlatItemInfo(
                ITEM_UI_THEME, 
                getString(R.string.advanced_settings_list_ui_item_theme),  
                FlatUiUtils.getCurrentThemeName(),
                0, 
                "", 
                true, 
                true));
            
            // The three checkbox rows are added only while the iOS-style UI is off; with it on,
            // the UI list holds just the theme row.
            if (Settings.Advanced.Ui_UseIOSUI.getValue() == false)
            {
                FlatItemCheckBox forceFullscreenItem = 
                    new FlatItemCheckBox(
                        ITEM_UI_FORCE_FULLSCREEN, 
                        getString(R.string.advanced_settings_list_ui_item_force_fullscreen), 
                        getString(R.string.advanced_settings_list_ui_item_force_fullscreen_description), 
                        0, 
                        "", 
                        true, 
                        true, 
                        Settings.Advanced.Ui_ForceFullscreen.getValue());
                // Stores the new checkbox state and then restarts the app.
                forceFullscreenItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton p_arg0, boolean p_arg1)
                    {
                        Settings.Advanced.Ui_ForceFullscreen.setValue(p_arg1);
                        ActivityUtils.restartApp(getActivity());
                    }
                });
                mUiSettings.add(forceFullscreenItem);

                FlatItemCheckBox fastScrollItem = 
                    new FlatItemCheckBox(
                        ITEM_UI_FAST_SCROLL, 
                        getString(R.string.advanced_settings_list_ui_item_enable_fast_scroll), 
                        "", 
                        0, 
                        "", 
                        true, 
                        true, 
                        Settings.Advanced.Ui_FastScrollEnabled.getValue());
                // Fast scroll only stores the value; unlike the other checkboxes, it does not call
                // restartApp.
                fastScrollItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton p_arg0, boolean p_arg1)
                    {
                        Settings.Advanced.Ui_FastScrollEnabled.setValue(p_arg1);
                    }
                });
                mUiSettings.add(fastScrollItem);

                FlatItemCheckBox lightFontItem = 
                    new FlatItemCheckBox(
                        ITEM_UI_LIGHT_FONT, 
                        getString(R.string.advanced_settings_list_ui_item_use_roboto_light_font), 
                        "", 
                        0, 
                        "", 
                        true, 
                        true, 
                        Settings.Advanced.Ui_UseLightFont.getValue());
                lightFontItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton p_arg0, boolean p_arg1)
                    {
                        Settings.Advanced.Ui_UseLightFont.setValue(p_arg1);
                        ActivityUtils.restartApp(getActivity());
                    }
                });
                mUiSettings.add(lightFontItem);
            }
                

            // The channel list has a single row, built whatever the UI style.
            FlatItemCheckBox forceLocalChannelsItem = 
                new FlatItemCheckBox(
                    ITEM_CHANNELS_FORCE_LOCAL_CHANNELS, 
                    getString(R.string.advanced_settings_list_item_force_local_list), 
                    getString(R.string.advanced_settings_list_item_force_local_list_description), 
                    0, 
                    "", 
                    true, 
                    true, 
                    Settings.Advanced.Channels_ForceLocalList.getValue());
            forceLocalChannelsItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton p_arg0, boolean p_arg1)
                {
                    Settings.Advanced.Channels_ForceLocalList.setValue(p_arg1);
                    ActivityUtils.restartApp(getActivity());
                }
            });
            mChannelSettings.add(forceLocalChannelsItem);

            // Pushes the refilled rows to both views only after every row has been added.
            mUiSettings.update(true);
            mChannelSettings.update(true);
        }

        @Override
        public void onItemClicked(ListItem p_item, View p_view)
        {
            // Only the theme row reacts here; the checkbox rows are handled by their own change
            // listeners, so other ids fall through to default.
            switch ((int)p_item.getId())
            {
                case ITEM_UI_THEME:
                {
                    Vector<String> items = new Vector<String>();
                    // The preselected entry defaults to the stored theme value, which is an index
                    // into FlatUiUtils.Themes (it is stored as p_which below), not an mThemeId.
                    int    newTheme       = Settings.Advanced.Ui_Theme.getValue();

                    for (int i = 0; i < FlatUiUtils.Themes.length; ++i)
                    {
                        items.add(FlatUiUtils.Themes[i].mName);

                        // When the iOS-style UI is on, the entry whose mThemeId is -1 is
                        // preselected instead; if several entries match, the last one wins because
                        // the loop keeps overwriting newTheme.
                        if (  Settings.Advanced.Ui_UseIOSUI.getValue() 
                           && (FlatUiUtils.Themes[i].mThemeId  ==  -1))
                        {
                            newTheme = i;
                        }
                    }

                    RadioItemsPopup popup = new RadioItemsPopup(
                        getActivity(), 
                        getString(R.string.advanced_settings_list_ui_item_theme), items, newTheme);
                    popup.setOnClickListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface p_dialog, int p_which)
                        {
                            // Negative values are not list positions and are ignored, so nothing
                            // is saved and no restart happens.
                            if (p_which >= 0)
                            {
                                // Example: with three themes where index 2 has mThemeId -1,
                                // choosing 2 only turns on the iOS-style UI and leaves Ui_Theme at
                                // its old index, while choosing 1 turns it off and stores 1.
                                if (FlatUiUtils.Themes[p_which].mThemeId  ==  -1)
                                {
                                    Settings.Advanced.Ui_UseIOSUI.setValue(true);
                                }
                                else
                                {
                                    Settings.Advanced.Ui_UseIOSUI.setValue(false);
                                    Settings.Advanced.Ui_Theme.setValue(p_which);
                                }

                                // Any valid choice, even the one already active, leads to a
                                // restart.
                                ActivityUtils.restartApp(getActivity());
                            }
                        }
                    });
                    popup.show();

                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public boolean onItemLongClick(ListItem p_item, View p_view)
        {
            // Long presses are not consumed.
            return false;
        }

    }
    
}
