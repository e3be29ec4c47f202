/*
 * Base page layout that casts its Context to Main and the application to APP, and offers empty
 * onResume and onPause hooks for pages to override.
 */
package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.widget.RelativeLayout;

public class MyView extends RelativeLayout {
	protected Main mMain;
    protected APP mApp;

    public MyView(Context context)
    {
        super(context);
        mMain = (Main) context;
        mApp = (APP) context.getApplicationContext();
    }
    
    public void onResume()
    {

    }

    public void onPause()
    {

    }
}
