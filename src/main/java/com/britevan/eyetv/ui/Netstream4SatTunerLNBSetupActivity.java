/*
 * Lets the user configure the satellite LNB wiring of a connected SAT>IP device: the system type
 * (DiSEqC, Quattro or Unicable), the Unicable manufacturer and product, and which inputs or
 * Unicable bands are in use. The nested fragment sets up three list views in initializeUi, and
 * each list's click handler opens a radio, product or input popup. An accepted choice changes the
 * Netstream4SatSettings object held by the device, commits it through commitSettings, and then
 * rebuilds the lists with updateSystem or updateInputs. updateSystem always ends by calling
 * updateInputs, so refreshing the system row also refreshes the dependent lists. Settings are
 * reached only through getNetstream4SatSettings, which returns null unless a connected device
 * passes isBritevanNetstream4Sat, so the handlers do nothing without one.
 */
package com.britevan.eyetv.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.Netstream4SatSettings;
import com.britevan.eyetv.R;
import com.britevan.eyetv.devices.EyeTVDeviceSATIP;
import com.britevan.eyetv.devices.base.EyeTVDevice;
import com.britevan.eyetv.portablelib.swig.pglue;
import com.britevan.eyetv.ui.controls.BaseListView;
import com.britevan.eyetv.ui.controls.DoubleTextItemTiled;
import com.britevan.eyetv.ui.controls.ListItem;
import com.britevan.eyetv.ui.controls.SimpleTextItemTiled;
import com.britevan.eyetv.ui.popups.RadioItemsPopup;
import com.britevan.eyetv.ui.popups.SettingsInfoPopUp;
import com.britevan.eyetv.ui.popups.UnicableInputSettingsPopup;
import com.britevan.eyetv.ui.popups.UnicableManufacturerProductPopup;
import com.britevan.eyetv.utils.FlatUiUtils;
import com.britevan.eyetv.utils.UIUtils;

import java.util.EnumSet;
import java.util.Vector;

/**
 * Activity shell that hosts the nested Fragment inside a simple fragment container layout; all LNB
 * setup logic lives in the fragment.
 */
public class Netstream4SatTunerLNBSetupActivity extends FragContainer {
	
	/**
	 * Passes the container layout, the view id that receives the fragment, and the fragment class
	 * for the base container to instantiate.
	 */
	public Netstream4SatTunerLNBSetupActivity() {
		super( R.layout.act_simple_frag_container, R.id.fragment,
				Fragment.class );
	}

	public static class Fragment extends BasicFragment {

		
		
		/**
		 * Picks the flat or classic layout once, at construction, from Config.isFlatUiEnabled();
		 * both layouts must provide the list and title view ids passed to the init calls in
		 * initializeUi.
		 */
		public Fragment() {
			super(Config.isFlatUiEnabled() ? R.layout.frag_tuner_lnb_setup_flat : R.layout.frag_tuner_lnb_setup );
		}
		
		/**
		 * Single-row list showing the current LNB system; clicking it opens the system chooser.
		 */
		protected BaseListView mSystemSettings = BaseListView.createListViewInfo(true, false);
		/**
		 * Holds the Unicable manufacturer/product row; it is filled only when the system is
		 * Unicable and left empty otherwise.
		 */
		protected BaseListView mUnicableSystemSettings = BaseListView.createListViewInfo(true, false);
		/**
		 * Lists either one DiSEqC "connected inputs" row or one row per Unicable input, with item
		 * ids equal to the input index.
		 */
		protected BaseListView mInputSettings = BaseListView.createListViewInfo(true, false);

		
		/**
		 * Item id of the manufacturer/product row in mUnicableSystemSettings; the click handler
		 * compares item ids against it to recognise that row.
		 */
		protected static final int LISTID_UNICABLE_MANUFACTURER_PRODUCT = 0;
		
