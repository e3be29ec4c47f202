package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Home page view that routes each button to a page change or an in-app request on mMain. The title
 * switches for the two pro app types, and the in-app button is hidden for any type other than the
 * two standard ones.
 */
public class FirstView extends MyView implements View.OnClickListener{
	public TextView mProText;
	private Button mMakeBtn,mMgrBtn,mHelpBtn;
    public Button mInAppBtn;
	public FirstView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view1, this, true);
		
		mProText = (TextView) findViewById(R.id.pro_title);
		if ( (APP.mAppType.equals("tstore_pro") || APP.mAppType.equals("android_pro"))){
			mProText.setText("Ringtone Architect Pro");
		}
		
		mMakeBtn = (Button)findViewById(R.id.make_btn);
		mMgrBtn = (Button)findViewById(R.id.mgr_btn);
		mHelpBtn = (Button)findViewById(R.id.help_btn);
		mInAppBtn = (Button)findViewById(R.id.inapp_btn);
		
		// mAppType is set in APP.onCreate, which runs before any activity builds this view, so the
		// resource value is already in place.
		if (!APP.mAppType.equals("tstore") && !APP.mAppType.equals("android")){
			mInAppBtn.setVisibility(View.GONE);
		}
		
		
		mMakeBtn.setOnClickListener(this);
		mMgrBtn.setOnClickListener(this);
		mHelpBtn.setOnClickListener(this);
		mInAppBtn.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Compared by identity, because all four buttons share this one listener.
		if (v == mMakeBtn){
			mMain.setPage(APP.PAGE_SELECT);
		}
		else if (v == mMgrBtn){
			mMain.setPage(APP.PAGE_MANAGER);
		}
		else if (v == mHelpBtn){
			mMain.setPage(APP.PAGE_HELP);
		}
		else if (v == mInAppBtn){
			mMain.requestInApp();
		}
	}	
}
