/*
 * Checked exception that carries an integer error code next to its message; constructors without a
 * code leave it at 0.
 */
package mm.purchasesdk.fingerprint;

public class CrypException extends Exception
{
	private static final long serialVersionUID = -6292847150375240416L;
	private int errorcode;
	
	public CrypException()
	{
		super();
	}
	
	public CrypException(int error,String message)
	{
		super(message);
		errorcode=error;
	}
	
	public CrypException(String error,Exception cause)
	{
		super(error,cause);		
	}
	
	public int getErrorcode()
	{
		return errorcode;
	}
}
