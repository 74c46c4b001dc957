/*
 * Receives the transaction event intent, logs its action with the AID and data extras in hex,
 * tells the engine a transaction was detected, and closes at once without showing anything.
 */
package nfc.payment.engine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nfc.payment.engine.NFCPaymentEngine;
import nfc.payment.engine.settings.Log;
import nfc.payment.engine.settings.Utils;

/**
 * Handle transaction detected event
 */
public class TransactionDetectedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Either extra is null when the sender left it out; both values are only logged, since the
		// engine call takes no arguments.
		byte[] aid = intent.getByteArrayExtra("android.nfc.extra.AID");
		byte[] data = intent.getByteArrayExtra("android.nfc.extra.DATA");

		Log.i("TransactionDetectedActivity onCreate action "
				+ intent.getAction() + " AID " + Utils.getAsHexString(aid)
				+ " DATA " + Utils.getAsHexString(data));

		// Notify SDK
		NFCPaymentEngine.getInstance().onTransactionDetected();

		// Close activity
		finish();
	}
}
