package mm.purchasesdk.core.protocol;

/**
 * Carries a purchase status code (see PurchaseCode) out of a failed request step.
 */
public class PurchaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public int m_errorCode;

	public PurchaseException(int errorCode) {
		super("purchase error " + errorCode);
		m_errorCode = errorCode;
	}

	public PurchaseException(String message) {
		super(message);
	}
}
