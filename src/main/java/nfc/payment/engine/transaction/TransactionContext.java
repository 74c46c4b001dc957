/*
 * Decodes a transaction slice into a context byte, a currency looked up in CurrencyTable, an
 * amount string, acknowledgement and PIN status values, and two strict yes/no flags. The currency
 * symbol is null when the code is not in the table.
 */
package nfc.payment.engine.transaction;

import nfc.payment.engine.settings.Utils;

public class TransactionContext {

    private byte context = 0;
    private String currencySymbol;
    private String amount;
    private int ackStatus = 0;
    private int pinStatus = 0;
    private boolean lsExceeded;
    private boolean contextConflicted;

    public TransactionContext() {
    }

    /**
     * An unknown version skips init and leaves every field at its default: context 0, null
     * strings, statuses 0 and both flags false.
     */
    public TransactionContext(byte[] trx_data, byte version) {
        switch (version) {
            case MCII.VERSION_1_0:
                this.init(trx_data);
                break;
            case MCII.VERSION_1_01:
                this.init(trx_data);
                break;
            default:
                break;
        }
    }

    public TransactionContext(byte[] trx_data) throws IllegalArgumentException {
        this.init(trx_data);
    }

    /**
     * Reads indexes 0 to 12. Fields are assigned in order, so an exception at byte 11 or 12 on a
     * reused instance leaves the earlier fields already overwritten.
     */
    public void init(byte[] trx_data) {
        this.context = trx_data[0];

        this.currencySymbol = CurrencyTable.getCurrency(Utils.readShort(trx_data, 1));
        amount = Utils.BCDAmountarrayToString(trx_data, 3, 6);
        // Byte values are sign-extended when widened to int, so a status byte of 0x80 is stored as
        // -128; getContext behaves the same.
        this.ackStatus = trx_data[9];
        this.pinStatus = trx_data[10];

        // Bytes 11 and 12 must be exactly 0x00 or 0x01; any other value throws
        // IllegalArgumentException.
        if (trx_data[11] == 0x00) {
            lsExceeded = false;
        } else if (trx_data[11] == 0x01) {
            lsExceeded = true;
        } else {
            throw new IllegalArgumentException();
        }

        if (trx_data[12] == 0x00) {
            contextConflicted = false;
        } else if (trx_data[12] == 0x01) {
            contextConflicted = true;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public int getAckStatus() {
        return ackStatus;
    }

    public int getPinStatus() {
        return pinStatus;
    }

    public int getContext() {
        return context;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isContextConflicted() {
        return contextConflicted;
    }

    public boolean isLSExceeded() {
        return lsExceeded;
    }

}
