package tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM parsing of XML text and reading of streams into strings, without checked exceptions.
 */
public class XMLHelper {

	/**
	 * Returns the parsed document, or null for null, empty or unparsable text.
	 */
	public static Document getDomElement(String xml) {
		if (xml == null || xml.length() == 0)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. A read error returns what was read so far.
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = is.read(buf)) != -1)
				out.write(buf, 0, n);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return out.toString("UTF-8");
		} catch (IOException e) {
			return out.toString();
		}
	}
}
