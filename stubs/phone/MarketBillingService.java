// Stand-in for the market's in-app billing service: answers the app's Messages (what, Bundle,
// replyTo); an item counts as paid only after a test's markPaid, per service instance.
package phone;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashSet;

public class MarketBillingService extends Service implements Handler.Callback {
	public static final String PACKAGE = "com.android.vending";
	public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	// Messages, both ways; arg1 is a result code or, in PURCHASE_STATE_CHANGED, a purchase state.
	private static final int CHECK_BILLING_SUPPORTED = 1, REQUEST_PURCHASE = 2, RESTORE_TRANSACTIONS = 3, PURCHASE_STATE_CHANGED = 4;
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, PURCHASED = 0, REFUNDED = 2;

	// The instance the latest Phone.setUp made; its paid items start empty.
	private static MarketBillingService sMarket;
	private final HashSet<String> mPaid = new HashSet<String>();
	private Messenger mApp;

	/** The user will pay for the item: its purchase succeeds and restores report it. */
	public static void markPaid(String itemId) {
		sMarket.mPaid.add(itemId);
	}

	/** The item's money is given back; the app is told REFUNDED. */
	public static void refund(String itemId) {
		sMarket.mPaid.remove(itemId);
		sMarket.notifyState(REFUNDED, itemId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		sMarket = this;
		return new Messenger(new Handler(Looper.getMainLooper(), this)).getBinder();
	}

	@Override
	public boolean handleMessage(Message msg) {
		mApp = msg.replyTo;
		String itemId = msg.getData().getString("ITEM_ID");
		int code = RESULT_OK;
		if (msg.what == REQUEST_PURCHASE && !mPaid.contains(itemId)) code = RESULT_USER_CANCELED;
		else if (msg.what == REQUEST_PURCHASE) notifyState(PURCHASED, itemId);
		else if (msg.what == RESTORE_TRANSACTIONS) for (String id : mPaid) notifyState(PURCHASED, id);
		Message reply = Message.obtain(null, msg.what, code, 0);
		reply.setData(msg.getData());
		send(reply);
		return true;
	}

	private void notifyState(int state, String itemId) {
		Message msg = Message.obtain(null, PURCHASE_STATE_CHANGED, state, 0);
		msg.getData().putString("ITEM_ID", itemId);
		msg.getData().putLong("PURCHASE_TIME", System.currentTimeMillis());
		send(msg);
	}

	private void send(Message msg) {
		try {
			mApp.send(msg);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
