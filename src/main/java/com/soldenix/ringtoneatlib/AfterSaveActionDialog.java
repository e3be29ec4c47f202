package com.soldenix.ringtoneatlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

// SKELETON: filled by the manage work.
public class AfterSaveActionDialog extends Dialog {
	public AfterSaveActionDialog(Context context, Message response, boolean fromManager) {
		super(context);
	}
}
