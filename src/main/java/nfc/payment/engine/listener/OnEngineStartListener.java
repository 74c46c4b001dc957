package nfc.payment.engine.listener;

/**
 * Callback to be invoked when the engine start operation is performed.
 *
 */
public interface OnEngineStartListener {

	/**
	 * The engine has been started successfully.
	 */
	public static int OPERATION_OK = 1;

	/**
	 * The engine start failed.
	 */
	public static int OPERATION_FAILED = 0;

	/**
	 * The engine start failed because it has been cancelled by the user.
	 */
	public static int OPERATION_CANCELED_BY_USER = -1;

	/**
	 * The engine start failed because of illegal arguments.
	 */
	public static int OPERATION_ERROR_ILLEGAL_ARGUMENT = -2;

	/**
	 * The engine is already started.
	 */
	public static int ENGINE_ALREADY_STARTED = -3;
	
	/**
	 * The engine start failed because of unregistered feature.
	 */
	public static int OPERATION_ERROR_UNREGISTERED_FEATURE = -4;

	/**
	 * The engine start failed because of card error.
	 */
	public static int OPERATION_ERROR_CARD= -5;

	/**
	 * The engine start failed because of cardlet not found error.
	 */
	public static int OPERATION_ERROR_CARDLET_NOT_FOUND = -6;

	/**
	 * The engine can not start because of Security checks have failed.
	 */
	public static int OPERATION_ERROR_CARDLET_SECURITY = -7;

	/**
	 * Wallet not found.
	 */
	public static int WALLET_NOT_FOUND = -8;

	/**
	 * Called when the engine is started successfully.
	 */
	public void onEngineStartSuccess();

	/**
	 * Called when an error occurs during engine start.
	 * 
	 * @param errorId - error ID.
	 */
	public void onEngineStartError(int errorId);
}