		@Override
		public void initializeUi() {
			super.initializeUi();
			
			setTopBarCaption( getString( R.string.ns4sat_tuner_lnb_setup ) );	
			setTopBarBackButtonVisible( true );

			FlatUiUtils.updateFlatUiActionBar( Fragment.this, true, false, getString( R.string.ns4sat_tuner_lnb_setup ),
					5, EnumSet.of( FlatUiUtils.ActionButton.HELP ) );


			
			// The info button exists only on the round list variant, so the listener is attached
			// only when the list is that subtype; it builds the same three-section explanation as
			// showPopupSystem.
			if ( mSystemSettings instanceof BaseListView.RoundListViewInfo ) {
				((BaseListView.RoundListViewInfo)mSystemSettings).setInfoButtonClickListener( new View.OnClickListener() {
					public void onClick( View v) {
						SettingsInfoPopUp popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
								Fragment.this.getString( R.string.lnbsetup_configuration_header_system ) );
						
							popup.setTextSectionOne( Fragment.this.getString( R.string.lnbsetup_configuration_diseqc ),
									Fragment.this.getString( R.string.lnbsetup_configuration_diseqc_expanation ) );
							popup.setTextSectionTwo( Fragment.this.getString( R.string.lnbsetup_configuration_quattro ),
									Fragment.this.getString( R.string.lnbsetup_configuration_quattro_expanation ) );
							popup.setTextSectionThree( Fragment.this.getString( R.string.lnbsetup_configuration_unicable ),
									Fragment.this.getString( R.string.lnbsetup_configuration_unicable_expanation ) );
						popup.show();
					}
				} );
			}
			
			// The system row opens a radio list whose positions 0, 1 and 2 map to DiSEqC, Quattro
			// and Unicable, in the same order as the options added below.
			mSystemSettings.init( getActivity(), new StdList.OnClickListener() {
				public void onItemClicked(ListItem item, View v) {
					final Netstream4SatSettings settings = getNetstream4SatSettings();
					if ( null != settings ) {
						Vector<String> vOptions = new Vector<String>();
						vOptions.add( getString( R.string.lnbsetup_configuration_diseqc ) );
						vOptions.add( getString( R.string.lnbsetup_configuration_quattro ) );
						vOptions.add( getString( R.string.lnbsetup_configuration_unicable ) );
						
						// Stays at 0 (DiSEqC) when mLnbSystem matches none of the three known
						// types, so an unknown value shows DiSEqC as checked.
						int checkedSelection = 0;
						
						if ( pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC == settings.mLnbSystem )
							checkedSelection = 0;
						else if ( pglue.kCEGenericDeviceEquipmentControlTypeQuattro == settings.mLnbSystem )
							checkedSelection = 1;
						else if ( pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem )
							checkedSelection = 2;
						
						final RadioItemsPopup popup = 
								new RadioItemsPopup( Fragment.this.getActivity(), getString( R.string.ns4sat_tuner_lnb_setup_system_change ),
										vOptions, checkedSelection );
						popup.setOnClickListener( new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								// Only non-negative values, the list positions, change the system;
								// Android's dialog button constants are negative and fall through
								// without committing or dismissing.
								if ( which >= 0 ) {
									switch ( which ) {
										case 0: {
											settings.mLnbSystem = pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC;
											break;
										}
										
										case 1: {
											settings.mLnbSystem = pglue.kCEGenericDeviceEquipmentControlTypeQuattro;
											
											break;
										}
										
										case 2: {
											settings.mLnbSystem = pglue.kCEGenericDeviceEquipmentControlTypeUnicable;

											break;
										}
									}
									
									// Commit before refreshing so the device holds the new system;
									// updateSystem then rebuilds the system row and, through
									// updateInputs, swaps the inputs list between the DiSEqC and
									// Unicable forms.
									commitSettings( EyeTVDeviceSATIP.SatSettings.LnbSettings );
									updateSystem();
									
									dialog.dismiss();
								}
							}
						} );	
						popup.show();	
					}
				}
				
