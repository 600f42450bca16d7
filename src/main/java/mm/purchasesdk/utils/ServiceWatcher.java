/*
 * Runs on its own thread to read the host app's compiled AndroidManifest.xml from its own APK,
 * rebuild textual XML from the binary form, parse that with DOM and check how one purchase service
 * is declared. decompressXML walks the bytes using LEW for little-endian words and
 * compXmlString/compXmlStringAt for string-pool lookups, and paraseElem pulls the intent-filter
 * priority and exported flag from the parsed document. run compares these with "250" and "true"
 * and, if either differs, posts message 8 with corrective text to the handler given in the
 * constructor, which must be non-null on that path.
 */
package mm.purchasesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mm.purchasesdk.core.utils.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceWatcher extends Thread {

	/**
	 * decompressXML compares record words against startTag and endTag to find element starts and
	 * ends; any other word ends its scan.
	 */
	public static int endDocTag = 0x00100101;
	public static int startTag = 0x00100102;
	public static int endTag = 0x00100103;
	public static String spaces = "";
	
	private final String SERVICE_NAME = "mm.purchasesdk.iapservice.PurchaseService";
	private final String SERVICE_ATTR = "name";
	private final String SERVICE_FLAG = "service";
	private final String SERVICE_FILTER = "intent-filter";
	private final String SERVICE_PRIORITY = "priority";
	private final String SERVICE_EXPORTED = "exported";
	/**
	 * Compared with the integer text that decompressXML writes for an attribute that has no string
	 * value.
	 */
	private final String SERVICE_EXPORTED_TRUE = "-1";
	
	private final int PRIORITY = 250;
	
	private Handler mHandler;
	private Context mContext;
	private Boolean isFound = false;
	
	public ServiceWatcher() {
		super();
	}
	
	public ServiceWatcher(Context context, Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}

	public String decompressXML(byte[] xml) {
		StringBuilder xmlTags = new StringBuilder();

		// The header word at 12 gives the starting position and the word at 16 the string count;
		// the index table starts at 36 and the string data follows it, e.g. 10 strings put
		// stringTableOffset at 36 + 40 = 76.
		int stringIndexTableOffset = 36;
		int stringCount = LEW(xml, 16);
		int xmlStartTag = LEW(xml, 12);

		int stringTableOffset = stringIndexTableOffset + stringCount * 4;

		int offset = xmlStartTag;
		// Scans word by word for the first start-tag record, stepping by 4 from xmlStartTag so
		// every read stays word aligned.
		while (offset < xml.length - 4) {
			if (LEW(xml, offset) == startTag) {
				break;
			}
			offset += 4;
		}
		// no start tag found: fall back to the header's position
		if (offset >= xml.length - 4) {
			offset = xmlStartTag;
		}

		int indent = 0;
		// Start records are skipped as 36 bytes plus 20 per attribute and end records as 24 bytes;
		// these skips must match the record layout, or later words are read out of step.
		while (offset < xml.length) {
			int tag0 = LEW(xml, offset);
			int nameSpaceUri = LEW(xml, offset + 8);
			int nameNsSi = LEW(xml, offset + 16);
			int nameSi = LEW(xml, offset + 20);

			if (tag0 == startTag) {
				int tmp = LEW(xml, offset + 24);
				int numbAttrs = LEW(xml, offset + 28);
				offset += 36;

				String name = compXmlString(xml, stringIndexTableOffset, stringTableOffset, nameSi);

				StringBuffer attrs = new StringBuffer();
				for (int i = 0; i < numbAttrs; i++) {
					int attrNameNsSi = LEW(xml, offset);
					int attrNameSi = LEW(xml, offset + 4);
					int attrValueSi = LEW(xml, offset + 8);
					int attrFlags = LEW(xml, offset + 12);
					int attrResId = LEW(xml, offset + 16);
					offset += 20;

					String attrName = compXmlString(xml, stringIndexTableOffset, stringTableOffset,
							attrNameSi);
					// An attribute with value index -1 is written as the decimal of its fifth
					// word, e.g. a priority of 250 becomes priority="250".
					String attrValue = attrValueSi != -1 ? compXmlString(xml,
							stringIndexTableOffset, stringTableOffset, attrValueSi) : Integer
							.toString(attrResId);
					attrs.append(" " + attrName + "=\"" + attrValue + "\"");
				}
				// Attribute names are written without a namespace prefix, which is why paraseElem
				// looks up plain "name", "priority" and "exported".
				xmlTags.append("<" + name + attrs + ">");
				prtIndent(indent, "<" + name + attrs + ">");
				indent++;
			} else if (tag0 == endTag) {
				indent--;
				offset += 24;
				String name = compXmlString(xml, stringIndexTableOffset, stringTableOffset, nameSi);
				xmlTags.append("</" + name + ">");
				prtIndent(indent, "</" + name + ">");
			} else {
				// Any other record type stops the loop, so the returned text can end before the
				// document does.
				break;
			}
		}

		return xmlTags.toString();
	}

	public String compXmlString(byte[] xml, int sitOff, int stOff, int strInd) {
		if (strInd < 0)
			return null;
		// The index-table entry at sitOff + 4*strInd holds the string's offset relative to stOff;
		// a negative index yields null.
		int strOff = stOff + LEW(xml, sitOff + strInd * 4);
		return compXmlStringAt(xml, strOff);
	}

	public void prtIndent(int indent, String str) {
	}

	public String compXmlStringAt(byte[] arr, int strOff) {
		// The first two bytes are a little-endian character count; each character then takes two
		// bytes and only the low byte is kept, e.g. a count of 3 reads the bytes at +2, +4 and +6.
		int strLen = arr[strOff + 1] << 8 & 0xff00 | arr[strOff] & 0xff;
		byte chars[] = new byte[strLen];
		for (int ii = 0; ii < strLen; ii++) {
			chars[ii] = arr[strOff + 2 + ii * 2];
		}
		return new String(chars);
	}

	public int LEW(byte[] arr, int off) {
		// Assembles four bytes, least significant first, masking each one after the shift so sign
		// extension cannot spill into the higher bits.
		return arr[off + 0] << 0 & 0xff | arr[off + 1] << 8 & 0xff00 | arr[off + 2] << 16
				& 0xff0000 | arr[off + 3] << 24 & 0xff000000;
	}

	public String[] getIntents(String apk){
		JarFile jf = null;
		try {
			jf = new JarFile(apk);
			InputStream in = jf.getInputStream(jf.getEntry("AndroidManifest.xml"));
			// The buffer is sized from available() and filled by a single read call.
			byte[] xmlStream = new byte[in.available()];
			in.read(xmlStream);

			/* 解析xml文件 */
			String xml = decompressXML(xmlStream);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Re-parses the rebuilt text with the platform DOM parser; any parse or I/O failure is
			// printed, and null is returned after the jar is closed.
			Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			/* 处理xml结果集 */
			String[] priority = paraseElem(doc);
			return priority;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jf != null) {
				try {
					jf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 处理intent-filter元素
	 * 
	 * @param doc
	 */
	private String[] paraseElem(Document doc) {

		// Slot 0 holds the priority and slot 1 "true" or "false" for exported; both stay null if
		// no service matches, and a later match overwrites an earlier one.
		String[] splog = new String[2];
		
		/**
		 * <service android:name="mm.purchasesdk.iapservice.PurchaseService"
		 * android:process=":pps" > <intent-filter android:priority="250"> <action
		 * android:name="com.aspire.purchaseservice.BIND" /> <action
		 * android:name="com.aspire.purchaseservice.DOWNLOAD" /> </intent-filter>
		 * <service>
		 */
		NodeList services = doc.getElementsByTagName(SERVICE_FLAG);
		int size = services.getLength();
		for (int i = 0; i < size; i++) {
			Node node_s = services.item(i);
			if (node_s instanceof Element) {	//如果这个节点是一个元素的话
				
				Element e_s = (Element) node_s;
				String name_e_s = e_s.getTagName();
				String name = e_s.getAttribute(SERVICE_ATTR);
				if (name.equals(SERVICE_NAME)) {
					NodeList nodes = e_s.getChildNodes();
					int length = nodes.getLength();
					for (int k = 0; k < length; k++) {
						Node node = nodes.item(k);
						if (node instanceof Element) {
							Element e = (Element) node;
							String mPriority = e.getAttribute(SERVICE_PRIORITY);

							// Only the first action element is examined: the filter's priority is
							// recorded when that action's name matches, and the loop breaks either
							// way.
							NodeList nodes_i = e.getElementsByTagName("action");
							int length_i = nodes_i.getLength();
							for (int j = 0; j < length_i; j++) {
								Node node_i = nodes_i.item(j);
								if (node_i instanceof Element) {
									// 只检查第一个action元素
									Element e2 = (Element) node_i;
									String name2 = e2.getAttribute(SERVICE_ATTR);
									if (name2.equals("com.aspire.purchaseservice.BIND")) {
										splog[0] = mPriority;
									}
									break;
								}
							}
						}
					}
					String isMatchExported = "false"; 
					if (SERVICE_EXPORTED_TRUE.equals(e_s.getAttribute(SERVICE_EXPORTED))){
						isMatchExported = "true";
					}
					splog[1] = isMatchExported;
				}
			}
		}
		return splog;
	}
	
	public String[] getPriority(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String[] priority = getIntents(sourceDir);
		return priority;
	}
	
	@Override
	public void run() {
		super.run();
		
		// Null means the manifest could not be read or parsed, in which case no message is sent.
		String[] priority = getPriority(mContext);
		if (priority == null) {
			return;
		}
		
		StringBuffer priorityBuffer;
		
		// Posts a warning only when at least one value is wrong, and the text names only the wrong
		// ones, e.g. priority "100" with exported "true" yields just the priority sentence.
		if (!("250".equals(priority[0]) && "true".equals(priority[1]))) {
			priorityBuffer = new StringBuffer("尊敬的用户");
			if (!"250".equals(priority[0])) {
				priorityBuffer.append("，您的service中优先级填写错误，请修改为250");
			}
			if (!"true".equals(priority[1]))
				priorityBuffer.append("，您的service中exported填写错误，请修改为true");
			priorityBuffer.append("。");
			// obtainMessage binds the message to mHandler, so sendToTarget delivers code 8 with
			// the text in obj.
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			msg.obj = priorityBuffer.toString();
			LogUtil.d("Service Priority", "service priority is" + priority[0] + ", service exported is" + priority[1]);
			msg.sendToTarget();
		}
	}
	
}
