/*
 * Shows a static HTML page from the app's assets in a WebView; which page is picked depends on the
 * layout resource id passed in the starting intent. actionStart is the entry point. It puts that
 * id into the intent, and onCreate reads it back to choose both the content view and the HTML
 * file. For the help and about layouts, an InfoWebViewClient is installed. Once the page has
 * loaded, it pushes version, year and device id values into the page through javascript: URLs, and
 * it sends http: and mailto: links to other activities.
 */
package ru.elsatec.tsa2016lite.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import calvino.utils.DrawableUtils;

import mediarium.app.AppGlobals;
import mediarium.app.Application;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.content.ContentManager;

@EActivity
public class InfoActivity extends Activity {	

	// Attributes

	@ViewById(R.id.info_web_view)
	protected WebView mWebView;

	@ViewById(R.id.icon_layout)
	protected FrameLayout mIconLayout;

	
	// Lifecycle
	
	@AfterViews
	protected void init() {
		// Runs after the views are bound, so mIconLayout is non-null here; the icon frame's
		// foreground drawable is swapped for a white-tinted version.
		mIconLayout.setForeground(DrawableUtils.tintDrawableWithWhite(mIconLayout.getForeground()));
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Helper data
		int resourceId = getIntent().getIntExtra(MeApplication.EXTRA_LAYOUT_RES_ID, R.layout.activity_about);
		
	    // Init layout
		setContentView(resourceId);

		// Init WebView
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from API 11, which is why the call sits behind the version
			// check.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		DrawableUtils.setBackground(mWebView, null);
		mWebView.setBackgroundColor(Color.TRANSPARENT); 
		mWebView.setBackgroundResource(0);

		
		// Helper data
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)MeApplication.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		
		// Fill HTML text
		String fileName = "file:///android_asset/html"; 
		// The case chosen here decides the page and whether the client is installed. The default
		// extra (about) gives .../html/about.html with InfoWebViewClient. Any other layout id
		// gives empty.html with no client, so no values are injected into that page.
		switch (resourceId) {
			case R.layout.activity_about:
				fileName += "/about.html";
				mWebView.setWebViewClient(new InfoWebViewClient());
				break;
			case R.layout.activity_help:
				fileName += "/help.html";
				mWebView.setWebViewClient(new InfoWebViewClient());
				break;
			default:
				fileName += "/empty.html";	
				break;
		}
		// JavaScript must be enabled for the javascript: URLs loaded in onPageFinished to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("about:blank");
		mWebView.loadUrl(fileName);
	}
	
	
	// Actions
	
	public static void actionStart(Activity fromActivity, int layoutResId) {
		// The intent targets InfoActivity_, the AndroidAnnotations subclass, so that the @ViewById
		// fields get bound and init() gets called.
		Intent intent = new Intent(fromActivity, InfoActivity_.class)
					.putExtra(MeApplication.EXTRA_LAYOUT_RES_ID, layoutResId);
		
		fromActivity.startActivity(intent);
	}
	
	
	// Inner classes
	
	private class InfoWebViewClient extends WebViewClient {

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        
	        // Set app version info
	        String version = Application.getAppVersion(InfoActivity.this);
	        String yearPeriod = String.valueOf(ContentManager.PERIOD_YEAR);
	        int versionCode = MeApplication.getVersionCode(InfoActivity.this);
	        String deviceIMEI = AppGlobals.getDeviceId(MeApplication.context());
	        
	        if (version != null) {
		        // All three calls are skipped when the version is null. With version "1.2" and
		        // code 7 this builds javascript:setVersion("1.2 (7)"). The loaded page has to
		        // define setVersion, setPeriodYear and setIMEI for these calls to do anything.
		        String jsVersion = String.format("javascript:setVersion(\"%s (%d)\");", version, versionCode);
		        view.loadUrl(jsVersion);
		        
		        jsVersion = "javascript:setPeriodYear(\"" + yearPeriod + "\");";
		        view.loadUrl(jsVersion);
		        
		        jsVersion = "javascript:setIMEI(\"" + deviceIMEI + "\");";
		        view.loadUrl(jsVersion);
	        }
	    }	    

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Returning true stops the WebView from loading the URL itself. Only the prefixes
	    	// "http:" and "mailto:" match, so "https:" or "file:" URLs return false and load
	    	// inside the WebView.
	    	boolean handled = url.startsWith("http:") || 
	    					  url.startsWith("mailto:"); 
            if (handled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return handled;
	    }
	    
	}

}
