/*
 * Builds the bytes of one GlobalPlatform GET STATUS command around caller-given search data.
 */
package nfc.payment.engine.apdu;

/**
 * The GlobalPlatform GET STATUS command: CLA 80, INS F2, P1 40, P2 00, Lc, the
 * search criteria, Le 00.
 * 
 */
public class GetStatusApdu {

	/**
	 * The command bytes
	 */
	private byte[] apdu;

	/**
	 * The GetStatusApdu constructor
	 * 
	 * @param data - the search criteria, such as tag 4F with an AID.
	 */
	public GetStatusApdu(byte[] data) {
		// Six bytes are added for the four header bytes, Lc and Le; for example, 9 bytes of data
		// give a 15-byte command.
		apdu = new byte[data.length + 6];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) 0xF2;
		apdu[2] = (byte) 0x40;
		apdu[3] = (byte) 0x00;
		apdu[4] = (byte) data.length;
		System.arraycopy(data, 0, apdu, 5, data.length);
		apdu[apdu.length - 1] = (byte) 0x00;
	}

	public byte[] getBytes() {
		return apdu;
	}
}
