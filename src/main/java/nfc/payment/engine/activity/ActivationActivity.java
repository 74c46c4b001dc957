/*
 * Forwards an activation request to another app, the wallet, and closes once it answers. onCreate
 * launches the intent carried in the ACTIVATION_INTENT extra with request code 11, and
 * onActivityResult lets PaymentActivity report a cancel before finishing.
 */
package nfc.payment.engine.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import nfc.payment.engine.NFCPaymentEngine;
import nfc.payment.engine.listener.OnEngineStartListener;
import nfc.payment.engine.settings.Log;

/**
 * Handle intent for activation
 */
public class ActivationActivity extends PaymentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Get activation intent
		Intent activationIntent = getIntent().getParcelableExtra(
				"ACTIVATION_INTENT");

		// Send intent to wallet
		try {
			// An intent that resolves to this app's own package is refused, so the extra cannot
			// redirect into this app's components. An intent that resolves nowhere passes this
			// check but fails at startActivityForResult, and lands in the same catch.
			if (activationIntent == null
					|| resolvesToOwnPackage(activationIntent)) {
				throw new ActivityNotFoundException(
						"activation intent not accepted");
			}
			// Clearing the URI grant flags keeps the launched activity from receiving this app's
			// URI permissions through the forwarded intent.
			activationIntent.setFlags(activationIntent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

			// PaymentActivity maps request code 11 to an activation failure.
			startActivityForResult(activationIntent, 11);

			Log.i("ActivationActivity onCreate starting activation");
		} catch (ActivityNotFoundException e) {
			Log.e("ActivationActivity onCreate ActivityNotFoundException "
					+ e.getMessage());

			// notify user
			NFCPaymentEngine.getInstance().notifyEngineStartError(OnEngineStartListener.WALLET_NOT_FOUND);

			// Close activity: no wallet result will come to close it
			finish();
		}

		// This runs on both paths because the catch does not rethrow.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("ActivationActivity onActivityResult requestCode "
				+ requestCode + " resultCode " + resultCode);

		// Close activity
		finish();
	}

	private boolean resolvesToOwnPackage(Intent intent) {
		ComponentName component = intent.resolveActivity(getPackageManager());
		return component != null
				&& getPackageName().equals(component.getPackageName());
	}
}
