/*
 * Parses the XML reply to a product query. A pull-parser pass over the whole text stores the
 * ReturnCode, MsgType, Version, RespMd5 and ErrorMsg values. When the pass meets PaycodeInfo, it
 * cuts that element out of the raw string and parses it again with DOM into a ProductInfo.
 * Return-code helpers turn specific codes into booleans. ProductInfoManager reads getProductInfo
 * after a provider has used this object.
 */
package mm.purchasesdk.core.ProductInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.purchasesdk.core.auth.Auth;
import mm.purchasesdk.core.billing.ProductInfo;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.ui.ViewItemInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductInfoResponse extends Response {
    /**
     * Stays null unless a PaycodeInfo element was parsed successfully, and ProductInfoManager
     * treats null as status 709.
     */
    private ProductInfo mProductInfo = null;
    private static final String ITEM = "Item";

    private static final String TYPE = "type";
    private static final String MOBILE = "mobile";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private Auth auth;
    private String MsgType = "";
    private String respMd5 = "";
    private String promptInfo = "";
    private String Version = "";

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        this.MsgType = msgType;
    }

    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

    public void setProductInfo(ProductInfo mProductInfo) {
        this.mProductInfo = mProductInfo;
    }

    /**
     * 提示信息
     */
    public String getPromptInfo() {
        return promptInfo;
    }

    /**
     * 提示信息
     */
    public void setPromptInfo(String promptInfo) {
        this.promptInfo = promptInfo;
    }

    public String getRespMd5() {
        return respMd5;
    }

    public void setRespMd5(String respMd5) {
        this.respMd5 = respMd5;
    }

    public Boolean isNeedInput() {
        // False only for return code "6", true for every other code.
        return this.getReturnCode().equals("6") ? false : true;

    }

    public Boolean isPruchaseIEffect() {
        // False only for return code "1".
        return this.getReturnCode().equals("1") ? false : true;
    }

    public Boolean canPurchase() {
        // True only for return codes "2" and "6".
        return this.getReturnCode().equals("2")
                || this.getReturnCode().equals("6") ? true : false;

    }

    public Boolean isSidValid() {
        // False only for return code "44".
        return this.getReturnCode().equals("44") ? false : true;

    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    @Override
    public boolean parse(String xmlData, MessengerInfo revMsgInfo)
            throws XmlPullParserException, IOException {
        // 创建一个xml解析的工厂
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // 获得xml解析类的引用
        XmlPullParser parser = factory.newPullParser();
        // The text is turned back into bytes with the platform default charset but read as UTF-8,
        // so the two must agree for non-ASCII content.
        parser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "utf-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:

                String name = parser.getName();
                if ("ReturnCode".equals(name)) {

                    String returnCode = parser.nextText();
                    setReturnCode(returnCode);
                } else if ("PaycodeInfo".equals(name)) {
                    // The slice runs from the first "<PaycodeInfo>" through the end of the first
                    // "</PaycodeInfo>", whose length is 14. The tag must appear exactly in that
                    // form, because indexOf returning -1 makes substring throw.
                    String promptInfo = xmlData.substring(
                            xmlData.indexOf("<PaycodeInfo>"),
                            xmlData.indexOf("</PaycodeInfo>") + 14);
                    setPromptInfo(promptInfo);
                    // Configuration and SAX errors are only printed, which leaves mProductInfo as
                    // it was. IOException still propagates out of parse.
                    try {
                        mProductInfo = parseProductInfo(promptInfo, revMsgInfo);
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }

                } else if ("MsgType".equals(name)) {
                    String msgTypeData = parser.nextText();
                    setMsgType(msgTypeData);
                } else if ("Version".equals(name)) {
                    String versionData = parser.nextText();
                    setVersion(versionData);
                } else if ("RespMd5".equals(name)) {
                    String respMd5Data = parser.nextText();
                    setRespMd5(respMd5Data);
                } else if ("ErrorMsg".equals(name)) {
                    String errroMsg = parser.nextText();
                    setErrMsg(errroMsg);
                    // The error text is also copied onto the messenger info so that callers
                    // holding it can show the message.
                    revMsgInfo.setMessage(errroMsg);
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = parser.next();
        }
        // Always returns true, so parse failures are seen only as thrown exceptions.
        return true;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    /**
     * Builds a ProductInfo from the PaycodeInfo fragment. It takes the product type from the id
     * attribute of "type", the phone number from the id of "mobile", and one ViewItemInfo per
     * "Item" keyed by its name attribute.
     */
    private ProductInfo parseProductInfo(String xmlData,
            MessengerInfo revMsgInfo) throws ParserConfigurationException,
            SAXException, IOException {
        ProductInfo mProductInfo = new ProductInfo();
        ByteArrayInputStream is = null;
        Element root = null;
        is = new ByteArrayInputStream(xmlData.getBytes());
        // xml 文件
        Document document;
        // 得到一个DocumentBuilderFactory的实例
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止 DOCTYPE，防止外部实体注入
        try {
            // Refusing DOCTYPE declarations blocks external entities. Where the factory does not
            // support that feature, the fallback turns off entity expansion instead.
            factory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl",
                    true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.parse(is);

        root = document.getDocumentElement();
        NodeList typeNodeList = root.getElementsByTagName(TYPE);
        // With several "type" elements the last one wins. A non-numeric id throws
        // NumberFormatException out of this method.
        for (int i = 0; i < typeNodeList.getLength(); i++) {
            Element el = (Element) typeNodeList.item(i);
            String id = el.getAttribute(ID);
            mProductInfo.setProductType(new Integer(id));
        }
        NodeList mobilelist = root.getElementsByTagName(MOBILE);
        for (int i = 0; i < mobilelist.getLength(); i++) {
            Element el = (Element) mobilelist.item(i);
            String id = el.getAttribute(ID);
            mProductInfo.setMobilePhone(id);
        }
        NodeList typelist = root.getElementsByTagName(ITEM);
        for (int i = 0; i < typelist.getLength(); i++) {
            Element el = (Element) typelist.item(i);
            String id = el.getAttribute(ID);
            String name = el.getAttribute(NAME);
            String value = el.getAttribute(VALUE);
            ViewItemInfo info = new ViewItemInfo();

            info.mID = id;
            // The display key gets a trailing colon, so name "Price" becomes "Price:".
            info.mKey = name + ":";
            info.mValue = value;
            // Total price, item count, item price and rent time are drawn in the highlight color
            // 0xFFFF6600. Every other item gets opaque black.
            if (info.mID.equals("totalprice") || info.mID.equals("itemcount")
                    || info.mID.equals("itemprice")
                    || info.mID.equals("renttime")) {
                info.mValueColor = 0xFFFF6600;
            } else {
                info.mValueColor = 0xFF000000;
            }

            // The name is registered as a key and then used to store the item, so lookups by
            // display name find this ViewItemInfo.
            mProductInfo.addKey(name);
            mProductInfo.addValue(name, info);
        }

        return mProductInfo;
    }

}
