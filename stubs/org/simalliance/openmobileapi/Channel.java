/*
 * Transmit answers from a table, even after close, where the Open Mobile API throws
 * IllegalStateException.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * Stand-in for the Open Mobile API's Channel to one applet: it answers a command from the applet's
 * table, and 6D00 (instruction not supported) to a command that is not in it. Closing it gives its
 * logical channel back to the card.
 */
public class Channel {

	private final Reader reader;
	private final Reader.Applet applet;
	private boolean closed = false;

	Channel(Reader reader, Reader.Applet applet) {
		this.reader = reader;
		this.applet = applet;
	}

	public byte[] getSelectResponse() {
		return applet.selectResponse;
	}

	public byte[] transmit(byte[] command) throws IOException {
		byte[] response = applet.responses.get(Reader.hex(command));
		if (response == null && applet.responses.containsKey(Reader.hex(command))) {
			throw new IOException("communication error");
		}
		return response != null ? response : new byte[] { 0x6D, 0x00 };
	}

	public void close() {
		if (!closed) {
			closed = true;
			reader.openChannels--;
		}
	}
}