				// A long press on the row shows the same explanatory popup as the info button;
				// returning true marks the long click as handled.
				public boolean onItemLongClick(ListItem item, View v) {
					return showPopupSystem();
				}
			}, R.id.system_list, R.id.system_title );
			
			// Equipment info button; the listener shows the popup only while device settings are
			// available.
			if ( mUnicableSystemSettings instanceof BaseListView.RoundListViewInfo ) {
				((BaseListView.RoundListViewInfo)mUnicableSystemSettings).setInfoButtonClickListener( new View.OnClickListener() {
					public void onClick( View v) {
						final Netstream4SatSettings settings = getNetstream4SatSettings();
						if ( null != settings ) {
								SettingsInfoPopUp popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
										Fragment.this.getString( R.string.lnbsetup_configuration_header_equipment ) );
								popup.setTextHead(Fragment.this.getString(  R.string.lnbsetup_configuration_footer_equipment ) );
							popup.show();
						}
					}
				} );
			}
			
			mUnicableSystemSettings.init( getActivity(), new StdList.OnClickListener() {
				public void onItemClicked(ListItem item, View v) {
					final Netstream4SatSettings settings = getNetstream4SatSettings();
					if ( null != settings ) {
						long itemID = item.getId();

						// Only the manufacturer/product row reacts; the list holds no other item
						// ids.
						if ( (int)itemID == LISTID_UNICABLE_MANUFACTURER_PRODUCT ) {
							final UnicableManufacturerProductPopup popup = 
								new UnicableManufacturerProductPopup( Fragment.this.getActivity(),
										settings.mUnicableManufacturer, settings.mUnicableProduct );
							popup.setOnClickListener( new DialogInterface.OnClickListener() {
					    			public void onClick( DialogInterface dialog, int which ) {
					    				// Only the positive button applies the popup's choice; any
					    				// other button leaves the settings unchanged.
					    				if ( DialogInterface.BUTTON_POSITIVE == which ) {
					    					settings.mUnicableManufacturer = popup.getUnicableManufacturer();
					    					settings.mUnicableProduct = popup.getUnicableProduct();
					    					
					    					// An empty manufacturer or product skips both the band
					    					// reconciliation and the commit, but updateUi still
					    					// runs so the row shows the values just copied from
					    					// the popup.
					    					if ( settings.mUnicableProduct.length() > 0 &&
					    							settings.mUnicableManufacturer.length() > 0 ) {
					    						Vector<Integer> vFrequenciesKHz = 
					    							Netstream4SatSettings.getUnicableFrequenciesForManufacturerAndProduct( settings.mUnicableManufacturer, settings.mUnicableProduct );
					    						// A new product can have a different band table, so
					    						// each configured input is matched against it by
					    						// band index: an input whose band is past the end of
					    						// the table is reset to unconfigured, and the others
					    						// take the new table's frequency. For example, with
					    						// a 2-entry table an input on band 3 is cleared,
					    						// while one on band 1 gets entry 1's frequency.
					    						if ( null != vFrequenciesKHz ) {
						    						for ( int nIndex = 0; nIndex < settings.mUnicableInputs.length; nIndex++ ) {
						    							if ( true == settings.mUnicableInputs[nIndex].configured ) {
						    								// check if the index is not out of bounds
						    								if ( settings.mUnicableInputs[nIndex].band >= vFrequenciesKHz.size() ) {
						    									settings.mUnicableInputs[nIndex].configured = false;
						    									settings.mUnicableInputs[nIndex].band = 0;
						    									settings.mUnicableInputs[nIndex].frequencyKHz = 0;
						    								} else {
						    									settings.mUnicableInputs[nIndex].frequencyKHz = vFrequenciesKHz.get( settings.mUnicableInputs[nIndex].band );
						    								}
						    							}
						    						}
					    						}
					    						
					    						commitSettings( EyeTVDeviceSATIP.SatSettings.LnbSettings );
					    					}
					    					// Rebuilds everything, not just the inputs, so the
					    					// manufacturer/product row and input rows show the
					    					// changed values.
					    					updateUi();
					    				}
					    			}
					    		} );
								
								popup.show();
						}
					}
				}
				
				// A long press shows the equipment explanation; it returns false, leaving the long
				// click unhandled, when no device settings are available.
				public boolean onItemLongClick(ListItem item, View v) {
					return showPopupUnicableDevice();
				}
			}, R.id.unicable_system_list, R.id.unicable_system_title );
			
			// Inputs info button; whether it is shown is decided later by showInputsInfo in
			// updateInputs, which is true only for Unicable.
			if ( mInputSettings instanceof BaseListView.RoundListViewInfo ) {
				((BaseListView.RoundListViewInfo)mInputSettings).setInfoButtonClickListener( new View.OnClickListener() {
					public void onClick( View v) {
						final Netstream4SatSettings settings = getNetstream4SatSettings();
						if ( null != settings ) {
								SettingsInfoPopUp popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
										Fragment.this.getString( R.string.lnbsetup_configuration_header_inputs ) );
								popup.setTextHead(Fragment.this.getString( R.string.unicable_tuner_setup_explanation ) );
							popup.show();
						}
					}
				} );
			}
			
			mInputSettings.init( getActivity(), new StdList.OnClickListener() {
				// What a click does depends on the system: DiSEqC opens a count chooser, Unicable
				// opens a band chooser for the clicked input, and Quattro does nothing.
				public void onItemClicked(ListItem item, View v) {
					final Netstream4SatSettings settings = getNetstream4SatSettings();
					if ( null != settings ) {
						if ( pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC == settings.mLnbSystem ) {
							Vector<String> vInputs = new Vector<String>();
							for ( int nIndex = 0; nIndex < 4; nIndex++ )	// 4 inputs on the NS4Sat
								vInputs.add( settings.getStringForInput( nIndex+1 ) );
							
							// Radio positions 0 to 3 stand for 1 to 4 connected tuners, so the
							// stored count is shifted down by one for the checked item; for
							// example, 2 connected tuners checks position 1.
							final RadioItemsPopup popup = 
									new RadioItemsPopup( Fragment.this.getActivity(), getString( R.string.ns4sat_tuner_lnb_setup_system_quad_connected_inputs_change ),
											vInputs, settings.mNumConnectedDiSEqCTuner - 1 );
							popup.setOnClickListener( new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
									if ( which >= 0 ) {
										// Converts the position back to a count, so position 3
										// stores 4 tuners.
										settings.mNumConnectedDiSEqCTuner = which + 1;
										
										commitSettings( EyeTVDeviceSATIP.SatSettings.LnbSettings );
										updateInputs();
										
										dialog.dismiss();
									}
								}
							} );
							popup.show();
	
						} else if ( pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem ) {
							// The item id was set to the input's array index in updateInputs, so
							// it selects the entry in mUnicableInputs directly.
							final int unicableInput = (int)item.getId();
							
							// has the user selected a manufacturer and product before?
							final Vector<Integer> vFrequenciesKHz = 
								Netstream4SatSettings.getUnicableFrequenciesForManufacturerAndProduct( settings.mUnicableManufacturer, settings.mUnicableProduct );
							// With a known, non-empty band table the user picks a band from a
							// list; otherwise the else branch opens the manual input editor.
							if ( null != vFrequenciesKHz && vFrequenciesKHz.size() > 0 ) {
								// vFrequencies is the radio list, with "not connected" at position
								// 0, and vIndexMapping maps each later position, minus one, back
								// to its band index in vFrequenciesKHz. For a 4-band table where
								// another input uses band index 1, the list is not connected, 1,
								// 3, 4 and the mapping is [0, 2, 3].
								final Vector<String> vFrequencies = new Vector<String>();
								final Vector<Integer> vIndexMapping = new Vector<Integer>();
								
								vFrequencies.add( getString( R.string.unicable_configuration_not_connected ) );
								
								for ( int nIndex = 0; nIndex < vFrequenciesKHz.size(); nIndex++ ) {
									// skip the ones already configured
									boolean inUse = false;
									// A band counts as taken if any other input's stored frequency
									// equals it; this input's own band stays selectable.
									for ( int nSearch = 0; nSearch < settings.mUnicableInputs.length; nSearch++ ) {
										if ( nSearch != unicableInput && vFrequenciesKHz.get( nIndex ) == settings.mUnicableInputs[nSearch].frequencyKHz ) {
											inUse = true;
											break;
										}
									}
									
									if ( false == inUse ) {
										vFrequencies.add( String.format( getString( R.string.ns4sat_tuner_lnb_setup_system_unicable_input_configured ),
												nIndex + 1, vFrequenciesKHz.get( nIndex ) / 1000 ) );
										vIndexMapping.add( nIndex );
									}
								}
								
								// An unconfigured input checks "not connected". A configured one
								// checks its band's position plus one; if its band is not in the
								// mapping, indexOf gives -1 and the check falls back to position
								// 0.
								int radioSelection = 0;
								if ( true == settings.mUnicableInputs[unicableInput].configured )
									radioSelection = vIndexMapping.indexOf( settings.mUnicableInputs[unicableInput].band ) + 1;
								
								String title = 
									String.format( getString( R.string.ns4sat_tuner_lnb_setup_system_unicable_input ), unicableInput + 1 );
								
								final RadioItemsPopup popup = 
										new RadioItemsPopup( Fragment.this.getActivity(), title, vFrequencies, radioSelection );
								popup.setOnClickListener( new DialogInterface.OnClickListener() {
		
									public void onClick( DialogInterface dialog, int which ) {
										if ( which >= 0 ) {
											// Clearing band and frequency as well as the flag
											// keeps this input from marking any band as in use in
											// the duplicate check above.
											if ( 0 == which ) { // 0 represents "not connected"
												settings.mUnicableInputs[unicableInput].configured = false;
												settings.mUnicableInputs[unicableInput].band = 0;
												settings.mUnicableInputs[unicableInput].frequencyKHz = 0;
											} else {
												settings.mUnicableInputs[unicableInput].configured = true;
												// The radio position is shifted by one for the "not
												// connected" entry and then mapped; with the mapping
												// [0, 2, 3], position 2 stores band index 2 and that
												// band's frequency.
												settings.mUnicableInputs[unicableInput].band = vIndexMapping.get(which - 1);
												settings.mUnicableInputs[unicableInput].frequencyKHz = 
													vFrequenciesKHz.get( vIndexMapping.get(which - 1) );
											}
											
											commitSettings( EyeTVDeviceSATIP.SatSettings.LnbSettings );
											updateInputs();
											
											dialog.dismiss();
										}
									}
								} );
								popup.show();
							} else {	// no known frequencies for the manufacturer/product, let the user configure the input manually
								// Manual editor for products without a band table; on the positive
								// button it writes its values into this input's settings object
								// before the commit.
								final UnicableInputSettingsPopup popup = 
									new UnicableInputSettingsPopup( Fragment.this.getActivity(), settings, unicableInput );
								popup.setOnClickListener( new DialogInterface.OnClickListener() {
						    			public void onClick( DialogInterface dialog, int which ) {
						    				if ( DialogInterface.BUTTON_POSITIVE == which ) {
						    					popup.updateInputSettings( settings.mUnicableInputs[unicableInput] );
						    					
						    					commitSettings( EyeTVDeviceSATIP.SatSettings.LnbSettings );
											updateInputs();
						    				}
						    			}
						    		} );
									
									popup.show();
							}
						}
					}
				}
				
				// A long press shows the Unicable inputs explanation only while the system is
				// Unicable; otherwise it returns false.
				public boolean onItemLongClick(ListItem item, View v) {
					return showPopupUnicableInputs();
				}
			}, R.id.inputs_list, R.id.inputs_title );
		}
		
		@Override
		public void updateUi() {
			super.updateUi();
			
			updateSystem();
		}
		
		/**
		 * Rebuilds the system row from the device state, in order: no device, still connecting,
		 * supported device, or unsupported device. Each state except a supported device with
		 * settings adds a single non-clickable status row with id -1.
		 */
		private void updateSystem() {
			mSystemSettings.clearList();
			
			if ( null == mEyeTVDevice ) {
				mSystemSettings.add( SimpleTextItemTiled.createItem( -1L, getString( R.string.settings_no_devices_found ),
					true, 0, 0, false ) );
			}
			else if ( mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING ) {
				mSystemSettings.add( SimpleTextItemTiled.createItem( -1L, getString( R.string.connecting_status_msg_servers ),
						true, 0, 0, false ) );
			} else if ( true == EyeTVDeviceSATIP.isBritevanNetstream4Sat( mEyeTVDevice ) ) {
				EyeTVDeviceSATIP ns4SatDevice = EyeTVDeviceSATIP.castToEyeTVDeviceSATIP( mEyeTVDevice );
				Netstream4SatSettings settings = ns4SatDevice.getNetstream4SatSettings();
				if ( null != ns4SatDevice && null != settings ) {
					// Item id 0 with a chevron marks the row as opening the system chooser; the
					// info button is shown only in this branch, once the settings are available.
					mSystemSettings.add(
							DoubleTextItemTiled.createItem(/*id:*/0, /*drawable_1:*/R.drawable.chevron, /*id_label:*/R.id.label,
									/*id_value:*/R.id.value, settings.getLnbSystemString(), "", true ) );
					
					if ( mSystemSettings instanceof BaseListView.RoundListViewInfo )
						((BaseListView.RoundListViewInfo)mSystemSettings).showInfoButton( true );
				}
			} else {
				mSystemSettings.add( SimpleTextItemTiled.createItem( -1L, "Device not supported",
						true, 0, 0, false ) );
			}
			
			// The system list must be finalised before updateInputs, which depends on the same
			// device state.
			mSystemSettings.update( true );
			
			updateInputs();
		}
		
		/**
		 * Clears both dependent lists and refills them from mLnbSystem: DiSEqC adds one count row,
		 * Unicable adds the product row plus one row per input, and Quattro or missing settings
		 * leave both lists empty.
		 */
		private void updateInputs() {
			mUnicableSystemSettings.clearList();
			mInputSettings.clearList();
			
			Netstream4SatSettings settings = getNetstream4SatSettings();
			if ( null != settings ) {
				if ( pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC == settings.mLnbSystem ) {
					mInputSettings.add(
						DoubleTextItemTiled.createItem(/*id:*/0, /*drawable_1:*/R.drawable.chevron, /*id_label:*/R.id.label,
								/*id_value:*/R.id.value, settings.getStringForInput( settings.mNumConnectedDiSEqCTuner ), "", true ) );
					
					mInputSettings.setTitle( getString( R.string.ns4sat_tuner_lnb_setup_system_quad_connected_inputs ) );
					
				} else if ( pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem ) {
					String manufacturer = settings.mUnicableManufacturer;
					// Null or empty manufacturer and product are replaced by "unknown" strings for
					// display only; the settings are not changed.
					if ( manufacturer == null || manufacturer.length() == 0 )
						manufacturer = getString( R.string.unicable_equipment_manufacturer_unknown );
					
					String product = settings.mUnicableProduct;
					if ( product == null || product.length() == 0 )
						product = getString( R.string.unicable_equipment_product_unknown );
					
					mUnicableSystemSettings.add(
							DoubleTextItemTiled.createItem(LISTID_UNICABLE_MANUFACTURER_PRODUCT, /*drawable_1:*/R.drawable.chevron, /*id_label:*/R.id.label,
									/*id_value:*/R.id.value, manufacturer, product, true ) );
				
					// One row per entry of mUnicableInputs, with the item id equal to the array
					// index; the inputs click handler relies on this id to pick the input.
					for ( int nIndex = 0; nIndex < settings.mUnicableInputs.length; nIndex++ )
						mInputSettings.add(
							DoubleTextItemTiled.createItem(/*id:*/nIndex, /*drawable_1:*/R.drawable.chevron, /*id_label:*/R.id.label,
									/*id_value:*/R.id.value, String.format( getString( R.string.ns4sat_tuner_lnb_setup_system_unicable_input ), nIndex + 1 ),
									settings.mUnicableInputs[nIndex].getConfigurationString(), true ) );
					
					mInputSettings.setTitle( getString( R.string.ns4sat_tuner_lnb_setup_system_unicable_inputs ) );
				}
				
				// Uses the same Unicable test as showInputsInfo, so the inputs info button is
				// hidden for DiSEqC.
				if ( mInputSettings instanceof BaseListView.RoundListViewInfo )
					((BaseListView.RoundListViewInfo)mInputSettings).showInfoButton( showInputsInfo() );
			}
			
			// The equipment info button is shown whenever the list is the round variant, even when
			// the Unicable row was not added.
			mUnicableSystemSettings.update( true );
			if ( mUnicableSystemSettings instanceof BaseListView.RoundListViewInfo)
				((BaseListView.RoundListViewInfo)mUnicableSystemSettings).showInfoButton( true );
				
			
			mInputSettings.update( true );
		}
		
		/**
		 * Returns the device only when it exists, has got past the CONNECTING state and passes
		 * isBritevanNetstream4Sat. These are the same conditions updateSystem checks, so every
		 * handler that reads settings sees the same gate.
		 */
		protected EyeTVDeviceSATIP getEyeTVDeviceSATIP() {
			if ( null == mEyeTVDevice || 
				mEyeTVDevice.getInitializationState() <= EyeTVDevice.InitializationState.CONNECTING ||
				false == EyeTVDeviceSATIP.isBritevanNetstream4Sat( mEyeTVDevice ) )
				return null;
			
			return EyeTVDeviceSATIP.castToEyeTVDeviceSATIP( mEyeTVDevice );
		}
		
		/**
		 * Null whenever getEyeTVDeviceSATIP is null, so callers treat null as "no supported
		 * device".
		 */
		protected Netstream4SatSettings getNetstream4SatSettings() {
			EyeTVDeviceSATIP device = getEyeTVDeviceSATIP();
			return ( null != device ) ? device.getNetstream4SatSettings() : null;
		}
		
		/**
		 * Quietly does nothing when no supported device is available, so handlers can call it
		 * without checking first.
		 */
		protected void commitSettings( EyeTVDeviceSATIP.SatSettings settings ) {
			EyeTVDeviceSATIP sipDevice = getEyeTVDeviceSATIP();
			if ( null != sipDevice )
				sipDevice.commitSettings( settings );
		}
		
		/**
		 * Returns the explanation text for the current system, or an empty string when mLnbSystem
		 * matches none of the three known types; satSettings must not be null.
		 */
		protected String getSystemInfoText( Netstream4SatSettings satSettings ) {
			
			String headline = "";
			
			if ( pglue.kCEGenericDeviceEquipmentControlTypeDiSEqC == satSettings.mLnbSystem )
				headline = getString( R.string.lnbsetup_configuration_diseqc_expanation );
			else if ( pglue.kCEGenericDeviceEquipmentControlTypeQuattro == satSettings.mLnbSystem )
				headline = getString( R.string.lnbsetup_configuration_quattro_expanation );
			else if ( pglue.kCEGenericDeviceEquipmentControlTypeUnicable == satSettings.mLnbSystem)
				headline = getString( R.string.lnbsetup_configuration_unicable_expanation );
			
			return headline;
		}
		
		/**
		 * True only when settings are available and the system is Unicable.
		 */
		protected boolean showInputsInfo() {
			boolean showPopUp = false;
			
			Netstream4SatSettings settings = getNetstream4SatSettings();
			if ( null != settings ) {
				if ( pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem )
					showPopUp = true;
			}
			
			return showPopUp;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			updateUi();
		}
		
		@Override
		public void CEDeviceInitializationStateUpdate(EyeTVDevice pDevice, int oldState, int newState, int progress, int total) {
			super.CEDeviceInitializationStateUpdate( pDevice, oldState, newState, progress, total );
			
			if ( oldState != newState )
				updateUi();
		}
		
		@Override
		public void onEyeTVDeviceFound( boolean addDevice ) {
			super.onEyeTVDeviceFound( addDevice );
			
			if ( true == addDevice ) {
				updateUi();
			}
		}
		
		@Override
		public void onEyeTVDeviceRemoved( boolean removeDevice ) {
			super.onEyeTVDeviceRemoved( removeDevice );
			
			if ( true == removeDevice ) {
				updateUi();
			}
		}
		
		/**
		 * Always shows the three-section system explanation and returns true, so a long press on
		 * the system row is always reported as handled.
		 */
		protected boolean showPopupSystem() {
			SettingsInfoPopUp popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
					Fragment.this.getString( R.string.lnbsetup_configuration_header_system ) );
			popup.setTextSectionOne( Fragment.this.getString( R.string.lnbsetup_configuration_diseqc ),
					Fragment.this.getString( R.string.lnbsetup_configuration_diseqc_expanation ) );
			popup.setTextSectionTwo( Fragment.this.getString( R.string.lnbsetup_configuration_quattro ),
					Fragment.this.getString( R.string.lnbsetup_configuration_quattro_expanation ) );
			popup.setTextSectionThree( Fragment.this.getString( R.string.lnbsetup_configuration_unicable ),
					Fragment.this.getString( R.string.lnbsetup_configuration_unicable_expanation ) );
			popup.show();
			
			return true;
		}
		
		/**
		 * Shows the equipment explanation only when device settings are available, returning
		 * whether a popup was shown.
		 */
		protected boolean showPopupUnicableDevice() {
			SettingsInfoPopUp popup;
			
			final Netstream4SatSettings settings = getNetstream4SatSettings();
			if ( null != settings ) {
					popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
							Fragment.this.getString( R.string.lnbsetup_configuration_header_equipment ) );
					popup.setTextHead(Fragment.this.getString( R.string.lnbsetup_configuration_footer_equipment ) );
				popup.show();
				return true;
			}
			return false;
		}
		
		/**
		 * Requires the system to be Unicable as well as settings to be present, matching the
		 * condition for the inputs info button.
		 */
		protected boolean showPopupUnicableInputs() {
			SettingsInfoPopUp popup;
			
			final Netstream4SatSettings settings = getNetstream4SatSettings();
			if ( null != settings && pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem ) {
					popup = new SettingsInfoPopUp( Fragment.this.getActivity(),
							Fragment.this.getString( R.string.lnbsetup_configuration_header_inputs ) );
					popup.setTextHead(Fragment.this.getString( R.string.unicable_tuner_setup_explanation ) );
				popup.show();
				return true;
			}
			
			return false;
		}
		
		@Override
		public void onActionButtonClicked( FlatUiUtils.ActionButton button, View anchorView ) {
		if ( FlatUiUtils.ActionButton.HELP == button ) {
		
			PopupMenu menu = UIUtils.getPopupMenu( getActivity(), anchorView, 80 );
			menu.getMenu().add(0, 0, 0, getString( R.string.lnbsetup_configuration_header_system ) );

			final Netstream4SatSettings settings = getNetstream4SatSettings();
			if ( null != settings && pglue.kCEGenericDeviceEquipmentControlTypeUnicable == settings.mLnbSystem ) {
				menu.getMenu().add(0, 1, 0, getString( R.string.lnbsetup_configuration_header_equipment ) );
				menu.getMenu().add(0, 2, 0, getString( R.string.ns4sat_tuner_lnb_setup_system_unicable_inputs ) );
			}

			
			menu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick( MenuItem item ) {
					// A null item or an unknown id returns false, leaving the click unhandled.
					if ( null == item )
						return false;
					
					switch ( item.getItemId() ) {
						case 0: {
							showPopupSystem();
							return true;
						}
						case 1: {
							showPopupUnicableDevice();
							return true;
						}
						case 2: {
							showPopupUnicableInputs();
							return true;
						}
						default:
							return false;
					}
				}
			} );
			menu.show();
		}
	
	}
	}
}
