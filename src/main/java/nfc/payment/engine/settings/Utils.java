package nfc.payment.engine.settings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Provide some useful utilities.
 * 
 */
public class Utils {

	/**
	 * Read a HEX strings to a byte array
	 * 
	 * @param strIn - HEX format.
	 * @return the decoded bytes, or an empty array for null or empty input.
	 */
	public static final byte[] readHexString(final String strIn) {
		// Null, empty and a bare "0x" all give an empty array.
		if (strIn == null || strIn.length() == 0 || strIn.equals("0x")) {
			return new byte[0];
		}

		String str = strIn;
		if (str.startsWith("0x")) {
			str = str.substring(2);
		}

		// An odd digit count drops the last digit. For example, "0x1A2" gives one byte, 0x1A (26).
		// A non-hex pair throws NumberFormatException.
		final byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// Each pair parses to 0..255, and the byte cast keeps the low 8 bits, so "FF" becomes
			// -1.
			result[i] = (byte) Integer.parseInt(str.substring(i << 1, (i << 1) + 2), 16);
		}
		return result;
	}

	public static final short readShort(final byte in[], final int offset) {
		// Big-endian. The short cast maps results above 32767 to negatives, so 0xFFFF gives -1.
		return (short) readShort(in, offset, false);
	}

	public static final int readShort(final byte in[], final int offset,
			final boolean littleEndian) {
		if (littleEndian) {
			// The 0xffff mask removes sign extension, so results stay in 0..65535. For example,
			// {0x34, 0x12} little-endian gives 0x1234.
			return (((in[offset + 1] << 8) | (in[offset] & 0xff)) & 0xffff);
		} else {
			return (((in[offset] << 8) | (in[offset + 1] & 0xff)) & 0xffff);
		}
	}

	/**
	 * Null gives an empty string. Output is lowercase with two digits per byte, so {0x0A,
	 * (byte)0xFF} gives "0aff".
	 */
	public static final String getAsHexString(final byte[] in) {
		if (in == null) {
			return "";
		}

		final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < in.length; i++) {
			final byte b = in[i];
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() < 2) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * This method extracts Decimal types from BCD.
	 * 
	 * @param inarray - the byte array containing the BCD.
	 * @param offset - start offset of the BCD data in the array.
	 * @param length - number of bytes representing the data.
	 * @return the string representing the data.
	 * @exception ArrayIndexOutOfBoundsException - if length is too large etc.
	 * @exception IllegalArgumentException - if data is not Decimal.
	 */
	public static String BCDAmountarrayToString(byte[] inarray, int offset,
			int length) {
		// Two digits per byte, with the last byte holding the two decimal places and leading zeros
		// dropped. {0x00, 0x12, 0x34} gives "12.34", and {0x00, 0x05} gives "0.05".
		String data = "";
		byte left = 0;
		byte right = 0;
		boolean first_zero = true;
		// Range is checked before any byte is read.
		if (offset >= inarray.length
				|| (offset + length) > inarray.length) {
			throw new ArrayIndexOutOfBoundsException();
		} else {
			for (int i = offset; i < (offset + length); i++) {
				// get encoded numbers
				left = (byte) ((inarray[i] >>> 4) & 0x0F);
				right = (byte) (inarray[i] & 0x0F);
				// A nibble above 9 is not a decimal digit.
				if (left > 9 || right > 9) {
					// then it is not amount BCD
					throw new IllegalArgumentException();
				}

				if (!first_zero || left != 0) {
					first_zero = false;
					data += left;
				}
				if (!first_zero || right != 0) {
					first_zero = false;
					data += right;
				}
				// add decimal point
				if (i == (offset + length - 2)) {
					data += ".";
					first_zero = false;
				}
			}
			// Adds a leading "0" when all digits were zero or the amount is below one.
			if (data.equalsIgnoreCase("") || (data.charAt(0) == '.')) {
				data = "0" + data;
			}
			return data;
		}
	}

	/**
	 * The context must be non-null, because getPackageManager is called outside the try. Any
	 * exception counts as not installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
			Log.e("Utils isAppInstalled NameNotFoundException " + e.getMessage());
		} catch (Exception e) {
			isInstalled = false;
            Log.e("Utils isAppInstalled Exception " + e.getMessage());
		}
		return isInstalled;
	}

}
