/*
 * Parses a byte block into a version number, a set of boolean options and a nested
 * TransactionContext. Byte 0 selects the version, bytes 1 to 3 carry the option bits, and the
 * version decides where the transaction slice starts and how long it is. The constructor does all
 * the work and the getters only return stored fields. Construction either completes with every
 * field set or throws, either for an unknown version, for data too short for the slice, or for an
 * invalid flag byte rejected inside TransactionContext.
 */
package nfc.payment.engine.transaction;

public class MCII {

    /**
     * The only two version bytes the constructor accepts. Any other value in data[0] throws
     * IllegalArgumentException.
     */
    public static final byte VERSION_1_0 = 0x00;
    public static final byte VERSION_1_01 = 0x01;
    private boolean upperConsCounter1LimitExceeded = false;
    private boolean upperCumAccum1LimitExceeded = false;
    private boolean upperConsCounter2LimitExceeded = false;
    private boolean upperCumAccum2LimitExceeded = false;
    private boolean offlineChangedPinReq = false;
    private boolean warningConsOfflineLiitExceeded = false;
    private boolean warningCumOfflineLiitExceeded = false;
    private boolean ackAlwaysRequiredIfCurrencyProvided = false;
    private boolean ackAlwaysRequiredIfCurrencyNotProvided = false;
    private boolean ackPreentryAllowed = false;
    private boolean pinAlwaysReqIfCurrencyProvided = false;
    private boolean pinAlwaysReqIfCurrencyNotProvided = false;
    private boolean pinPreentryAllowed = false;
    private boolean magstripeAckAlwaysRequiredIfCurrencyProvided = false;
    private boolean magstripeAckAlwaysRequiredIfCurrencyNotProvided = false;
    private boolean magstripeAckPreentryAllowed = false;
    private boolean magstripePinAlwaysReqIfCurrencyProvided = false;
    private boolean magstripePinAlwaysReqIfCurrencyNotProvided = false;
    private boolean magstripePinPreentryAllowed = false;
    /**
     * Built from the version-dependent slice of the input, and set only once the length check has
     * passed.
     */
    private TransactionContext trxContext;
    private byte versionNumber = VERSION_1_0;

    /**
     * Bytes 1 to 3 are decoded before the version and length checks, so input shorter than four
     * bytes throws ArrayIndexOutOfBoundsException rather than one of the messages below.
     */
    public MCII(byte[] data) throws IllegalArgumentException {
        versionNumber = data[0];

        // Byte 1 bit 0x80 is not read; each of the remaining seven bits sets one flag.
        upperConsCounter1LimitExceeded = (data[1] & 0x40) == 0x40;
        upperCumAccum1LimitExceeded = (data[1] & 0x20) == 0x20;
        upperConsCounter2LimitExceeded = (data[1] & 0x10) == 0x10;
        upperCumAccum2LimitExceeded = (data[1] & 0x08) == 0x08;
        offlineChangedPinReq = (data[1] & 0x04) == 0x04;
        warningConsOfflineLiitExceeded = (data[1] & 0x02) == 0x02;
        warningCumOfflineLiitExceeded = (data[1] & 0x01) == 0x01;

        // In bytes 2 and 3 only the top six bits are read, and bits 0x02 and 0x01 are ignored.
        ackAlwaysRequiredIfCurrencyProvided = (data[2] & 0x80) == 0x80;
        ackAlwaysRequiredIfCurrencyNotProvided = (data[2] & 0x40) == 0x40;
        ackPreentryAllowed = (data[2] & 0x20) == 0x20;
        pinAlwaysReqIfCurrencyProvided = (data[2] & 0x10) == 0x10;
        pinAlwaysReqIfCurrencyNotProvided = (data[2] & 0x08) == 0x08;
        pinPreentryAllowed = (data[2] & 0x04) == 0x04;

        magstripeAckAlwaysRequiredIfCurrencyProvided = (data[3] & 0x80) == 0x80;
        magstripeAckAlwaysRequiredIfCurrencyNotProvided = (data[3] & 0x40) == 0x40;
        magstripeAckPreentryAllowed = (data[3] & 0x20) == 0x20;
        magstripePinAlwaysReqIfCurrencyProvided = (data[3] & 0x10) == 0x10;
        magstripePinAlwaysReqIfCurrencyNotProvided = (data[3] & 0x08) == 0x08;
        magstripePinPreentryAllowed = (data[3] & 0x04) == 0x04;

        int trx_max_len = 0;
        int trx_offset = 0;

        // Version 1.0 takes 13 bytes from index 4, so data needs at least 17 bytes. Version 1.01
        // takes 15 bytes from index 5, so it needs at least 20, and byte 4 is skipped without
        // being decoded here.
        switch (versionNumber) {

            case VERSION_1_0:
                trx_max_len = 13;
                trx_offset = 4;
                break;

            case VERSION_1_01:
                trx_max_len = 15;
                trx_offset = 5;
                break;
            default:
                throw new IllegalArgumentException("Unsupported MCII version");
        }

        // This guarantees that the arraycopy below stays in bounds. Bytes past the slice are
        // ignored, so longer input is accepted.
        if ((trx_offset + trx_max_len) > data.length) {
            throw new IllegalArgumentException("Malformed MCII");
        }

        byte[] transaction_data_byte_sequence = new byte[trx_max_len];
        System.arraycopy(data, trx_offset, transaction_data_byte_sequence, 0, trx_max_len);
        // TransactionContext.init reads indexes 0 to 12 only, so for version 1.01 the last two
        // bytes of the slice are copied but not decoded. An IllegalArgumentException from init
        // propagates out of this constructor.
        trxContext = new TransactionContext(transaction_data_byte_sequence, versionNumber);

    }

