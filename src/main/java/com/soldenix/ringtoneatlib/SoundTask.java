/*
 * Runs a sound-file load off the UI thread behind a cancelable horizontal progress dialog. A
 * command string selects the work, and only "cheap_sound" does any. onPreExecute builds the
 * progress listener and the dialog. doInBackground parses the file and hands it to Main through
 * publishProgress. onPostExecute or onCancelled then dismisses the dialog and reports a status
 * string to Main.
 */
package com.soldenix.ringtoneatlib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.soldenix.ringtoneatlib.soundfile.CheapSoundFile;

public final class SoundTask extends AsyncTask<String,Object,String> {
    
	private Main mMain;
    private ProgressDialog mProgressDialog;
    private long mLoadingStartTime;
    private long mLoadingLastUpdateTime;
    private CheapSoundFile.ProgressListener mCheapListener;
    
    /**
     * Chooses the work; any other value gets no listener, and doInBackground returns "fail" for
     * it.
     */
    private String mCmd;
    
	public SoundTask(Main main, String cmd) {
		mMain = main;
		mCmd = cmd;
	}
	
    protected void onPreExecute() {
        super.onPreExecute();
        
        if (mCmd.equals("cheap_sound")) {
        	mLoadingStartTime = System.currentTimeMillis();
            mLoadingLastUpdateTime = System.currentTimeMillis();
            // The listener reads mProgressDialog, which is only assigned below; it is invoked
            // later from doInBackground, after the dialog exists.
            mCheapListener = new CheapSoundFile.ProgressListener() {
                public boolean reportProgress(double fractionComplete) {
                    long now = System.currentTimeMillis();
                    // Throttle dialog updates to at most one every 100 ms
                    if (now - mLoadingLastUpdateTime > 100) {
                        // Scales the fraction to the dialog's range: with a max of 100, 0.25 sets
                        // 25.
                        mProgressDialog.setProgress(
                            (int)(mProgressDialog.getMax() * fractionComplete));
                        mLoadingLastUpdateTime = now;
                    }
                    return true;
                }
            };
        }
        
        mProgressDialog = new ProgressDialog(mMain);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_cheap);

        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Backing out of the dialog cancels the task, so onCancelled, not onPostExecute,
                // dismisses it and reports "canceled".
                cancel(true);
            }
        });
        mProgressDialog.show();
        
    }
    
	@Override
	protected String doInBackground(String... arg) {
		try {
			if (mCmd.equals("cheap_sound")) {
				String filename = arg[0];
				return requestCheapSound(filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on an unknown command or on any exception thrown while loading.
		return "fail";
		
	}
	
    protected void onProgressUpdate(Object... progress) {
    	super.onProgressUpdate(progress);
    	mMain.onReceiveSoundTask(mCmd, progress);
    }
    
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	mProgressDialog.dismiss();
    	mMain.onCompleteSoundTask(mCmd, result);
    }
    
    protected void onCancelled() {
    	super.onCancelled();
    	mProgressDialog.dismiss();
    	mMain.onCompleteSoundTask(mCmd, "canceled");
    }
    
    private String requestCheapSound(String filename) throws Exception {
    	CheapSoundFile soundFile = CheapSoundFile.create(filename, mCheapListener);
	   	 if (soundFile == null) {
	         return "fail";
	   	 }
	   	 
	     // Hands the parsed file to the UI thread, where onProgressUpdate passes it to Main
	     // together with the command.
	     publishProgress(soundFile);
	     return "success";
    }

}
