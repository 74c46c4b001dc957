/*
 * Decodes a six-byte card verification result into separate values: two two-bit cryptogram
 * results, two four-bit counters and a set of single-bit flags. The checking constructor copies
 * the bytes and decodes every field once. After that the getters only read stored fields and never
 * touch the input again. Each flag field keeps its bit masked in place, and its boolean getter
 * compares against that same mask, so a decoding mask and its getter constant must be changed
 * together. TransactionRecord builds one from six bytes starting at index 14 of a log entry.
 */
package nfc.payment.engine.transaction;

import nfc.payment.engine.exception.CardException;

public class CardVerificationResult {

    /**
     * Possible values of the two-bit result fields decoded from byte 0. A two-bit field can also
     * hold 3, which matches none of these constants, so callers comparing against them should
     * allow for that.
     */
    public static final byte AAC = 0x00;
    public static final byte TC = 0x01;
    public static final byte ARQC = 0x02;
    /**
     * Holds the six copied bytes. The getters read the decoded fields below, not this array.
     */
    private byte[] logData = new byte[6];
    /**
     * Both results start as AAC and every flag as zero. An instance from the no-argument
     * constructor therefore reports AAC twice, every is/has getter false, and
     * isCVMRequiredSatisfied true.
     */
    private byte firstGenAcResult = AAC;
    private byte secondGenAcResult = AAC;
    /**
     * Flag fields store the masked bit in its own position rather than 0 or 1, for example 0x40 or
     * (byte) 0x80. Each getter tests for exactly that value.
     */
    private byte offlinePinVerificationOk = 0x00;
    private byte combinedDdaAcReturned = 0x00;
    private byte issuerAuthenticationPerformed = 0x00;
    private byte ciacSkipped = 0x00;
    private byte offlineChangePinResultOk = 0x00;
    private byte lowScriptCounter = 0x00;
    private byte lowPinTryCounter = 0x00;
    private byte changePinRequired = 0x00;
    private byte ptlExceeded = 0x00;
    private byte internationalTransaction = 0x00;
    private byte domesticTransaction = 0x00;
    private byte erroneouslyPinOk = 0x00;
    private byte lowerConsecutiveCounter1Exceeded = 0x00;
    private byte upperConsecutiveCounter1Exceeded = 0x00;
    private byte lowerCumulativeCounter1Exceeded = 0x00;
    private byte upperCumulativeCounter1Exceeded = 0x00;
    private byte goOnlineTransactionSet = 0x00;
    private byte issuerAuthenticationFailed = 0x00;
    private byte scriptReceived = 0x00;
    private byte scriptFailed = 0x00;
    private byte lowerConsecutiveCounter2Exceeded = 0x00;
    private byte upperConsecutiveCounter2Exceeded = 0x00;
    private byte lowerCumulativeCounter2Exceeded = 0x00;
    private byte upperCumulativeCounter2Exceeded = 0x00;
    private byte cvmRequiredNotSatisfied = 0x00;
    private byte matchFoundInCheckTable = 0x00;
    private byte noMatchFoundInCheckTable = 0x00;

    public CardVerificationResult() {
    }

