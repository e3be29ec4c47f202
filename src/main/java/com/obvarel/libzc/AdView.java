package com.obvarel.libzc;

import java.util.Locale;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdView extends WebView 
{
	public AdView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public AdView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}
	
	public AdView(Context context) 
	{
		super(context);
		initialize(context);
	}
	
	
	private void initialize(Context context)
	{
    	this.getSettings().setJavaScriptEnabled(true);
    	this.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Loads the ad into this AdView
	 * 
	 * @param strAppID
	 * 			The application ID
	 * 
	 * @param strDevID
	 * 			The device ID
	 * 
	 * @param dblLatitude
	 * 			The latitude where the device is at
	 * 
	 * @param dblLongitude
	 * 			The longitude where the device is at
	 * 
	 * @param strExtra
	 * 			Any extra information
	 */
	public void loadAd(String strAppID, String strDevID, double dblLatitude, double dblLongitude, String strExtra)
	{
		String strGeoCode = null;
		// 0,0 stands for an unknown place
		if( dblLatitude != 0 || dblLongitude != 0)
			strGeoCode = String.format(Locale.US, "%f,%f", dblLatitude, dblLongitude);
		
		StringBuilder sb = new StringBuilder();
		sb.append("http://v.ads.example/adView.asp?appid=");
		if(strAppID != null)
			sb.append(Uri.encode(strAppID));
		sb.append("&udid=");
		if(strDevID != null)
			sb.append(Uri.encode(strDevID));
		sb.append("&geocode=");
		if(strGeoCode != null)
			sb.append(strGeoCode);
		sb.append("&extra=");
		if(strExtra != null)
			sb.append(Uri.encode(strExtra));
		
		this.loadUrl(sb.toString());
		this.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
						WebView wvPopup = new WebView(AdView.this.getContext());
						wvPopup.getSettings().setJavaScriptEnabled(true);
						wvPopup.loadUrl(url);
						// shown over the app
						Dialog popup = new Dialog(AdView.this.getContext());
						popup.setContentView(wvPopup);
						popup.show();
						
						return true;
					}	
				});
	}
	
	/**
	 * Starts or resumes the displaying of the ad
	 */
	public void startAd()
	{
		this.loadUrl("javascript:start_()");
	}
	
	/**
	 * Stops the display of the ad
	 */
	public void stopAd()
	{
		this.loadUrl("javascript:stop_()");
	}
}
