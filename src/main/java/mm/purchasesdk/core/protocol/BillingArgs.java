package mm.purchasesdk.core.protocol;

import android.graphics.Bitmap;
import android.os.Handler;

import mm.purchasesdk.core.billing.ProductInfo;
import mm.purchasesdk.core.utils.Global;

/**
 * What the auth step learned for the purchase dialog: the product lines, the check-code picture
 * and its session, which inputs the order needs, and the handlers of the running request.
 */
public class BillingArgs {

	private Handler mReqHandler;
	private Handler mRespHandler;
	private int mOrderCount = 1;
	private Bitmap mCheckCode;
	private String mCheckId;
	private String mSessionId;
	private boolean mNeedPasswd = false;
	private boolean mNeedSmsCode = false;
	private String mPaycode;
	private String mCert;
	private Boolean mIsNeedInput = false;
	private boolean mMobile = false;
	private String mDyQuestion;
	private ProductInfo mInfo;
	private String mPromptMsg;
	private String mPromptUrl;
	private String mInstructionUrl;
	private String mInfoID;
	private boolean mMultiSubs = false;

	public Handler getReqHandler() {
		return mReqHandler;
	}

	public void setReqHandler(Handler reqHandler) {
		mReqHandler = reqHandler;
	}

	public Handler getRespHandler() {
		return mRespHandler;
	}

	public void setRespHandler(Handler respHandler) {
		mRespHandler = respHandler;
	}

	public int getOrderCount() {
		return mOrderCount;
	}

	public void setOrderCount(int orderCount) {
		mOrderCount = orderCount;
	}

	public Bitmap getCheckCode() {
		return mCheckCode;
	}

	public void setCheckCode(Bitmap checkCode) {
		mCheckCode = checkCode;
	}

	public String getCheckId() {
		return mCheckId;
	}

	public void setCheckId(String checkId) {
		mCheckId = checkId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public boolean getNeedPasswd() {
		return mNeedPasswd;
	}

	public void setNeedPasswd(boolean needPasswd) {
		mNeedPasswd = needPasswd;
	}

	/**
	 * The dialogs read this flag from Global, so it is kept there as well.
	 */
	public void setNeedSmsCode(boolean needSmsCode) {
		mNeedSmsCode = needSmsCode;
		Global.setNeedSMSCode(needSmsCode);
	}

	public String getPaycode() {
		return mPaycode;
	}

	public void setPaycode(String paycode) {
		mPaycode = paycode;
	}

	public String getCert() {
		return mCert;
	}

	public void setCert(String cert) {
		mCert = cert;
	}

	public Boolean isNeedInput() {
		return mIsNeedInput;
	}

	public void setIsNeedInput(Boolean isNeedInput) {
		mIsNeedInput = isNeedInput == null ? Boolean.FALSE : isNeedInput;
	}

	public boolean isMobile() {
		return mMobile;
	}

	public void setMobile(boolean mobile) {
		mMobile = mobile;
	}

	public String getDyQuestion() {
		return mDyQuestion;
	}

	public void setDyQuestion(String dyQuestion) {
		mDyQuestion = dyQuestion;
	}

	public ProductInfo getInfo() {
		return mInfo;
	}

	public void setInfo(ProductInfo info) {
		mInfo = info;
	}

	public String getPromptMsg() {
		return mPromptMsg;
	}

	public void setPromptMsg(String promptMsg) {
		mPromptMsg = promptMsg;
	}

	public String getPromptUrl() {
		return mPromptUrl;
	}

	public void setPromptUrl(String promptUrl) {
		mPromptUrl = promptUrl;
	}

	public String getInstructionUrl() {
		return mInstructionUrl;
	}

	public void setInstructionUrl(String instructionUrl) {
		mInstructionUrl = instructionUrl;
	}

	public String getInfoID() {
		return mInfoID;
	}

	public boolean multiSubs() {
		return mMultiSubs;
	}
}
