package nfc.payment.engine.exception;

/**
 * The cardlet can not be found on the SIM card.
 * 
 */
public class CardletNotFoundException extends Exception {

	/**
	 * Exception is Serializable, so the serialized form is pinned explicitly.
	 */
	private static final long serialVersionUID = 1L;

}
