package nfc.payment.engine.exception;

/**
 * The access to the cardlet is refused.
 * 
 */
public class CardletSecurityException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
