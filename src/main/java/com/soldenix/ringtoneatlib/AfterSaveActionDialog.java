package com.soldenix.ringtoneatlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

/**
 * Asks what to do with a ringtone. A click sends the message with arg1 set to the clicked
 * button's id.
 */
public class AfterSaveActionDialog extends Dialog implements View.OnClickListener {
	private Message mResponse;

	public AfterSaveActionDialog(Context context, Message response, boolean fromManager) {
		super(context);
		mResponse = response;
		setContentView(R.layout.after_save_action);
		setTitle(fromManager ? R.string.alert_title_change : R.string.alert_title_success);
		findViewById(R.id.button_make_default).setOnClickListener(this);
		findViewById(R.id.button_choose_contact).setOnClickListener(this);
		findViewById(R.id.button_do_nothing).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mResponse.arg1 = v.getId();
		mResponse.sendToTarget();
		dismiss();
	}
}
