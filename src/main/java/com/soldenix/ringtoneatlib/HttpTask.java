package com.soldenix.ringtoneatlib;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the manual server off the UI thread: GET {manual_server}{cmd}/{arg}/{arg}... The answer's
 * text, or null when the server can't be reached, goes back to Main.
 */
public final class HttpTask extends AsyncTask<String,Object,String> {

	private Main mMain;
	private String mCmd;

	public HttpTask(Main main, String cmd) {
		mMain = main;
		mCmd = cmd;
	}

	@Override
	protected String doInBackground(String... args) {
		String url = mMain.getString(R.string.manual_server) + mCmd;
		for (String arg : args) {
			url += "/" + Uri.encode(arg);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			APP.trace_w("request " + mCmd + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mMain.onCompleteHttpTask(mCmd, result);
	}
}
