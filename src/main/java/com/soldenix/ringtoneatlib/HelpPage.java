/*
 * Shows a manual image kept on external storage and refreshes it from a server. checkManual shows
 * the saved file when a stored version and URL exist, resets the version to 0 if the file is gone,
 * and then asks mMain for the current manual, passing the locale and the screen size. setManual
 * compares a URL and version with the stored ones and, on any difference, downloads the image on a
 * new thread. It scales the image to the screen width, shows it through mHandler and saves it as
 * PNG. The preferences change only after the file is written.
 */
package com.soldenix.ringtoneatlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class HelpPage extends MyView{
	private ImageView mImage;
	/**
	 * Bound to the thread that builds the view; the download thread uses it to set the image on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	public HelpPage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.help_page, this, true);
		mImage = (ImageView) findViewById(R.id.manual);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Example: "a/b/man.png" splits to last segment "man.png" and becomes "man". The saved file
	 * has no extension, and both methods build the same name.
	 */
	private String getFileName(String path){
		String[] arr = path.split("/");
		return arr[arr.length-1].replace(".png", "").replace(".jpg", "");		
	}
	
	public void checkManual(){
		SharedPreferences settings = mMain.getPreferences(Activity.MODE_PRIVATE);

		int ver = settings.getInt("man_version", 0);
		String url = settings.getString("man1_recv", "");
		
		// Version 0 means no saved manual. Resetting it when the file is missing makes the next
		// setManual download again.
		if (ver > 0 && url.length()>0) {
			String path = mApp.getBaseDirectory();
			if (path != null){
				path += "/"+getFileName(url);
				File f = new File(path);
				if (!f.exists()){
					SharedPreferences.Editor edit = settings.edit();
					edit.putInt("man_version", 0);
					edit.commit();	
				}
				else{
					Bitmap bm = BitmapFactory.decodeFile(path);
					mImage.setImageBitmap(bm);	
				}
			}
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();    
		mMain.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		mMain.requestHttpTask("request_manual", Locale.getDefault().toString() ,Integer.toString(displayMetrics.widthPixels),Integer.toString(displayMetrics.heightPixels));
	}
	
	
	public void setManual(final String url,final String version){
		
		SharedPreferences settings = mMain.getPreferences(Activity.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();

		int s_ver = settings.getInt("man_version", 0);
		String url_recv = settings.getString("man1_recv", "");
		
		// A non-numeric version makes Integer.valueOf throw here, on the caller's thread, before
		// any download starts.
		if (s_ver == 0 || s_ver != Integer.valueOf(version).intValue() || !url.equals(url_recv)){		
			new Thread(){
				public void run(){
					try{
						InputStream is = new URL(url).openStream();
						Bitmap bm = BitmapFactory.decodeStream(is);
						is.close();
						if (bm != null){
							DisplayMetrics displayMetrics = new DisplayMetrics();    
							mMain.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		

							// scale the image to the screen width
							double percent = (double)displayMetrics.widthPixels / bm.getWidth(); 
							// Example: a 1080-pixel-wide screen and a 540x900 image give percent
							// 2.0, so the image is scaled to 1080x1800.
							int new_width = (int)(bm.getWidth()*percent);
							int new_height = (int)(bm.getHeight()*percent);
							final Bitmap scale = Bitmap.createScaledBitmap(bm, new_width, new_height, true);					

							// Only the scaled copy is shown and saved, so the original is freed at
							// once, unless it already had the screen's width and is the copy.
							if (scale != bm) bm.recycle();
							
							mHandler.post(new Runnable(){
								public void run(){
									mImage.setImageBitmap(scale);									
								}
							});
							
					        // getBaseDirectory returns null unless storage is mounted, so the path
					        // is built only after this check.
					        if (mApp.sdcardReady()){
								String path = mApp.getBaseDirectory()+"/"+getFileName(url);
								File f = new File(path);
								if (f!= null){									
									try (FileOutputStream out = new FileOutputStream(f)){
										scale.compress(Bitmap.CompressFormat.PNG, 100, out);
									}
									catch(Exception e)
									{
										// Leaving before the preferences change keeps the old
										// version stored, so a later call will download the image
										// again.
										return;
									}
									
									edit.putString("man1_recv", url);
									edit.putInt("man_version", Integer.valueOf(version));
									edit.commit();										
								}
							}
					        else{
					        	APP.trace_i("SD card not ready");
					        }
						}
					}
					catch(Exception e){
					}	
					
				}
			}.start();			
		}
	}
	

}
