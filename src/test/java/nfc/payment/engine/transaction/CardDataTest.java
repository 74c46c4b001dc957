/*
 * Checks the decoders for card data and the hex and BCD helpers on hand-built byte strings, with
 * no Android runtime. Each test builds its input by concatenating hex fields, so a field's
 * position in the string is its offset in the decoded bytes. Both the decoded values and the
 * exceptions raised for bad versions, bad flags, short input and bad digits are checked.
 */
package nfc.payment.engine.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import nfc.payment.engine.exception.CardException;
import nfc.payment.engine.settings.Utils;

import org.junit.Test;

public class CardDataTest {

	/** context 05, EUR, 12.34, ack 01, PIN FF, LS exceeded, no conflict */
	static final String CONTEXT = "05" + "0978" + "000000001234" + "01" + "FF" + "01" + "00";

	@Test
	public void decodeMCII() {
		// The input is a version byte 00, three flag bytes that drive the seven booleans checked
		// below, and then the 14-byte context.
		MCII mcii = new MCII(Utils.readHexString("00" + "41" + "84" + "24" + CONTEXT));
		assertTrue(mcii.isUpperConsCounter1LimitExceeded());
		assertTrue(mcii.isWarningCumOfflineLiitExceeded());
		assertFalse(mcii.isUpperCumAccum1LimitExceeded());
		assertTrue(mcii.isAckAlwaysRequiredIfCurrencyProvided());
		assertTrue(mcii.isPinPreentryAllowed());
		assertTrue(mcii.isMagstripe_AckPreentryAllowed());
		assertTrue(mcii.isMagstripe_PinPreentryAllowed());
		TransactionContext context = mcii.getTrxContext();
		assertEquals(5, context.getContext());
		assertEquals("\u20ac", context.getCurrencySymbol());
		assertEquals("12.34", context.getAmount());
		assertEquals(1, context.getAckStatus());
		// A PIN status byte of FF reads as signed, giving −1.
		assertEquals(-1, context.getPinStatus());
		assertTrue(context.isLSExceeded());
		assertFalse(context.isContextConflicted());
	}

	@Test
	public void mciiVersionsAndErrors() {
		// Version 1.01 has its context one byte further, and two bytes longer
		MCII mcii = new MCII(Utils.readHexString("01000000" + "FF" + CONTEXT + "0000"));
		assertEquals(MCII.VERSION_1_01, mcii.getVersionNumber());
		assertEquals("12.34", mcii.getTrxContext().getAmount());
		// Version byte 02 is not accepted.
		assertThrows(IllegalArgumentException.class,
				() -> new MCII(Utils.readHexString("02000000" + CONTEXT)));
		// A 1.01 header without the extra byte and the two trailing bytes is too short.
		assertThrows(IllegalArgumentException.class,
				() -> new MCII(Utils.readHexString("01000000" + CONTEXT)));
		// The first 22 hex characters keep 11 bytes: context, currency, amount, ack and PIN. A
		// flag byte of 02 is rejected here, and likewise in the last position on the next check.
		assertThrows(IllegalArgumentException.class,
				() -> new TransactionContext(Utils.readHexString(CONTEXT.substring(0, 22) + "02" + "00")));
		assertThrows(IllegalArgumentException.class,
				() -> new TransactionContext(Utils.readHexString(CONTEXT.substring(0, 24) + "02")));
		// Given a second argument of 2, the same bytes yield no amount.
		assertNull(new TransactionContext(Utils.readHexString(CONTEXT), (byte) 2).getAmount());
	}

	@Test
	public void decodeTransactionRecord() throws Exception {
		// The fields are: crypto info, a 6-byte amount, currency, a 3-byte date, a 2-byte counter,
		// a 6-byte verification result, and the status word.
		TransactionRecord record = new TransactionRecord(Utils.readHexString(
				"40" + "000000001234" + "0840" + "261215" + "0107" + "910000800008" + "9000"));
		assertEquals(0x40, record.getCryptoInfoData());
		assertEquals("12.34", record.getTransactionAmount());
		assertEquals("$", record.getCurrencySymbol());
		assertEquals("2026-12-15", new SimpleDateFormat("yyyy-MM-dd").format(record.getTransactionDate()));
		// The counter bytes 01 07 read big-endian: 1 × 256 + 7 = 263.
		assertEquals(263, record.getApplicationTransactionCounter());
		CardVerificationResult cvr = record.getCardVerificationResult();
		assertEquals(CardVerificationResult.TC, cvr.getFirstGenACResult());
		assertEquals(CardVerificationResult.ARQC, cvr.getSecondGenACResult());
		assertTrue(cvr.isOfflinePinVerificationOK());
		assertTrue(cvr.isChangePinRequired());
		assertFalse(cvr.isCVMRequiredSatisfied());
		// The record above is 1+6+2+3+2+6+2 = 22 bytes, so 20 zero bytes are too short.
		assertThrows(CardException.class, () -> new TransactionRecord(new byte[20]));
	}

