package nfc.payment.engine.security.exception;

/**
 * The device is rooted, you must remove root permission first.
 * 
 */
public class DeviceRootedException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
