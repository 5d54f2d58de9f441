/*
 * Settings screen for Wi-Fi auto-connect, hosted as a fragment in a simple container. The fragment
 * shows a description naming the device and a switch set from the stored setting. Toggling the
 * switch calls updateWifiSettings, which saves the value and starts or stops auto-connect
 * discovery.
 */
package com.britevan.eyetv.ui;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.britevan.eyetv.Feature;
import com.britevan.eyetv.Globals;
import com.britevan.eyetv.R;
import com.britevan.eyetv.settings.Settings;
import com.britevan.eyetv.utils.NetworkUtils;

public class WifiAutoConnectActivity extends FragContainer
{
    public WifiAutoConnectActivity() {
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    public static class Fragment extends BasicFragment
    {
        protected TextView mAutoConnectDescription = null;

        protected Switch mAutoConnectSwitch = null;

        public Fragment() {
            super(R.layout.frag_wifi_auto_connect);
        }

        @Override
        public void initializeUi() {
            super.initializeUi();
            setTopBarCaption(R.string.frag_settings_auto_connect);
            setTopBarBackButtonVisible(true);

            mAutoConnectDescription = (TextView) findViewById(R.id.auto_connect_description);
            if (mAutoConnectDescription != null) {
                // The description string takes the configured Wi-Fi device name as its format
                // argument.
                mAutoConnectDescription.setText(String.format(
                        getString(R.string.frag_wifi_auto_connect_description), Feature.Wifi.DeviceName));
            }

            mAutoConnectSwitch = (Switch) findViewById(R.id.auto_connect_switch);
            if (mAutoConnectSwitch != null) {
                // The stored value is applied before the listener is attached, so filling in the
                // switch does not itself trigger updateWifiSettings.
                mAutoConnectSwitch.setChecked(Settings.Global.WifiAutoConnectEnabled.getValue());
                mAutoConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateWifiSettings(isChecked);
                    }
                });
            }
        }

        /**
         * Saves the choice first, then acts on it. On enable, if the current SSID does not start
         * with the configured prefix, discovery is stopped with all flags true and then started
         * again; on disable it is stopped with only the middle flag true.
         */
        public static void updateWifiSettings(boolean isChecked) {
            Settings.Global.WifiAutoConnectEnabled.setValue(isChecked);
            if (true == isChecked) {
                String ssid = NetworkUtils.getSSID();
                if (!NetworkUtils.checkSSIDStartsWith(Feature.Wifi.SSIDPrefix, ssid)) {
                    Globals.stopWifiAutoConnectDiscovery(true, true, true);
                }
                Globals.startWifiAutoConnectDiscovery();
            }
            else {
                Globals.stopWifiAutoConnectDiscovery(false, true, false);
            }
        }
    }
}
