package com.bs.xdbms.persistence;

import com.bs.xdbms.datamodel.XAttribute;
import com.bs.xdbms.datamodel.XComment;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XModelException;
import com.bs.xdbms.datamodel.XNamespace;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.datamodel.XProcessingInstruction;
import com.bs.xdbms.datamodel.XText;

import java.util.Hashtable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Converts from DOM to model classes.<br>
 * <br><b>CAUTION:</b>
 * This is not a full-featured implementation of this task at the moment!
 */
public class DOMToModel {

    /**
     * Table that contains the already created namespaces, keyed by prefix and URI.
     */
    private Hashtable xnamespaces = new Hashtable();

    /**
     * The base URI of the current document.
     */
    private String baseURI;

    /**
     * Creates a new DOMToModel object for conversion of DOM documents.
     * @param baseURI the document's URI
     */
    public DOMToModel(String baseURI) {
        // Every document and element this converter creates gets this same base URI, so one
        // instance should convert documents that share a URI.
        this.baseURI = baseURI;
    }

    /**
     * Converts the given document from DOM to model classes.
     * @param doc the DOM document
     * @return the converted model document
     * @exception XModelException
     */
    public XDocument convert(Document doc) throws XModelException {
        // validate input:
        if (doc == null) {
            // A null document yields null instead of an exception, so callers must check the
            // result.
            return null;
        }

        // let's begin with the converion:
        XDocument xdoc = new XDocument();
        xdoc.setBaseURI(this.baseURI);

        // process the child nodes; a document type is not carried over:
        Node child = doc.getFirstChild();
        while (child != null) {
            XNode xnode = this.convertChild(child, xdoc);
            if (xnode != null) {
                xdoc.appendChild(xnode);
            }
            child = child.getNextSibling();
        }

        return xdoc;
    }

    /**
     * Converts the given element from DOM to model classes.
     * @param el the DOM element
     * @param xdoc the model document of the element
     * @return the converted model element
     */
    private XElement convert(Element el, XDocument xdoc) throws
            XModelException {
        // create the model element:
        String nsURI = el.getNamespaceURI();
        String localName = el.getLocalName();
        String rawName = el.getNodeName();
        XElement xel = xdoc.createElement(nsURI, localName);
        xel.setBaseURI(this.baseURI);

        // add namespaces:
        XNamespace xns = this.getNamespace(nsURI, rawName);
        if (xns != null) {
            xel.addNamespace(xns);
        }

        // add attributes:
        NamedNodeMap nnm = el.getAttributes();
        // Attributes whose raw name starts with "xmlns:" are skipped; a plain "xmlns" default
        // declaration has no colon and is created as an ordinary attribute.
        for (int i = 0; i < nnm.getLength(); i++) {
            Node attr = nnm.item(i);
            String attrNsURI = attr.getNamespaceURI();
            String attrLocalName = attr.getLocalName();
            String attrRawName = attr.getNodeName();
            String attrValue = attr.getNodeValue();

            // do not create attribute namespace declarations 
            if (!attrRawName.startsWith("xmlns:")) {
                XAttribute xattr = xdoc.createAttribute(
                        attrNsURI,
                        attrLocalName,
                        attrValue);
                xel.addAttribute(xattr);

                // a prefixed attribute also declares its prefix on the element:
                xns = this.getNamespace(attrNsURI, attrRawName);
                if (xns != null && xel.getPrefix(attrNsURI) == null) {
                    xel.addNamespace(xns);
                }
            }
        }

        // process the child nodes:
        Node child = el.getFirstChild();
        XNode xnode = null;
        // Children are converted depth-first in document order; recursion depth equals the element
        // nesting depth.
        while (child != null) {
            xnode = this.convertChild(child, xdoc);

            // add the created node to its parent element:
            if (xnode != null) {
                xel.appendChild(xnode);
            }

            // get the next DOM node:
            child = child.getNextSibling();
        }

        return xel;
    }

    /**
     * Converts the given child of a document or an element from DOM to model classes.
     * @param child the DOM node
     * @param xdoc the model document of the node
     * @return the converted model node, or <code>null</code> for a kind that
     *         is not converted
     */
    private XNode convertChild(Node child, XDocument xdoc) throws
            XModelException {
        XNode xnode = null;

        // search, which node kind we can convert; a CDATA section is a text
        // node, entity, fragment and other kinds are dropped:
        short type = child.getNodeType();
        switch (type) {
        case Node.ELEMENT_NODE:
            xnode = this.convert((Element) child, xdoc);
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            xnode = this.convert((Text) child, xdoc);
            break;
        case Node.COMMENT_NODE:
            xnode = this.convert((Comment) child, xdoc);
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            xnode = this.convert((ProcessingInstruction) child, xdoc);
            break;
        default:
            break;
        }

        return xnode;
    }

    /**
     * Returns the namespace with the given parameters as model object.
     * @param uri the namespace URI
     * @param raw the raw name
     * @return the created model namespace object
     */
    private XNamespace getNamespace(String uri, String raw) {
        XNamespace xns = null;
        // An unprefixed name or an empty URI yields null, and then no namespace is added to the
        // element.
        String prefix = this.getPrefix(raw);

        // validate:
        if (prefix != null && uri.length() != 0) {
            // check, if the given namespace is already created:
            String key = prefix + " " + uri;
            if (this.xnamespaces.containsKey(key)) {
                return (XNamespace) this.xnamespaces.get(key);
            }

            // create the namespace:
            xns = new XNamespace(prefix, uri);
            this.xnamespaces.put(key, xns);
        }

        return xns;
    }

    /**
     * Returns the prefix, contained in the given raw name.
     * @param raw the raw named ob the node
     * @return the prefix or <code>null</code>, if the node does not
     *         have an prefix
     */
    private String getPrefix(String raw) {
        // The prefix ends at the first colon: "xs:element" gives "xs".
        if (raw.indexOf(":") == -1) {
            return null;
        }
        else {
            return raw.substring(0, raw.indexOf(":"));
        }
    }

    /**
     * Converts the given text node from DOM to model classes.
     * @param text the DOM text node
     * @param xdoc the model document of the text node
     * @return the converted model text node
     */
    private XText convert(Text text, XDocument xdoc) throws XModelException {
        return xdoc.createText(text.getNodeValue());
    }

    /**
     * Converts the given comment node from DOM to model classes.
     * @param comment the DOM comment node
     * @param xdoc the model document of the comment node
     * @return the converted model comment node
     */
    private XComment convert(Comment comment, XDocument xdoc) {
        return xdoc.createComment(comment.getNodeValue());
    }

    /**
     * Converts the given processing instruction from DOM to model classes.
     * @param pi the DOM processing instruction
     * @param xdoc the model document of the processing instruction
     * @return the converted model processing instruction
     */
    private XProcessingInstruction convert(ProcessingInstruction pi,
            XDocument xdoc) {
        return xdoc.createProcessingInstruction(
                pi.getTarget(),
                pi.getData());
    }

}
