package com.soldenix.ringtoneat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.soldenix.ringtoneatlib.APP;

import java.util.LinkedList;

/**
 * Talks to the market's billing service: binds to it by its action and package, sends each request as a
 * Message (data in its Bundle, answers to replyTo) and hands the answers to ResponseHandler. The
 * market answers a request with the same what, its ResponseCode in arg1 and the request's Bundle.
 */
public class BillingService implements ServiceConnection, Handler.Callback {
	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}
	public class RestoreTransactions {
	}

	private Context mContext;
	private boolean mBound;
	private Messenger mMarket;
	// Requests made before the market is connected.
	private final LinkedList<Message> mPending = new LinkedList<Message>();
	private final Messenger mReplies = new Messenger(new Handler(Looper.getMainLooper(), this));

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Whether the market could be bound; its answer comes later to onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		return send(Consts.CHECK_BILLING_SUPPORTED, new Bundle());
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		Bundle data = new Bundle();
		data.putString("ITEM_ID", productId);
		data.putString("DEVELOPER_PAYLOAD", developerPayload);
		return send(Consts.REQUEST_PURCHASE, data);
	}

	public boolean restoreTransactions() {
		return send(Consts.RESTORE_TRANSACTIONS, new Bundle());
	}

	public void unbind() {
		if (mBound) mContext.unbindService(this);
	}

	private boolean send(int what, Bundle data) {
		if (!mBound) mBound = mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
		if (!mBound) return false;
		Message msg = Message.obtain(null, what);
		msg.setData(data);
		msg.replyTo = mReplies;
		mPending.add(msg);
		if (mMarket != null) sendPending();
		return true;
	}

	private void sendPending() {
		try {
			while (!mPending.isEmpty()) mMarket.send(mPending.remove());
		} catch (RemoteException e) {
			APP.trace_w("market gone: " + e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mMarket = new Messenger(service);
		sendPending();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mMarket = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case Consts.CHECK_BILLING_SUPPORTED:
			ResponseHandler.checkBillingSupportedResponse(msg.arg1 == Consts.ResponseCode.RESULT_OK.ordinal());
			break;
		case Consts.REQUEST_PURCHASE:
			ResponseHandler.responseCodeReceived(new RequestPurchase(data.getString("ITEM_ID"), data.getString("DEVELOPER_PAYLOAD")),
					Consts.ResponseCode.values()[msg.arg1]);
			break;
		case Consts.RESTORE_TRANSACTIONS:
			ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.values()[msg.arg1]);
			break;
		case Consts.PURCHASE_STATE_CHANGED:
			ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.values()[msg.arg1], data.getString("ITEM_ID"),
					data.getLong("PURCHASE_TIME"), data.getString("DEVELOPER_PAYLOAD"));
			break;
		}
		return true;
	}
}
