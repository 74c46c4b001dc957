package nfc.payment.engine.exception;

/**
 * The SIM card or its reader can not be reached.
 * 
 */
public class CardException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
