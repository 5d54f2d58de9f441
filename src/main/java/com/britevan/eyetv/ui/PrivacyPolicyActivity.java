/*
 * Shows a privacy policy screen: the activity hosts one nested fragment that parses an HTML string
 * resource and puts it into a text view with tappable links. The fragment also shows a back button
 * and titles the action bar with the app name.
 */
package com.britevan.eyetv.ui;

import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.FlatUiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyPolicyActivity extends FragContainer {

    public PrivacyPolicyActivity() {
        super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
    }

    public static class Fragment extends BasicFragment {
        protected int mAppLogoClickCount = 0;
        protected int mAppBuildClickCount = 0;


        public Fragment() {
            // The layout is chosen once, when the fragment is built, from the flat UI flag. Both
            // layouts must contain the tv_content view used below.
            super(Config.isFlatUiEnabled() ? R.layout.frag_privacy_policy : R.layout.frag_licences);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void initializeUi() {
            super.initializeUi();

            setTopBarBackButtonVisible(true);
            FlatUiUtils.updateFlatUiActionBar(this, true, false, getString(R.string.app_name), 5, null);

            CharSequence policyText = Html.fromHtml(getString(R.string.privacy_policy_hint));
            TextView view = (TextView) findViewById(R.id.tv_content);
            view.setText(policyText);
            // Without this movement method, links parsed from the HTML would show up but would not
            // respond to taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }



        @Override
        public void onPause() {
            super.onPause();
        }

        private String readText(InputStream inputStream) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line;
            try {
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                // On a read error, the text read up to that point is still returned.
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the caller's input stream.
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    }
}
