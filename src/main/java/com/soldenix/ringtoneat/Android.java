/*
 * Ties this app's activity to in-app billing and keeps a stored marker that switches it between
 * free and pro modes. onCreate builds the billing handler, purchase observer, billing service and
 * purchase database, then sets APP.mAppType to pro when any purchased item's stored marker
 * decrypts to the expected hash. The observer applies purchase state changes through removeAd and
 * restoreAd and records a successful restore. The observer is registered in onCreate and again in
 * onStart and unregistered in onStop; onDestroy closes the database and unbinds the service.
 */
package com.soldenix.ringtoneat;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.soldenix.ringtoneatlib.APP;
import com.soldenix.ringtoneatlib.Main;

// Android platform specific elements and features.
public class Android extends Main
{
	/**
	 * Preference key set to true after a successful restore-transactions response, so
	 * restoreDatabase requests a restore only until one succeeds.
	 */
	private static final String DB_INITIALIZED = "rt_initialized";

	private Handler mBillingHandler;
	private RTPurchaseObserver mRTObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;

	/**
	 * Cleared when billing is reported unsupported, either by checkBillingSupported here or later
	 * by onBillingSupported; requestInApp then shows a toast instead of requesting a purchase.
	 */
	private boolean mEnableInApp = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		mBillingHandler = new Handler();
		mRTObserver = new RTPurchaseObserver(mBillingHandler);
		
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        mPurchaseDatabase = new PurchaseDatabase(this);

        ResponseHandler.register(mRTObserver);
        
        if (!mBillingService.checkBillingSupported()) {
        	mEnableInApp = false;
        }

		// With no cursor, no pro check happens and the base activity is created with the app type
		// unchanged.
		Cursor c = mPurchaseDatabase.queryAllPurchasedItems();
		if(c==null)
		{			
			super.onCreate(savedInstanceState);
			return;
		}
		int productIdCol = c.getColumnIndexOrThrow("_id");
		
	    // A purchased item unlocks pro mode only if its stored token decrypts to the expected value
	    for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) 
	    {
	    	String productId = c.getString(productIdCol);
		 SharedPreferences pref = getPreferences(MODE_PRIVATE);
		 // The empty default skips products with no stored marker; any decryption exception is
		 // swallowed and leaves the app type as it was.
		 String enc = pref.getString(productId, "");
		 if(enc.length()>0)
		 {
			 try
			 {
				 // removeAd stores this same hash encrypted with this same key, so a stored marker
				 // decrypts to a value equal to r2.
				 String r = aes.decrypt(enc, MD5.md5hex("android_id"));
				 String r2 = MD5.md5hex("android_idm1009lbh");
				 if(r.equals(r2))
				 {
					 APP.mAppType = "android_pro";
				 }
			 }catch (Exception e)
			 {		
			 }
		 }
	    }
		c.close();
		// Runs after the loop, so the app type is already decided when the base onCreate runs.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Saves the marker under the product id, then switches the screen to pro: ad size 0, purchase
	 * button hidden, pro title. A failed save is swallowed, so the screen still switches.
	 */
	private void removeAd(String prodid)
	{
		try
		{
			String r2 = MD5.md5hex("android_idm1009lbh");
			String r = aes.encrypt(r2,MD5.md5hex("android_id"));
			 SharedPreferences pref = getPreferences(MODE_PRIVATE);
			 SharedPreferences.Editor e = pref.edit();
			 e.putString(prodid, r);
			 e.commit();
		}catch (Exception e)
		{		
		}
		
		APP.mAppType = "android_pro";
		changeAdSize(0);
		mFirstView.mInAppBtn.setVisibility(View.GONE);
		if(mFirstView.mProText!=null) mFirstView.mProText.setText("Ringtone Architect Pro");
	}
	
	/**
	 * Reverses removeAd: drops the product's marker, restores ad size 48, shows the purchase
	 * button and the plain title.
	 */
	private void restoreAd(String prodid)
	{
		try
		{
			 SharedPreferences pref = getPreferences(MODE_PRIVATE);
			 SharedPreferences.Editor e = pref.edit();
			 e.remove(prodid);
			 e.commit();
		}catch (Exception e)
		{		
		}

		
		APP.mAppType = "android";
		changeAdSize(48);
		mFirstView.mInAppBtn.setVisibility(View.VISIBLE);
		if(mFirstView.mProText!=null) mFirstView.mProText.setText("Ringtone Architect");
	}
	/**
	 * Builds the same encrypted value that removeAd stores, or an empty string if encryption
	 * throws.
	 */
	private String getPayload()
	{
		String payload="";
		try
		{
			String r2 = MD5.md5hex("android_idm1009lbh");
			payload = aes.encrypt(r2,MD5.md5hex("android_id"));
		}catch (Exception e)
		{		
		}
		return payload;
	}
	@Override
	public void requestInApp()
	{
		super.requestInApp();
		if(!mEnableInApp){
			Toast.makeText(this, getString(R.string.inapp_not_surport), Toast.LENGTH_SHORT).show();
		} else
		if (!mBillingService.requestPurchase("com.soldenix.ringtoneat.removead", null)) {
			Toast.makeText(this, getString(R.string.inapp_not_surport), Toast.LENGTH_SHORT).show();
		}
	}	

    private class RTPurchaseObserver extends PurchaseObserver {
        public RTPurchaseObserver(Handler handler) {
            super(Android.this, handler);
        }

         @Override
		 public void onBillingSupported(boolean supported) {
	     	if (supported) {
	    		// A supported report triggers a restore of past purchases unless one has already
	    		// succeeded.
	    		Android.this.restoreDatabase();
	     	} else {
	            mEnableInApp = false;
	     	}
    	 }

         @Override
         public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                         int quantity, long purchaseTime, String developerPayload) {
                 // States other than PURCHASED and REFUNDED leave the mode unchanged.
                 if (purchaseState == Consts.PurchaseState.PURCHASED) {
                         Android.this.removeAd(itemId);
                 } else
                 if (purchaseState == Consts.PurchaseState.REFUNDED) {
                         Android.this.restoreAd(itemId);
                 }
         }
         @Override
         public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                 Consts.ResponseCode responseCode) {
	    	 // Purchases are applied in onPurchaseStateChange.
         }

	    @Override
	    public void onRestoreTransactionsResponse(
                BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
	    	 // Only RESULT_OK sets the flag, so after a failed restore the next supported report
	    	 // tries again.
	    	 if (responseCode == Consts.ResponseCode.RESULT_OK) {
	    		 SharedPreferences prefs = Android.this.getPreferences(MODE_PRIVATE);
                 SharedPreferences.Editor edit = prefs.edit();
                 edit.putBoolean(Android.DB_INITIALIZED, true);
                 edit.commit();
	         }
	    }
    }
	
    @Override
    public void onStart() {
    	super.onStart();
        // Paired with the unregister in onStop, so callbacks reach this activity only between
        // onStart and onStop.
        ResponseHandler.register(mRTObserver);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        ResponseHandler.unregister(mRTObserver);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mPurchaseDatabase.close();
    	mBillingService.unbind();
    }

    private void restoreDatabase() {
    	 SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
    	 boolean initialized = prefs.getBoolean(Android.DB_INITIALIZED, false);
    	 if (!initialized) {
    		 mBillingService.restoreTransactions();
         }
    }

    
}
