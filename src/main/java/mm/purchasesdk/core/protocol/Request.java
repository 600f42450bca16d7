package mm.purchasesdk.core.protocol;

import android.content.Context;

import com.ccit.mmwlan.vo.SignView;

/**
 * A request to the billing server. Subclasses build the XML body; on a mobile device the provider
 * sets a fresh SID signature before each makeRequest.
 */
public abstract class Request {

	private SignView mSidSignature;

	/**
	 * @return the request XML, or null when it cannot be built
	 */
	public abstract String makeRequest(Context context, MessengerInfo info);

	public SignView getSidSignature() {
		return mSidSignature;
	}

	public void setSidSignature(SignView sidSignature) {
		this.mSidSignature = sidSignature;
	}
}
