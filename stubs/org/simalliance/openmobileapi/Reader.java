/*
 * Applets, their responses and the count of open channels live in memory here, and addApplet,
 * addResponse and addRefusedApplet exist only in this stub, to set up the card.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Stand-in for the Open Mobile API's Reader, a slot of the device's secure element. Applets are put
 * on it by AID, each with its select response and a table of command -> response bytes. Like a
 * card, it has only a few logical channels, shared by all sessions until each is closed.
 */
public class Reader {

	/**
	 * An applet on the secure element.
	 */
	static class Applet {
		byte[] selectResponse;
		String refusal;
		Map<String, byte[]> responses = new HashMap<String, byte[]>();
	}

	/**
	 * The logical channels of the card beside the basic channel.
	 */
	static final int LOGICAL_CHANNELS = 3;

	/**
	 * The logical channels that are open now.
	 */
	int openChannels = 0;

	private final String name;
	private final boolean secureElementPresent;
	private final Map<String, Applet> applets = new HashMap<String, Applet>();

	public Reader(String name, boolean secureElementPresent) {
		this.name = name;
		this.secureElementPresent = secureElementPresent;
	}

	public String getName() {
		return name;
	}

	public boolean isSecureElementPresent() {
		return secureElementPresent;
	}

	public Session openSession() throws IOException {
		return new Session(this);
	}

	/**
	 * Puts an applet on the secure element.
	 */
	public void addApplet(byte[] aid, byte[] selectResponse) {
		Applet applet = new Applet();
		applet.selectResponse = selectResponse;
		applets.put(hex(aid), applet);
	}

	/**
	 * Gives the applet of aid a response to a command. A null response makes the command fail
	 * with an IOException, as a communication error does.
	 */
	public void addResponse(byte[] aid, byte[] command, byte[] response) {
		applets.get(hex(aid)).responses.put(hex(command), response);
	}

	/**
	 * Puts an applet on the secure element to which access is refused with the given message.
	 */
	public void addRefusedApplet(byte[] aid, String message) {
		Applet applet = new Applet();
		applet.refusal = message;
		applets.put(hex(aid), applet);
	}

	Applet getApplet(byte[] aid) {
		return applets.get(hex(aid));
	}

	static String hex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
