package tools;

import data.XmlResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the reply envelope every API call gets:
 * {@code <response code=".." msg=".." pid=".." sid=".."><data ...>...</data></response>}.
 */
public class ResponseHelper {

	/**
	 * answerData is the {@code <data>} child of the root, or null when there is none. A body that
	 * does not parse, or whose code or pid is not a number, gives new XmlResponse(requestType),
	 * i.e. code -1.
	 */
	public static XmlResponse getDefaultXmlResponse(int requestType, String body) {
		Document doc = XMLHelper.getDomElement(body);
		if (doc == null)
			return new XmlResponse(requestType);
		try {
			Element root = doc.getDocumentElement();
			Element data = null;
			for (Node n = root.getFirstChild(); n != null && data == null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE && "data".equals(n.getNodeName()))
					data = (Element) n;
			String pid = root.getAttribute("pid").trim();
			return new XmlResponse(requestType, data, Integer.parseInt(root.getAttribute("code").trim()),
					root.getAttribute("msg"), pid.length() == 0 ? 0 : Integer.parseInt(pid),
					root.getAttribute("sid"));
		} catch (RuntimeException e) {
			return new XmlResponse(requestType);
		}
	}
}
