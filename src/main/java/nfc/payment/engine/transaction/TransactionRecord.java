/*
 * Decodes one transaction log entry of 22 or 23 bytes into a cryptogram information byte, an
 * amount, a currency symbol, a date, a transaction counter and a CardVerificationResult. Each
 * field comes from a fixed offset: amount from index 1, currency code at 7, date at 9 to 11,
 * counter at 12, and the six verification bytes from 14. Bytes from index 20 onward are not read.
 * Every decoding failure the constructor detects surfaces as CardException.
 */
package nfc.payment.engine.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nfc.payment.engine.exception.CardException;
import nfc.payment.engine.settings.Utils;

public class TransactionRecord {

    private byte cryptoInfoData;
    private String transactionAmount;
    private String currencySymbol;
    private Date transactionDate;
    private int applicationTransactionCounter;
    private CardVerificationResult cardVerificationResult;

    public TransactionRecord(byte[] transLogData) throws CardException {

        if (transLogData.length != 22 && transLogData.length != 23) {
            throw new CardException();
        }

        cryptoInfoData = transLogData[0];
        transactionAmount = Utils.BCDAmountarrayToString(transLogData, 1, 6);
        // The currency symbol is null when the code read here is not in CurrencyTable.
        currencySymbol = CurrencyTable.getCurrency(Utils.readShort(transLogData, 7));
        byte[] transactionDateByte = new byte[3];
        // The three date bytes are turned into a string with Utils.getAsHexString and parsed with
        // the "yyMMdd" pattern, so the result depends on the card storing the date as packed
        // decimal digits.
        System.arraycopy(transLogData, 9, transactionDateByte, 0, 3);
        String transactionDateString = Utils.getAsHexString(transactionDateByte);
        // A new SimpleDateFormat is made per call, and by default it parses leniently, so an
        // out-of-range month or day rolls over into a later date instead of failing.
        DateFormat format = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        try {
            transactionDate = format.parse(transactionDateString);
        } catch (ParseException e) {
            throw new CardException();
        }

        applicationTransactionCounter = Utils.readShort(transLogData, 12);
        // The offset 14 and length 6 always fit, because the entry is at least 22 bytes long. A
        // CardException here can therefore come only from the length rule inside
        // CardVerificationResult.
        cardVerificationResult = new CardVerificationResult(transLogData, 14, 6);
    }

    public byte getCryptoInfoData() {
        return cryptoInfoData;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public int getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public CardVerificationResult getCardVerificationResult() {
        return cardVerificationResult;
    }

    @Override
    public String toString() {
        return "TransactionRecord toString " +
                "cryptoInfoData " +
                Integer.toHexString(0xFF & cryptoInfoData) +
                " transactionAmount " +
                transactionAmount +
                " currencySymbol " +
                currencySymbol +
                " transactionDate " +
                transactionDate +
                " applicationTransactionCounter " +
                applicationTransactionCounter;
    }
}
