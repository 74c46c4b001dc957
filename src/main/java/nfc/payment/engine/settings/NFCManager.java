package nfc.payment.engine.settings;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;

/**
 * NFC Utilities
 * 
 */
public class NFCManager {

	/**
	 * Check if NFC is enabled in the device.
	 * 
	 * @param context - application context.
	 */
	public static boolean isNFCEnabled(Context context) {
		// Returns false for a null context or for a device without an NFC adapter.
		boolean isNFCEnabled = false;
		if (context != null) {
			NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
			NfcAdapter adapter = manager.getDefaultAdapter();
			if (adapter != null) {
				isNFCEnabled = adapter.isEnabled();
			}
		}
		return isNFCEnabled;
	}

	/**
	 * Start NFC and Wireless Settings activity.
	 * 
	 * @param context - activity context.
	 */
	public static void startNFCSettings(Context context) {
		if (context != null) {
			Intent nfcSettings = null;
			// Settings.ACTION_NFC_SETTINGS exists from API 16, so older devices fall back to the
			// wireless settings screen.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// NFC Settings
				nfcSettings = new Intent(Settings.ACTION_NFC_SETTINGS);
			} else {
				// Wireless Settings
				nfcSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			}
			// New task flag lets callers pass a non-Activity context.
			nfcSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(nfcSettings);
		}
	}

}