    /**
     * Copies exactly six bytes starting at inputOffset and decodes them into the fields. The
     * caller's array is not kept, so later changes to it do not affect this instance.
     */
    public CardVerificationResult(byte[] logResult, int inputOffset, int inputLength) throws CardException {
        // The length must be exactly 6 and the six-byte window must end within the array,
        // otherwise CardException is thrown. A null array fails earlier, with NullPointerException
        // on logResult.length.
        if (inputLength != 6 || (inputOffset + inputLength) > logResult.length) {
            throw new CardException();
        }
        System.arraycopy(logResult, inputOffset, logData, 0, inputLength);
        // Example: byte 0 = 0x91 gives 0x91 & 0x30 = 0x10, shifted to 1 (TC). It gives 0x91 & 0xC0
        // = 0x80, shifted to 2 (ARQC). Its bit 0x01 makes the offline PIN flag 1. The byte is
        // widened to int before masking, so the int masks discard sign bits and each result is
        // 0..3.
        firstGenAcResult = (byte) ((logData[0] & 0x30) >> 4);
        secondGenAcResult = (byte) ((logData[0] & 0xC0) >> 6);
        offlinePinVerificationOk = (byte) (logData[0] & 0x01);
        // Only bits 0x40, 0x10, 0x08 and 0x04 of byte 1 are read, and the other bits of this byte
        // are ignored.
        combinedDdaAcReturned = (byte) (logData[1] & 0x40);
        issuerAuthenticationPerformed = (byte) (logData[1] & 0x10);
        ciacSkipped = (byte) (logData[1] & 0x08);
        offlineChangePinResultOk = (byte) (logData[1] & 0x04);
        // Byte 2 splits into two nibbles, each 0..15. For example, 0x3A gives a script counter of
        // 3 and a PIN try counter of 10.
        lowScriptCounter = (byte) ((logData[2] & 0xF0) >> 4 & 0x0F);
        lowPinTryCounter = (byte) (logData[2] & 0x0F);
        // From byte 3 only 0x80 and the low four bits are read. Masking with 0x80 and casting to
        // byte yields -128, which is why the matching getter compares against (byte) 0x80.
        changePinRequired = (byte) (logData[3] & 0x80);
        ptlExceeded = (byte) (logData[3] & 0x08);
        internationalTransaction = (byte) (logData[3] & 0x04);
        domesticTransaction = (byte) (logData[3] & 0x02);
        erroneouslyPinOk = (byte) (logData[3] & 0x01);
        // All eight bits of byte 4 are used, one flag each, from 0x80 down to 0x01.
        lowerConsecutiveCounter1Exceeded = (byte) (logData[4] & 0x80);
        upperConsecutiveCounter1Exceeded = (byte) (logData[4] & 0x40);
        lowerCumulativeCounter1Exceeded = (byte) (logData[4] & 0x20);
        upperCumulativeCounter1Exceeded = (byte) (logData[4] & 0x10);
        goOnlineTransactionSet = (byte) (logData[4] & 0x08);
        issuerAuthenticationFailed = (byte) (logData[4] & 0x04);
        scriptReceived = (byte) (logData[4] & 0x02);
        scriptFailed = (byte) (logData[4] & 0x01);
        // In byte 5, bit 0x04 is not read; the other seven bits each map to one flag.
        lowerConsecutiveCounter2Exceeded = (byte) (logData[5] & 0x80);
        upperConsecutiveCounter2Exceeded = (byte) (logData[5] & 0x40);
        lowerCumulativeCounter2Exceeded = (byte) (logData[5] & 0x20);
        upperCumulativeCounter2Exceeded = (byte) (logData[5] & 0x10);
        cvmRequiredNotSatisfied = (byte) (logData[5] & 0x08);
        matchFoundInCheckTable = (byte) (logData[5] & 0x02);
        noMatchFoundInCheckTable = (byte) (logData[5] & 0x01);
    }

    public byte getFirstGenACResult() {
        return firstGenAcResult;
    }

    public byte getSecondGenACResult() {
        return secondGenAcResult;
    }

    public boolean isOfflinePinVerificationOK() {
        if (offlinePinVerificationOk == 0x01) {
            return true;
        }
        return false;
    }

    public boolean isCombinedDdaAcReturned() {
        if (combinedDdaAcReturned == 0x40) {
            return true;
        }
        return false;
    }

    public boolean isIssuerAuthenticationPerformed() {
        if (issuerAuthenticationPerformed == 0x10) {
            return true;
        }
        return false;
    }

    public boolean isCiacSkipped() {
        if (ciacSkipped == 0x08) {
            return true;
        }
        return false;
    }

    public boolean isOfflineChangePinResultOK() {
        if (offlineChangePinResultOk == 0x04) {
            return true;
        }
        return false;
    }

    public byte getLowScriptCounter() {
        return lowScriptCounter;
    }

    public byte getLowPinTryCounter() {
        return lowPinTryCounter;
    }

    public boolean isChangePinRequired() {
        // The stored value is negative as a byte, so the constant is cast to byte as well.
        // Compared with the int 128, the test would never be true.
        if (changePinRequired == (byte) 0x80) {
            return true;
        }
        return false;
    }

    public boolean isPTLExceeded() {
        if (ptlExceeded == 0x08) {
            return true;
        }
        return false;
    }

    public boolean isInternationalTransaction() {
        if (internationalTransaction == 0x04) {
            return true;
        }
        return false;
    }

    public boolean isDomesticTransaction() {
        if (domesticTransaction == 0x02) {
            return true;
        }
        return false;
    }

    public boolean isErroneouslyPinOK() {
        if (erroneouslyPinOk == 0x01) {
            return true;
        }
        return false;
    }

    public boolean isLowerConsecutiveCounter1Exceeded() {
        // Same byte cast as in isChangePinRequired, because bit 0x80 is stored as -128.
        if (lowerConsecutiveCounter1Exceeded == (byte) 0x80) {
            return true;
        }
        return false;
    }

    public boolean isUpperConsecutiveCounter1Exceeded() {
        if (upperConsecutiveCounter1Exceeded == 0x40) {
            return true;
        }
        return false;
    }

    public boolean isLowerCumulativeCounter1Exceeded() {
        if (lowerCumulativeCounter1Exceeded == 0x20) {
            return true;
        }
        return false;
    }

    public boolean isUpperCumulativeCounter1Exceeded() {
        if (upperCumulativeCounter1Exceeded == 0x10) {
            return true;
        }
        return false;
    }

    public boolean isGoOnlinTransactionSet() {
        if (goOnlineTransactionSet == 0x08) {
            return true;
        }
        return false;
    }

