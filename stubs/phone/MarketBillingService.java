// Stand-in for the market's in-app billing service.
// SKELETON: filled by the in-app purchase work.
package phone;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MarketBillingService extends Service {
	public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
