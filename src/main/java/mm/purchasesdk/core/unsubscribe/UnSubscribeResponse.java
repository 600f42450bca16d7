/*
 * Parses the unsubscribe reply XML with a pull parser, keeping the text of the ReturnCode,
 * randNum, RespMd5 and ErrorMsg elements. Other elements are skipped. The ErrorMsg text is also
 * copied onto the MessengerInfo.
 */
package mm.purchasesdk.core.unsubscribe;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UnSubscribeResponse extends Response {

	/**
	 * Holds the randNum element text. It stays null if the reply has no randNum element.
	 */
	private String mRramNum;
	private String mRespMd5;
	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg){
		this.errorMsg =errorMsg;
	}

	public String getRespMd5() {
		return mRespMd5;
	}

	public void setRespMd5(String respMd5) {
		this.mRespMd5 = respMd5;
	}
	
	public String getRamNum() {
		return mRramNum;
	}

	public void setRamNum(String ramNum) {
		this.mRramNum = ramNum;
	}

	/**
	 * 解析收到的解约响应xml，取得其中的ReturnCode等信息。
	 * 
	 * @param xmlData
	 * @param messengerinfo 
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * 
	 */
	@Override
	public boolean parse(String xmlData, MessengerInfo messengerinfo) throws XmlPullParserException, IOException {
		// Null xmlData throws NullPointerException, and malformed XML throws
		// XmlPullParserException to the caller.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		ByteArrayInputStream ins = new ByteArrayInputStream(xmlData.getBytes());
		parser.setInput(ins, "UTF-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("ReturnCode".equals(tag)) {
					// nextText moves the parser to the end tag, so the next() at the bottom of the
					// loop continues after this element. If a tag repeats, the last value wins.
					String Return = parser.nextText();
					setReturnCode(Return);
				} else if ("randNum".equals(tag)) {
					String randNum = parser.nextText();
					setRamNum(randNum);
				} else if ("RespMd5".equals(tag)) {
					String respMd5 = parser.nextText();
					setRespMd5(respMd5);
				} else if ("ErrorMsg".equals(tag)) {
					String msg = parser.nextText();
					setErrMsg(msg);
					messengerinfo.setMessage(msg);
				}
			}
			eventCode = parser.next();
		}
		// Returns true whenever parsing reaches the end of the document, whether or not any known
		// element was found.
		return true;
	}
}
