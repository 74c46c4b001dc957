/*
 * Closing leaves the session usable, so openLogicalChannel still works afterwards, where the Open
 * Mobile API throws IllegalStateException on a closed session.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stand-in for the Open Mobile API's Session on a Reader: it opens channels to the reader's
 * applets.
 */
public class Session {

	private final Reader reader;
	private final List<Channel> channels = new ArrayList<Channel>();

	Session(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Opens a channel to the applet of aid, or returns null when the card has no logical channel
	 * left.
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
		if (reader.openChannels == Reader.LOGICAL_CHANNELS) {
			return null;
		}
		reader.openChannels++;
		Channel channel = new Channel(reader, applet);
		channels.add(channel);
		return channel;
	}

	/**
	 * Closes the session and every channel still open on it.
	 */
	public void close() {
		for (Channel channel : channels) {
			channel.close();
		}
		channels.clear();
	}
}
