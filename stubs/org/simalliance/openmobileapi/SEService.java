/*
 * The callback runs inside the constructor, before it returns, whereas the real service connects
 * later, asynchronously.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Open Mobile API's SEService, which on a phone is the system's way to the SIM's
 * secure element, a device. It connects at once, and its readers are the ones that a caller put in
 * beforehand with addReader.
 */
public class SEService {

	/**
	 * Told when the service is connected.
	 */
	public interface CallBack {
		public void serviceConnected(SEService service);
	}

	/**
	 * The readers of the device: static, as the engine creates its own SEService.
	 */
	private static final List<Reader> readers = new ArrayList<Reader>();

	public SEService(Context context, CallBack listener) {
		listener.serviceConnected(this);
	}

	public Reader[] getReaders() {
		return readers.toArray(new Reader[0]);
	}

	/**
	 * Puts a reader in the device.
	 */
	public static void addReader(Reader reader) {
		readers.add(reader);
	}

	/**
	 * Takes every reader out of the device.
	 */
	public static void clearReaders() {
		readers.clear();
	}
}