    public TransactionContext getTrxContext() {
        return trxContext;
    }

    public boolean isPinPreentryAllowed() {
        return pinPreentryAllowed;
    }

    public boolean isUpperConsCounter1LimitExceeded() {
        return upperConsCounter1LimitExceeded;
    }

    public boolean isUpperCumAccum1LimitExceeded() {
        return upperCumAccum1LimitExceeded;
    }

    public boolean isUpperConsCounter2LimitExceeded() {
        return upperConsCounter2LimitExceeded;
    }

    public boolean isUpperCumAccum2LimitExceeded() {
        return upperCumAccum2LimitExceeded;
    }

    public boolean isOfflineChangedPinReq() {
        return offlineChangedPinReq;
    }

    public boolean isWarningConsOfflineLiitExceeded() {
        return warningConsOfflineLiitExceeded;
    }

    public boolean isWarningCumOfflineLiitExceeded() {
        return warningCumOfflineLiitExceeded;
    }

    public boolean isAckAlwaysRequiredIfCurrencyProvided() {
        return ackAlwaysRequiredIfCurrencyProvided;
    }

    public boolean isAckAlwaysRequiredIfCurrencyNotProvided() {
        return ackAlwaysRequiredIfCurrencyNotProvided;
    }

    public boolean isAckPreentryAllowed() {
        return ackPreentryAllowed;
    }

    public boolean isPinAlwaysReqIfCurrencyProvided() {
        return pinAlwaysReqIfCurrencyProvided;
    }

    public boolean isPinAlwaysReqIfCurrencyNotProvided() {
        return pinAlwaysReqIfCurrencyNotProvided;
    }

    public boolean isMagstripe_AckAlwaysRequiredIfCurrencyProvided() {
        return magstripeAckAlwaysRequiredIfCurrencyProvided;
    }

    public boolean isMagstripe_AckAlwaysRequiredIfCurrencyNotProvided() {
        return magstripeAckAlwaysRequiredIfCurrencyNotProvided;
    }

    public boolean isMagstripe_AckPreentryAllowed() {
        return magstripeAckPreentryAllowed;
    }

    public boolean isMagstripe_PinAlwaysReqIfCurrencyProvided() {
        return magstripePinAlwaysReqIfCurrencyProvided;
    }

    public boolean isMagstripe_PinAlwaysReqIfCurrencyNotProvided() {
        return magstripePinAlwaysReqIfCurrencyNotProvided;
    }

    public boolean isMagstripe_PinPreentryAllowed() {
        return magstripePinPreentryAllowed;
    }

    public byte getVersionNumber() {
        return versionNumber;
    }
}
