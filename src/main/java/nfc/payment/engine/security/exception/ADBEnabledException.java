package nfc.payment.engine.security.exception;

/**
 * The ADB debugger for the device is enabled, you must disable it.
 * 
 */
public class ADBEnabledException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
