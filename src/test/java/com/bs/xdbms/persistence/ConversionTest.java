/*
 * Checks the conversions between DOM and the stored model without a database: DOMToModel builds an
 * XDocument from a Xerces parse, ModelToDOM turns a model back into a DOM, and XElement and
 * XAttribute take their prefixes from declared namespaces.
 */
package com.bs.xdbms.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bs.xdbms.datamodel.XAttribute;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XNamespace;
import com.bs.xdbms.datamodel.XNode;

import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The rules of the conversions between DOM and model, without a database.
 */
public class ConversionTest {

	private static XDocument model(String xml) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new StringReader(xml)));
		// The XML comes from a string, and "t.xml" is the document name that DOMToModel is given.
		return new DOMToModel("t.xml").convert(parser.getDocument());
	}

	private static String kinds(Vector nodes) {
		String kinds = "";
		for (int i = 0; i < nodes.size(); i++) {
			XNode node = (XNode) nodes.elementAt(i);
			// One "kind:value " entry per node, for example "comment:c ", so a single assert
			// checks both the kinds and their order.
			kinds += node.getNodeKind() + ":" + node.getStringValue() + " ";
		}
		return kinds;
	}

	@Test
	public void domToModelKeepsCommentsInstructionsAndCdataInOrder() throws Exception {
		XDocument xdoc = model("<!--c--><?t d?><r>a<![CDATA[<b>]]><!--i--><?u e?></r>");
		// An instruction's value is its data, d, not its target, t; the root element shows null as
		// its value at the document level.
		assertEquals("comment:c processing-instruction:d element:null ", kinds(xdoc.getChildren()));
		XElement xel = (XElement) xdoc.getChildren().elementAt(2);
		// The CDATA section becomes an ordinary text node holding the unescaped <b>, kept in its
		// place between the text a and the comment.
		assertEquals("text:a text:<b> comment:i processing-instruction:e ", kinds(xel.getChildren()));
		// The target of an instruction is kept as its name.
		assertEquals("u", ((XNode) xel.getChildren().elementAt(3)).getName());
	}

	@Test
	public void modelToDomWritesQualifiedNamesDeclarationsCommentsAndInstructions() throws Exception {
		Document doc = new ModelToDOM().convert(model("<!--c--><?t d?><x:a xmlns:x='urn:x' x:i='1' j='2'><x:b/><!--i--><?u e?></x:a>"));
		assertEquals(Node.COMMENT_NODE, doc.getFirstChild().getNodeType());
		assertEquals("t", doc.getFirstChild().getNextSibling().getNodeName());
		Element el = doc.getDocumentElement();
		assertEquals("x:a", el.getNodeName());
		// The namespace declaration comes back as an xmlns:x attribute, and qualified names are
		// rebuilt with the declared prefix x.
		assertEquals("urn:x", el.getAttribute("xmlns:x"));
		assertEquals("x:i", el.getAttributeNodeNS("urn:x", "i").getNodeName());
		// The unprefixed attribute j stays in no namespace.
		assertEquals("2", el.getAttributeNS(null, "j"));
		assertEquals("x:b", el.getFirstChild().getNodeName());
		assertEquals("i", el.getFirstChild().getNextSibling().getNodeValue());
		assertEquals("e", el.getLastChild().getNodeValue());
	}

	@Test
	public void attributePrefixComesFromTheDeclarationOfItsOwnNamespace() {
		// urn:y is declared before urn:x, so each name must take the prefix of its own URI and not
		// the first declaration: the element gets x, k gets y, and j, in no namespace, gets none.
		XElement xel = new XElement("urn:x", "a");
		xel.addNamespace(new XNamespace("y", "urn:y"));
		xel.addNamespace(new XNamespace("x", "urn:x"));
		XAttribute plain = new XAttribute(null, "j", "2");
		XAttribute other = new XAttribute("urn:y", "k", "3");
		xel.addAttribute(plain);
		xel.addAttribute(other);
		assertEquals("x:a", xel.getQName());
		assertNull(plain.getPrefix());
		assertEquals("y:k", other.getQName());
	}
}
