package com.evriza.capptain.android.sdk.reach;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Utility class to simplify some common operations when parsing Capptain Reach
 * XML.
 * </p>
 */
final class ReachXmlUtils {

	/**
	 * Shared across all parses; each call to parseXml builds a new DocumentBuilder from this
	 * factory.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();
	static {
		// Required because findElement matches on namespace URI and local name, and getLocalName
		// is null on nodes from a parser that ignores namespaces.
		factory.setNamespaceAware(true);

		// Do not resolve external entities.
		try {
			// If this first feature is rejected, the second one is never attempted and parsing
			// continues with the parser's defaults.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException e) {
			// Not supported by this parser.
		}
	}

	/**
	 * Malformed input throws SAXException rather than returning null.
	 */
	static Element parseXml(final String xml) throws IOException,
			ParserConfigurationException, SAXException {
		final Document doc = factory.newDocumentBuilder().parse(
				new InputSource(new StringReader(xml)));
		return doc.getDocumentElement();
	}

	static String getAttributeOrNull(final Element element, final String name) {
		final String value = element.getAttribute(name);
		// getAttribute returns an empty string for a missing attribute, so missing and empty both
		// give null.
		return value.length() == 0 ? null : value;
	}

	/**
	 * Searches all descendants in document order, not only direct children. Returns the first
	 * match in the reach namespace whose parent, when a name is given, is in the same namespace
	 * with that local name. Returns null if nothing matches.
	 */
	static final Element findElement(Element rootElement, String elementName,
			String expectedParentName) {

		final NodeList elements = rootElement.getElementsByTagNameNS(
				"urn:evriza:ermin:reach:0", elementName);
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);

			if (expectedParentName == null) {
				// No need to check parent.
				return element;
			} else {
				// Check parent.
				Node p = element.getParentNode();
				if (!"urn:evriza:ermin:reach:0".equals(p.getNamespaceURI()))
					continue;
				if (!p.getLocalName().equals(expectedParentName))
					continue;

				// Parent is good.
				return element;
			}
		}
		return null;
	}

	static final String findElementText(Element rootElement,
			String elementName, String expectedParentName) {
		final Element element = ReachXmlUtils.findElement(rootElement,
				elementName, expectedParentName);
		return element == null ? null : ReachXmlUtils.getText(element);
	}

	/**
	 * Gets the text content of an XML node. Numeric entity references are
	 * converted into chars, other entity references are ignored.
	 * 
	 * @param rootNode
	 *            parsed XML node
	 * @return node text content, or null if unavailable
	 */
	static final String getText(Node rootNode) {
		final StringBuilder builder = new StringBuilder();
		final NodeList children = rootNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Text) {
				// Plain text from the document.
				builder.append(child.getNodeValue());
			} else if (child instanceof EntityReference) {
				// Entity received from the low level parser.
				String name = child.getNodeName();
				// Only names like "#65" or "#x41" are numeric; named entities and a lone "#" are
				// dropped.
				if (name == null || name.length() <= 1 || name.charAt(0) != '#')
					continue;

				// Numeric entity.
				try {
					char c;
					// "#x41" is parsed as 0x41 and "#65" as 65, both giving 'A'. A value above
					// 0xFFFF is cut to 16 bits by the cast, so "#x1F600" gives 0xF600. "#x" alone
					// fails to parse and is skipped.
					if (name.charAt(1) == 'x' || name.charAt(1) == 'X')
						c = (char) Integer.parseInt(name.substring(2), 16);
					else
						c = (char) Integer.parseInt(name.substring(1), 10);
					builder.append(c);
				} catch (NumberFormatException e) {
					// Invalid entity. Ignore.
				}
			}
		}
		final String text = builder.toString();
		// Empty content gives null, the same result findElementText gives when the element is
		// missing.
		return TextUtils.isEmpty(text) ? null : text;
	}
}
