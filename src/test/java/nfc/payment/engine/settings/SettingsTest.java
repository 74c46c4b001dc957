/*
 * Checks the settings helpers under Robolectric. The checks cover the values loaded from the raw
 * properties file, NFC state and the settings intent, the device security checks as debug mode is
 * switched, and the package lookup. PropertiesManager is a singleton, so each test that flips
 * debug mode sets it back to true.
 */
package nfc.payment.engine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import java.lang.reflect.Method;

import nfc.payment.engine.R;
import nfc.payment.engine.security.SecurityManager;
import nfc.payment.engine.security.exception.DeviceRootedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void loadSettings() {
		PropertiesManager properties = PropertiesManager.getInstance();
		// The expected values below are the ones the engine runs with, such as the 30-second
		// count-down and the cardlet AID the engine tests script.
		properties.setProperties(context, R.raw.nfc);
		assertTrue(properties.isCrsAvailable());
		assertEquals("A00000015143525300", properties.getCrsAID());
		assertEquals("A000000151000000", properties.getCmAID());
		assertEquals("325041592E5359532E4444463039", properties.getPpseAID());
		assertTrue(properties.isPpseInternal());
		assertFalse(properties.isPpseUseShortAID());
		assertEquals("A0000000041010", properties.getApplicationID());
		assertEquals("PAYMENT", properties.getApplicationLabel());
		assertEquals(7, properties.getAIDNameLength());
		assertEquals("uicc", properties.getDefaultSE());
		assertTrue(properties.isDebugMode());
		assertEquals(500, properties.getVibrationDurationInMSec());
		assertEquals(30, properties.getTimerDurationInSec());
	}

	@Test
	public void nfcState() {
		// A null context reads as NFC off rather than failing.
		assertFalse(NFCManager.isNFCEnabled(null));
		// NFC reads as enabled only when the NFC hardware, the NFC system feature and the adapter
		// state are all present.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		shadowOf(adapter).setEnabled(false);
		assertFalse(NFCManager.isNFCEnabled(context));
		shadowOf(adapter).setEnabled(true);
		assertTrue(NFCManager.isNFCEnabled(context));
		NFCManager.startNFCSettings(context);
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());
		// The settings screen is started with exactly the NEW_TASK flag and nothing else.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void deviceSecurity() throws Exception {
		// ADB switched on, with debug mode on, still passes the checks.
		Settings.System.putInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
		PropertiesManager.getInstance().setDebugMode(true);
		SecurityManager.performSecurityChecks(context);
		// A command that starts but fails is no root sign; a Linux host has su, so it counts as rooted
		Method canExecuteCommand = SecurityManager.class.getDeclaredMethod("canExecuteCommand", String.class);
		canExecuteCommand.setAccessible(true);
		// The private helper is reached by reflection, and its Boolean result is compared with
		// false.
		assertEquals(false, canExecuteCommand.invoke(null, "which no-such-command"));
		PropertiesManager.getInstance().setDebugMode(false);
		try {
			assertThrows(DeviceRootedException.class, () -> SecurityManager.performSecurityChecks(context));
		} finally {
			PropertiesManager.getInstance().setDebugMode(true);
		}
		SecurityManager.startADBSettings(context);
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
				shadowOf(context).getNextStartedActivity().getAction());
	}

	@Test
	public void isAppInstalled() {
		// The engine's own package counts as installed; a package that does not exist does not.
		assertTrue(Utils.isAppInstalled(context, "nfc.payment.engine"));
		assertFalse(Utils.isAppInstalled(context, "wallet.app"));
	}
}
