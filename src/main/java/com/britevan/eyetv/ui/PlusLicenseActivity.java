/*
 * Two-step setup screen for the Plus section. The user first picks a country from a list, and the
 * pick stores its list index under "country" in the "config" preferences. The screen then switches
 * to a license page loaded from a raw HTML resource. Done stores "set" as true and replaces this
 * screen with PlusActivity, while Previous returns to the country list. Resuming always shows the
 * country step again.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Countries;
import com.britevan.eyetv.R;
import com.britevan.eyetv.ui.controls.BaseListView;
import com.britevan.eyetv.ui.controls.ItemWithExtraInfo;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PlusLicenseActivity extends FragContainer{
	
	private static final String TAG = "PlusLicenseActivity";

	public PlusLicenseActivity() {
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}
	
	public static class Fragment extends BasicFragment implements View.OnClickListener, StdList.OnClickListener{
		/**
		 * Every country row shares this id, so onItemClicked identifies the country by its
		 * caption.
		 */
		private static final int LISTID_COUNTRY_SELECT = 11;
		
	    protected BaseListView mCountrySettings; //This is a list of settings 
	    private RelativeLayout mSelectCountryLayout;
	    private Countries mCountries = null;
	    private ArrayList<String> countries;
	    private RelativeLayout mLicenseLayout;
	    private Button mLicensePreviousBtn, mLicenseDoneBtn;
	    
	    private SharedPreferences sPreferences;
		
	    public Fragment() {
			super(Config.isFlatUiEnabled() ? R.layout.frag_plus_license_flat : R.layout.frag_plus_license);
			// Created in the constructor but bound to its view only in initializeUi through init.
			mCountrySettings = BaseListView.createListView(true, false);
		}
	    
		@Override
		public void initializeUi() {
			super.initializeUi();
			setTopBarCaption(R.string.plus_settings_section_name);
			setTopBarBackButtonVisible(!Config.isTabletMode());
			
			sPreferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
			
			mCountrySettings.init(getActivity(), this, R.id.country_list, 0); 
			mSelectCountryLayout = (RelativeLayout) findViewById(R.id.select_country_layout);

			mCountries = new Countries(true);
			countries = mCountries.getCountryNames();
			for(int i=0; i<countries.size(); i++){
				// Row position follows the order of getCountryNames, so the index saved on click
				// matches this order.
				mCountrySettings.add(ItemWithExtraInfo.createItem(LISTID_COUNTRY_SELECT, countries.get(i), "", true, true));
			}
			mCountrySettings.update(true); 
			
			mLicenseLayout = (RelativeLayout) findViewById(R.id.license_agreement_layout);
			mLicensePreviousBtn = (Button) findViewById(R.id.license_previous_btn);
			mLicenseDoneBtn = (Button) findViewById(R.id.license_done_btn);
			mLicensePreviousBtn.setOnClickListener(this);
			mLicenseDoneBtn.setOnClickListener(this);
			
			WebView webView = (WebView) findViewById(R.id.license_txt); 
			webView.setWebViewClient(new WebViewClient(){

				// Returning true keeps links in the license text from navigating anywhere.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
				
			});
			
			// Color 0 is fully transparent, so the layout background shows through.
			webView.setBackgroundColor(0);
			webView.loadData(readText(getResources().openRawResource(R.raw.eyetv_plus)), "text/html", "utf-8");  
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// updateUi always switches to the country step, so coming back to this screen drops
			// any license step in progress.
			updateUi();
		}
		
		@Override 
		public void updateUi(){
			super.updateUi();
			updateCountrySettings();
		}
		
		private void updateCountrySettings(){
			setTopBarCaption(R.string.plus_settings_section_name);
			FlatUiUtils.updateFlatUiActionBar(this, !Config.isTabletMode(), false, getString(R.string.plus_settings_section_name), View.INVISIBLE, null);
			mLicenseLayout.setVisibility(View.GONE);
			mSelectCountryLayout.setVisibility(View.VISIBLE);
		}
		
		private void updateLicense(){
			setTopBarCaption(R.string.plus_settings_license_name);
			FlatUiUtils.updateFlatUiActionBar(this, !Config.isTabletMode(), false, getString(R.string.plus_settings_license_name), View.INVISIBLE, null);
			mSelectCountryLayout.setVisibility(View.GONE);
			mLicenseLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Joins lines with no separator, which removes line breaks from the HTML. On an
		 * IOException it keeps the text read so far. Closing the reader also closes the resource
		 * stream.
		 */
		private String readText(InputStream ins){
			InputStreamReader inputReader = null;
			BufferedReader bufReader = null;
			StringBuffer buffer = new StringBuffer("");
			try {  
			    inputReader = new InputStreamReader(ins);  
			    bufReader = new BufferedReader(inputReader);  
			    String line = "";  
			    
			    while((line = bufReader.readLine()) != null){
			        buffer.append(line);  
			    } 
			    
			} catch (IOException e) { 
			    e.printStackTrace(); 
			}finally{
				if (inputReader != null){
					try {
						inputReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return buffer.toString();
		}
		
		@Override
		public void onClick(View v) {
			if (v == mLicensePreviousBtn){
				updateCountrySettings();
			}else if (v == mLicenseDoneBtn){
				SharedPreferences.Editor editor = sPreferences.edit();
				editor.putBoolean("set", true);
				// commit writes the flag synchronously, before the next screen opens.
				editor.commit();
		    	// Replacing the license screen (a phone finishes it) keeps back from returning to it.
		    	ActivityUtils.startFragment(getFragmentContainer(), PlusActivity.class, null, 0, ActivityUtils.MODE_REPLACE_CURRENT);
			}
		}

		@Override
		public void onItemClicked(ListItem listItem, View view) {
			int id = (int) listItem.getId();
			switch(id){
			case LISTID_COUNTRY_SELECT:
				// Saves the index of the first name equal to the caption. If no name matches,
				// nothing is saved, but the license is still shown.
				for(int i=0; i<countries.size(); i++){
					if(countries.get(i).equals(listItem.getCaption())){
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putInt("country", i);
						editor.commit();
						break;
					}
				}
				updateLicense();
				break;
			}
		}
		
		@Override
		public boolean onItemLongClick(ListItem listItem, View view) {
			return false;
		}

	}

}
