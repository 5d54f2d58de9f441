/*
 * Lets the user turn parental control on or off and choose the minimum age rating. Each tap on the
 * toggle goes through the PIN dialog. initializeUi builds the toggle list, the age list and the
 * dialog, and fills in the ages. It then either asks for the passcode at once, when control is
 * enabled, or lays out the disabled state. The dialog reports through OnPinEntered, which redraws
 * the toggle row and the age list visibility, and leaves the screen when the result is false.
 */
package com.britevan.eyetv.ui;

import android.view.View;

import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.RoundListView;
import com.britevan.eyetv.ui.controls.SimpleTextItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;

public class ParentalControlActivity
	extends FragContainer
{
	//***********************************************************************

	public static class Fragment
		extends BasicFragment
	{
		//=======================================================================

		protected RoundListView mRatingsSettingsList            = new RoundListView();
		protected RoundListView mRatingsAgeList                 = new RoundListView();
		/**
		 * Set in initializeUi. switchParentalControl and the first-show branch depend on it being
		 * set.
		 */
		protected ParentalControlPinDialog
					 mRequestPinDialog                          = null;

		//=======================================================================

		public Fragment()
		{
			super(R.layout.frag_parental_control);
		}

		//=======================================================================

		@Override
		public void initializeUi()
		{
			super.initializeUi();

			// Read once, when the UI is built. The click handler below reads the setting afresh on
			// each click.
			final boolean parentalControlEnabled = Settings.Global.ParentalControlEnabled.getValue();

			setTopBarBackButtonVisible(true);

			//
			// Enable and disable Parental Control Switch.
			//
			mRatingsSettingsList.init(getActivity(), new StdList.OnClickListener()
			{
				@Override
				public void onItemClicked(ListItem listItem, View vRow)
				{
					// The setting is read at tap time. When enabled, the dialog asks for the
					// existing passcode; otherwise it asks for a new one.
					switchParentalControl(Settings.Global.ParentalControlEnabled.getValue());
				}

				@Override
				public boolean onItemLongClick(ListItem listItem, View vRow)
				{
					return false;
				}
			}, R.id.enable_disable_restrictions_list, -1);


			//
			// The minimum age control switch.
			//
			mRatingsAgeList.init(getActivity(), new StdList.OnClickListener()
			{
				@Override
				public void onItemClicked(ListItem listItem, View vRow)
				{
					// Item IDs are the ages themselves, so the tapped ID is stored directly as the
					// rating age; for example, the 16-year row stores 16.
					Settings.Global.ParentalControlRatingAge.setValue((int)listItem.getId());
					mRatingsAgeList.updateCheckMarks(listItem);
				}

				@Override
				public boolean onItemLongClick(ListItem listItem, View vRow)
				{
					return false;
				}
			}, R.id.allow_content_rated_list, R.id.allow_content_rated_label);


			//
			// Pin Dialog.
			//
			mRequestPinDialog = new ParentalControlPinDialog(getActivity(), new ParentalControlPinDialog.PinEnteredListener()
			{
				@Override
				public void OnPinEntered(boolean enabledOrDisabled)
				{
					// The dialog returns false after disabling control or after rejecting a first
					// entry. A false result also pops or closes this screen.
					updateSettings(enabledOrDisabled);
					if(!enabledOrDisabled)
						popPreviousOrCloseActivity();
				}
			});

			this.initRatingsAgeItems();

			// In the enabled branch updateSettings is not called, so the toggle row stays empty
			// until the dialog reports back.
			if(true == parentalControlEnabled)
				mRequestPinDialog.showPinDialog(getString(R.string.par_cntrl_enter_your_passcode));
			else
				updateSettings(parentalControlEnabled);
		}

		//=======================================================================

		protected SimpleTextItem getRatingItem(int ageId, String caption, int ageId_selected)
		{
			// Only the item whose ID equals the selected age gets the checkmark drawable.
			return new SimpleTextItemTiled(ageId, caption, false, 0, (ageId_selected == ageId ? R.drawable.tablecheckmark_sel : 0));
		}

		//=======================================================================

		protected void initRatingsAgeItems()
		{
			int old_ageId = Settings.Global.ParentalControlRatingAge.getValue();

			// A negative stored value means no choice has been made yet, and 12 is used for the
			// checkmark.
			if(old_ageId < 0)
				old_ageId  = 12 ;   // default age

			mRatingsAgeList.clearList();

			SimpleTextItem ratingItem;
			String         sCaption;
			int            ageId;

			// first item.
			ratingItem = this.getRatingItem(6, getString(R.string.par_cntrl_menu_free), old_ageId);
			mRatingsAgeList.add(ratingItem);

			// other items: 10, 12, 14, 16, 18.
			for(ageId=10; ageId<=18; ageId+=2)
			{
				// The age fills the format string; for example, 14 gives the 14-year caption.
				// Together with the first item this makes six rows.
				sCaption   = String.format(getString(R.string.par_cntrl_menu_xx_years), ageId);
				ratingItem = this.getRatingItem(ageId, sCaption, old_ageId);
				mRatingsAgeList.add(ratingItem);
			}

			mRatingsAgeList.update(true);
		}


		//=======================================================================

		protected void updateSettings(boolean isEnabled)
		{
			mRatingsSettingsList.clearList();
			// One row with ID 0 offers the opposite action: "disable" while enabled, "enable"
			// while disabled.
			mRatingsSettingsList.add(new SimpleTextItemTiled(0, getString(isEnabled ? R.string.par_cntrl_disable_restrictions  : R.string.par_cntrl_enable_restrictions), true, 0, 0));
			mRatingsSettingsList.update(true);

			// The age choices are shown only while control is enabled.
			mRatingsAgeList.setVisible(isEnabled);
		}

		//=======================================================================

		protected void switchParentalControl(boolean isEnabled)
		{
			// The header tells the user whether the existing passcode or a new one is expected.
			if (true == isEnabled)
				mRequestPinDialog.showPinDialog(getString(R.string.par_cntrl_enter_your_passcode));
			else
				mRequestPinDialog.showPinDialog(getString(R.string.par_cntrl_enter_a_passcode));
		}

		//=======================================================================


	}

	//***********************************************************************

	public ParentalControlActivity()
	{
		// Hosts Fragment in the R.id.fragment slot of the simple container layout.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	//***********************************************************************

}
