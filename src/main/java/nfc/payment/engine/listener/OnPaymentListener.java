package nfc.payment.engine.listener;

/**
 * Callback to be invoked when a payment is performed.
 * 
 */
public interface OnPaymentListener {

	/**
	 * Notify about the successful payment.
	 */
	public static int OPERATION_OK = 1;

	/**
	 * Notify about a payment failure.
	 */
	public static int OPERATION_FAILED = 0;

	/**
	 * Notify about a payment failure because it has been cancelled by the user.
	 */
	public static int OPERATION_CANCELED_BY_USER = -1;

	/**
	 * Notify about a payment failure because of illegal arguments.
	 */
	public static int OPERATION_ERROR_ILLEGAL_ARGUMENT = -2;

	/**
	 * Wallet is not found.
	 */
	public static int WALLET_NOT_FOUND = -3;

	/**
	 * Notify about a payment failure because of unregistered error.
	 */
	public static int OPERATION_ERROR_UNREGISTERED = -4;

	/**
	 * Notify about a payment failure because of applet not found error.
	 */
	public static int OPERATION_ERROR_APPLET_NOT_FOUND = -5;

	/**
	 * Notify about a payment failure because the device needs to be removed
	 * from POS.
	 */
	public static int ERROR_REMOVE_DEVICE_FROM_POS = -6;

	/**
	 * Notify about a payment failure because of dual tap error.
	 */
	public static int ERROR_DUAL_TAP = -7;

	/**
	 * Called periodically when count down timer is running.
	 * 
	 * @param secondsLeft - seconds left in the count down timer. The count
	 *            down interval is setup in timer_period_in_sec parameter in
	 *            NFC properties file.
	 */
	public void onUpdateCountDown(int secondsLeft);

	/**
	 * Called when count down timer has been finished. The count down interval
	 * can be setup using timer_period_in_sec parameter in NFC properties file.
	 */
	public void onCountDownFinished();

	/**
	 * Called when a payment is performed successfully.
	 * 
	 * @param transactionId - transaction reference.
	 * @param amount - received amount.
	 * @param currency - currency.
	 */
	public void onPaymentSuccess(String transactionId, String amount,
			String currency);

	/**
	 * Called when a payment is failed.
	 * 
	 * @param errorId - error ID.
	 */
	public void onPaymentFailed(int errorId);

	/**
	 * Called when a payment is started successfully.
	 */
	public void onPaymentStarted();

	/**
	 * Called when the payment is cancelled by user.
	 */
	public void onPaymentCanceled();

	/**
	 * It indicates that the payment is ready and you can take the device to the
	 * POS.
	 */
	public void onTapToPay();

}