	@Test
	public void decodeCardVerificationResult() throws Exception {
		// The leading FF byte is skipped by starting at offset 1 and reading 6 bytes.
		CardVerificationResult cvr = new CardVerificationResult(
				Utils.readHexString("FF" + "001C3A0F80C3"), 1, 6);
		assertEquals(CardVerificationResult.AAC, cvr.getFirstGenACResult());
		assertTrue(cvr.isIssuerAuthenticationPerformed());
		assertTrue(cvr.isCiacSkipped());
		assertTrue(cvr.isOfflineChangePinResultOK());
		assertFalse(cvr.isCombinedDdaAcReturned());
		assertEquals(3, cvr.getLowScriptCounter());
		assertEquals(10, cvr.getLowPinTryCounter());
		assertTrue(cvr.isPTLExceeded());
		assertTrue(cvr.isErroneouslyPinOK());
		assertTrue(cvr.isLowerConsecutiveCounter1Exceeded());
		assertFalse(cvr.isUpperConsecutiveCounter1Exceeded());
		assertTrue(cvr.isUpperConsecutiveCounter2Exceeded());
		assertTrue(cvr.isMatchFoundInCheckTable());
		assertTrue(cvr.isNoMatchFoundInCheckTable());
		assertTrue(cvr.isCVMRequiredSatisfied());
		// Offset 1 plus 6 bytes runs past a 6-byte array; the next check shows a length of 5 is
		// rejected too.
		assertThrows(CardException.class, () -> new CardVerificationResult(new byte[6], 1, 6));
		assertThrows(CardException.class, () -> new CardVerificationResult(new byte[6], 0, 5));
	}

	@Test
	public void currencyTable() {
		assertEquals("\u20ac", CurrencyTable.getCurrency(0x0978));
		assertEquals("\u00a3", CurrencyTable.getCurrency(0x0826));
		assertEquals("CHF", CurrencyTable.getCurrency(0x0756));
		// Keys are the currency codes in hex digits, so decimal 978 finds nothing.
		assertNull(CurrencyTable.getCurrency(978));
	}

	@Test
	public void utils() {
		// The 0x prefix is skipped and the odd last digit is dropped, leaving one byte.
		assertArrayEquals(new byte[] { 0x1A }, Utils.readHexString("0x1A2"));
		assertArrayEquals(new byte[0], Utils.readHexString(null));
		assertEquals("0aff", Utils.getAsHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("", Utils.getAsHexString(null));
		// Two FF bytes read big-endian as a signed short give −1; passing true reads
		// little-endian, so 34 12 gives 0x1234.
		assertEquals(-1, Utils.readShort(new byte[] { (byte) 0xFF, (byte) 0xFF }, 0));
		assertEquals(0x1234, Utils.readShort(new byte[] { 0x34, 0x12 }, 0, true));
		// The BCD digits get two decimals and lose their leading zeros: 0005 gives 0.05, and
		// 010000 gives 100.00.
		assertEquals("0.05", Utils.BCDAmountarrayToString(new byte[] { 0x00, 0x05 }, 0, 2));
		assertEquals("100.00", Utils.BCDAmountarrayToString(new byte[] { 0x01, 0x00, 0x00 }, 0, 3));
		// The nibble A is not a decimal digit.
		assertThrows(IllegalArgumentException.class,
				() -> Utils.BCDAmountarrayToString(new byte[] { 0x0A, 0x00 }, 0, 2));
		// Offset 1 with length 2 reaches past the end of a 2-byte array.
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> Utils.BCDAmountarrayToString(new byte[] { 0x00, 0x00 }, 1, 2));
	}
}
