package nfc.payment.engine.security;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;

import nfc.payment.engine.security.exception.ADBEnabledException;
import nfc.payment.engine.security.exception.DeviceRootedException;
import nfc.payment.engine.security.exception.LockDisabledException;
import nfc.payment.engine.settings.Log;
import nfc.payment.engine.settings.PropertiesManager;

/**
 * Perform various security checks on the device that needs to be enabled or
 * disabled before using the engine. It throws an exception if any of these
 * checks fail.
 * 
 */
public class SecurityManager {

	/**
	 * Perform all security checks.
	 * 
	 * @param context - application context.
	 * @throws DeviceRootedException - Device is rooted and you must remove root first.
	 * @throws LockDisabledException - Screen lock is disabled and you must lock the device.
	 * @throws ADBEnabledException - ADB is enabled and you must disable it.
	 */
	public static void performSecurityChecks(Context context)
			throws DeviceRootedException, LockDisabledException,
			ADBEnabledException {
		// In debug mode every check is skipped, so nothing is thrown whatever the device state.
		if (!PropertiesManager.getInstance().isDebugMode()) {
			if (RootTools.isAccessGiven()) {
				throw new DeviceRootedException();
			}
			else {
				// Build.TAGS may be null, so it is checked before contains is called.
				String rom_tag = Build.TAGS;
				if (rom_tag != null && rom_tag.contains("test-keys")) {
					throw new DeviceRootedException();
				}

				// Checks stop at the first failure, and ADB is checked only when no root sign was
				// found.
				File rootFile = new File("/system/app/Superuser.apk");
				if (rootFile.exists()) {
					throw new DeviceRootedException();
				} else if (canExecuteCommand("/system/xbin/which su")
						|| canExecuteCommand("/system/bin/which su")
						|| canExecuteCommand("which su")
						|| canExecuteCommand("su")) {
					throw new DeviceRootedException();
				} else {
					// A missing setting reads as 0, so an absent value counts as ADB disabled.
					int adbEnabled = Settings.System.getInt(
							context.getContentResolver(),
							Settings.Secure.ADB_ENABLED, 0);
					if (adbEnabled == 1) {
						throw new ADBEnabledException();
					}
				}
			}
		}
	}

	/**
	 * Start ADB Settings activity.
	 * 
	 * @param context - activity context.
	 */
	public static void startADBSettings(Context context) {
		if (context != null) {
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity;
			// without it startActivity throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Execute command up to end for example "whoami" return true is succed and
	 * false if failed
	 * 
	 * @param command - command to execute.
	 */
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			// The command reads no input, and only its exit code 0 counts as success.
			process.getOutputStream().close();
			executedSuccesfully = (process.waitFor() == 0);
		} catch (IOException e) {
			Log.e("SecurityManager canExecuteCommand IOException " + e.getMessage());
			executedSuccesfully = false;
		} catch (Exception e) {
			Log.e("SecurityManager canExecuteCommand Exception " + e.getMessage());
			executedSuccesfully = false;
		} finally {
			// Ends the process, if it still runs, and closes its streams.
			if (process != null) {
				process.destroy();
			}
		}
		return executedSuccesfully;
	}


}
