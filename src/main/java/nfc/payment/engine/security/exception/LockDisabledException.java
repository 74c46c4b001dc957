package nfc.payment.engine.security.exception;

/**
 * The screen lock is disabled, you must lock the device.
 * 
 */
public class LockDisabledException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
