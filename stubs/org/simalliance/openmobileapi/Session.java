package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Stand-in for the Open Mobile API's Session on a Reader: it opens channels to the reader's
 * applets.
 */
public class Session {

	private final Reader reader;

	Session(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Opens a channel to the applet of aid.
	 * 
	 * @throws NoSuchElementException - no applet has the AID.
	 * @throws SecurityException - access to the applet is refused.
	 */
	public Channel openLogicalChannel(byte[] aid) throws IOException {
		Reader.Applet applet = reader.getApplet(aid);
		if (applet == null) {
			throw new NoSuchElementException("applet not found " + Reader.hex(aid));
		}
		if (applet.refusal != null) {
			throw new SecurityException(applet.refusal);
		}
		return new Channel(applet);
	}

	public void close() {
	}
}