    public boolean hasIssuerAuthenticationFailed() {
        if (issuerAuthenticationFailed == 0x04) {
            return true;
        }
        return false;
    }

    public boolean isScriptReceived() {
        if (scriptReceived == 0x02) {
            return true;
        }
        return false;
    }

    public boolean hasScriptFailed() {
        if (scriptFailed == 0x01) {
            return true;
        }
        return false;
    }

    public boolean isLowerConsecutiveCounter2Exceeded() {
        // Same byte cast as in isChangePinRequired, because bit 0x80 is stored as -128.
        if (lowerConsecutiveCounter2Exceeded == (byte) 0x80) {
            return true;
        }
        return false;
    }

    public boolean isUpperConsecutiveCounter2Exceeded() {
        if (upperConsecutiveCounter2Exceeded == 0x40) {
            return true;
        }
        return false;
    }

    public boolean isLowerCumulativeCounter2Exceeded() {
        if (lowerCumulativeCounter2Exceeded == 0x20) {
            return true;
        }
        return false;
    }

    public boolean isUpperCumulativeCounter2Exceeded() {
        if (upperCumulativeCounter2Exceeded == 0x10) {
            return true;
        }
        return false;
    }

    /**
     * Inverted sense: this returns false only when bit 0x08 of byte 5 was set, so an all-zero
     * input or a default instance reports true.
     */
    public boolean isCVMRequiredSatisfied() {
        if (cvmRequiredNotSatisfied == 0x08) {
            return false;
        }
        return true;
    }

    public boolean isMatchFoundInCheckTable() {
        if (matchFoundInCheckTable == 0x02) {
            return true;
        }
        return false;
    }

    public boolean isNoMatchFoundInCheckTable() {
        if (noMatchFoundInCheckTable == 0x01) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The 0xFF & masks stop Integer.toHexString from sign-extending a byte. The decoded
        // results and counters are 0..15 here, so each prints as one hex digit, for example "a"
        // for a counter of 10.
        return "CardVerificationResult toString " +
                "firstGenAcResult " +
                Integer.toHexString(0xFF & firstGenAcResult) +
                " secondGenACResult " +
                Integer.toHexString(0xFF & secondGenAcResult) +
                " isOfflinePinVerificationOK " +
                this.isOfflinePinVerificationOK() +
                " isCombinedDdaAcReturned " +
                this.isCombinedDdaAcReturned() +
                " isIssuerAuthenticationPerformed " +
                this.isIssuerAuthenticationPerformed() +
                " isCiacSkipped " +
                this.isCiacSkipped() +
                " isOfflineChangePinResultOK " +
                this.isOfflineChangePinResultOK() +
                " lowScriptCounter " +
                Integer.toHexString(0xFF & lowScriptCounter) +
                " lowPinTryCounter " +
                Integer.toHexString(0xFF & lowPinTryCounter) +
                " isChangePinRequired " +
                this.isChangePinRequired() +
                " isPTLExceeded " +
                this.isPTLExceeded() +
                " isInternationalTransaction " +
                this.isInternationalTransaction() +
                " isDomesticTransaction " +
                this.isDomesticTransaction() +
                " isErroneouslyPinOK " +
                this.isErroneouslyPinOK() +
                " isLowerConsecutiveCounter1Exceeded " +
                this.isLowerConsecutiveCounter1Exceeded() +
                " isUpperConsecutiveCounter1Exceeded " +
                this.isUpperConsecutiveCounter1Exceeded() +
                " isLowerCumulativeCounter1Exceeded " +
                this.isLowerCumulativeCounter1Exceeded() +
                " isUpperCumulativeCounter1Exceeded " +
                this.isUpperCumulativeCounter1Exceeded() +
                " isGoOnlinTransactionSet " +
                this.isGoOnlinTransactionSet() +
                " hasIssuerAuthenticationFailed " +
                this.hasIssuerAuthenticationFailed() +
                " isScriptReceived " +
                this.isScriptReceived() +
                " hasScriptFailed " +
                this.hasScriptFailed() +
                " isLowerConsecutiveCounter2Exceeded " +
                this.isLowerConsecutiveCounter2Exceeded() +
                " isUpperConsecutiveCounter2Exceeded " +
                this.isUpperConsecutiveCounter2Exceeded() +
                " isLowerCumulativeCounter2Exceeded " +
                this.isLowerCumulativeCounter2Exceeded() +
                " isUpperCumulativeCounter2Exceeded " +
                this.isUpperCumulativeCounter2Exceeded() +
                " isCVMRequiredSatisfied " +
                this.isCVMRequiredSatisfied() +
                " isMatchFoundInCheckTable " +
                this.isMatchFoundInCheckTable() +
                " isNoMatchFoundInCheckTable " +
                this.isNoMatchFoundInCheckTable();
    }
}
