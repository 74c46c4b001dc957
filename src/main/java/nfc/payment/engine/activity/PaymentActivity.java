/*
 * Base activity for the registration, activation and deactivation forwarders; it turns a cancelled
 * result from the launched app into an engine notification.
 */
package nfc.payment.engine.activity;

import android.app.Activity;
import android.content.Intent;

import nfc.payment.engine.NFCPaymentEngine;
import nfc.payment.engine.listener.OnEngineStartListener;
import nfc.payment.engine.listener.OnPaymentListener;
import nfc.payment.engine.settings.Log;

/**
 * Handle intent
 */
public class PaymentActivity extends Activity {
	/**
	 * Only RESULT_CANCELED triggers a notification. Code 10 reports an engine start error, while
	 * codes 11 and 12 both report a failed payment operation; any other result or request code is
	 * only logged. Subclasses reach this through super before they finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PaymentActivity onActivityResult requestCode "
				+ requestCode + " resultCode " + resultCode);

		// Request codes: 10 registration, 11 activation, 12 deactivation
		if (requestCode == 10
				&& resultCode == Activity.RESULT_CANCELED) {
			// Notify user
			NFCPaymentEngine.getInstance().notifyEngineStartError(OnEngineStartListener.OPERATION_FAILED);
		} else if (requestCode == 11
				&& resultCode == Activity.RESULT_CANCELED) {
			// Notify user
			NFCPaymentEngine.getInstance().notifyPaymentFailed(OnPaymentListener.OPERATION_FAILED);
		} else if (requestCode == 12
				&& resultCode == Activity.RESULT_CANCELED) {
			// Notify user
			NFCPaymentEngine.getInstance().notifyPaymentFailed(OnPaymentListener.OPERATION_FAILED);
		}
	}
}
