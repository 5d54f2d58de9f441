/*
 * Hosts an in-app browser fragment whose home page depends on a stored country value. Toolbar
 * buttons and their text labels drive home, back, forward and refresh. Links whose path ends in a
 * listed video extension open in PlusPlayActivity rather than in the page. A load error hides the
 * WebView behind a retry layout, which reloads the home page.
 */
package com.britevan.eyetv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.R;
import com.britevan.eyetv.utils.FlatUiUtils;

public class PlusActivity extends FragContainer {

	private static final String TAG = "PlusActivity";

	public PlusActivity() {
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	/**
	 * Each toolbar action is wired to this fragment twice, once on its button and once on its text
	 * label, and onClick treats both views the same.
	 */
	public static class Fragment extends BasicFragment implements OnClickListener{
		
		private WebView mWebView;
		private TextView home_page_txt, back_off_txt, forward_txt, refresh_txt;
		private Button mHomeBtn, mBackBtn, mForwardBtn, mRefresh;
		private SharedPreferences sPreferences;
		private View mErrorView;

		public Fragment() {
			super(Config.isFlatUiEnabled() ? R.layout.frag_plus_flat : R.layout.frag_plus);
		}

		@Override
		public void initializeUi() {
			super.initializeUi();
			setTopBarCaption(R.string.eyetv_plus_section_name);
		    setTopBarBackButtonVisible(!Config.isTabletMode());
			
			// The same "config" preferences that PlusLicenseActivity writes the chosen country
			// index into.
			sPreferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
			FlatUiUtils.updateFlatUiActionBar(this, !Config.isTabletMode(), false, getString(R.string.eyetv_plus_section_name), View.INVISIBLE, null);
			mWebView = (WebView) findViewById(R.id.webView1);
			WebSettings webSettings = mWebView.getSettings();  
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDomStorageEnabled(true);
			
			mWebView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// This tests the file extension at the end of the URL path only. Matching URLs
					// open in PlusPlayActivity, and everything else loads in this WebView.
					String path = Uri.parse(url).getPath();
					if(path != null && (path.endsWith(".mp4") || path.endsWith(".rmvb") || path.endsWith(".avi") || path.endsWith(".3gp"))){
						Intent intent = new Intent(getActivity(), PlusPlayActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}else{
						view.loadUrl(url);
					}
					// Returning true in both branches means this code handles every navigation
					// itself instead of leaving it to the WebView.
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Any reported load error replaces the page with the error layout.
					showErrorPage();
				}
			});
			
			final ProgressBar bar = (ProgressBar) findViewById(R.id.webView_pregress); 
			mWebView.setWebChromeClient(new WebChromeClient(){

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					
					// The bar is hidden at 100 and shown again when a new load reports less. For
					// example, 40 makes it visible and sets it to 40.
					if (newProgress == 100){
						bar.setVisibility(View.INVISIBLE);
					}else{
						if (View.INVISIBLE == bar.getVisibility()){
							bar.setVisibility(View.VISIBLE);
						}
						bar.setProgress(newProgress);
					}

					super.onProgressChanged(view, newProgress);

				}
			});

			mHomeBtn = (Button) findViewById(R.id.home_page_btn);
			mBackBtn = (Button) findViewById(R.id.back_off_btn);
			mForwardBtn = (Button) findViewById(R.id.forward_btn);
			mRefresh = (Button) findViewById(R.id.refresh_btn);
			
			home_page_txt = (TextView) findViewById(R.id.home_page_txt);
			back_off_txt = (TextView) findViewById(R.id.back_off_txt);
			forward_txt = (TextView) findViewById(R.id.forward_txt);
			refresh_txt = (TextView) findViewById(R.id.refresh_txt);

			home_page_txt.setOnClickListener(this);
			back_off_txt.setOnClickListener(this);
			forward_txt.setOnClickListener(this);
			refresh_txt.setOnClickListener(this);

			mHomeBtn.setOnClickListener(this);
			mBackBtn.setOnClickListener(this);
			mForwardBtn.setOnClickListener(this);
			mRefresh.setOnClickListener(this);
			
			loadHomePage();
		}

		@Override
		public void onPause() {
			super.onPause();
			
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
		}
		
		private void loadHomePage(){
			// Falls back to -1 when no country has been saved yet, which takes the else branch.
			int country = sPreferences.getInt("country", -1);
			if (country == 16){ //German
				mWebView.loadUrl("http://media.example/de/de/");
			}else{
				mWebView.loadUrl("http://media.example/de/en/");
			}
		}

		@Override
		public void onClick(View v) {
			if (v == mHomeBtn || v == home_page_txt){
				loadHomePage();
			}else if (v == mBackBtn || v == back_off_txt){
				if (mWebView.canGoBack()){
					mWebView.goBack();
				}
			}else if (v == mForwardBtn || v==forward_txt){
				if (mWebView.canGoForward()){
					mWebView.goForward();
				}
			}else if (v == mRefresh || v == refresh_txt){
				mWebView.reload();
			}
			// Runs after every toolbar click, even when back or forward had nothing to go to, so
			// any error layout is dismissed.
			hideErrorPage();
		}
		
		private void hideErrorPage(){
			if (mWebView != null && mWebView.getVisibility() != View.VISIBLE){
				mWebView.setVisibility(View.VISIBLE);
			}
			if (mErrorView != null && mErrorView.getVisibility() != View.GONE){
				mErrorView.setVisibility(View.GONE);
			}
			
		}
		
		private void showErrorPage(){
			// The error layout and its retry handler are looked up and wired once, on the first
			// error.
			if (mErrorView == null){
				mErrorView = findViewById(R.id.plus_error_layout);
				RelativeLayout mReply = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
				mReply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadHomePage();
						hideErrorPage();
					}
				});
				// Setting any click listener, even null, makes the view clickable, so touches on
				// the error layout are consumed and do not reach views beneath it.
				mErrorView.setOnClickListener(null);
			}
			mErrorView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			// Blanking the page and clearing history stops back from stepping into pages loaded
			// before the error.
			mWebView.loadUrl("about:blank");
			mWebView.clearHistory();
			
		}

	}

}
