package com.bs.xdbms.persistence;

import com.bs.xdbms.datamodel.XAttribute;
import com.bs.xdbms.datamodel.XComment;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XNamespace;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.datamodel.XProcessingInstruction;
import com.bs.xdbms.datamodel.XText;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Converts from Model to DOM classes.<br>
 * <br><b>CAUTION:</b>
 * This is not a full-featured implementation of this task at the moment!
 */
public class ModelToDOM {

    /**
     * Constructs a new ModelToDOM object.
     */
    public ModelToDOM() {
        super();
    }

    /**
     * Converts the given document from model to DOM classes.
     * @param xdoc the model document
     * @return the converted DOM document
     * @exception DOMException if the DOM document cannot be built
     */
    public Document convert(XDocument xdoc) throws DOMException {
        // This uses the Xerces document implementation with no document type.
        Document doc = new DocumentImpl(null);

        Vector children = xdoc.getChildren();
        XNode xchild = null;

        Element el = null;

        // process the child nodes:
        for (int i = 0; i < children.size(); i++) {
            xchild = (XNode) children.elementAt(i);
            String nodeKind = xchild.getNodeKind();

            // A DOM Document accepts only one element child; a second element at document level
            // makes appendChild throw DOMException.
            if (nodeKind.equals("element")) {
                el = this.convert((XElement) xchild, doc);
                doc.appendChild(el);
            }
            else if (nodeKind.equals("comment")) {
                doc.appendChild(this.convert((XComment) xchild, doc));
            }
            else if (nodeKind.equals("processing-instruction")) {
                doc.appendChild(this.convert((XProcessingInstruction) xchild, doc));
            }
        }

        return doc;
    }

    /**
     * Converts the given element from model to DOM classes.
     * @param xel the model element
     * @param doc the DOM document of the element
     * @return the converted DOM element
     */
    private Element convert(XElement xel, Document doc) {
        // create element:
        Element el = doc.createElementNS(
                xel.getNamespaceURI(),
                xel.getQName());

        // add its attributes:
        Vector attributes = xel.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            XAttribute xattr = (XAttribute) attributes.elementAt(i);
            el.setAttributeNS(
                    xattr.getNamespaceURI(),
                    xattr.getQName(),
                    xattr.getStringValue());
        }

        // declare the prefixes of its namespaces:
        Vector namespaces = xel.getNamespaces();
        for (int i = 0; i < namespaces.size(); i++) {
            XNamespace xns = (XNamespace) namespaces.elementAt(i);
            el.setAttributeNS(
                    "http://www.w3.org/2000/xmlns/",
                    "xmlns:" + xns.getPrefix(),
                    xns.getURI());
        }

        // add sub nodes:
        Vector children = xel.getChildren();
        for (int i = 0; i < children.size(); i++) {
            XNode xchild = (XNode) children.elementAt(i);
            Node child = null; // the converted child
            String nodeKind = xchild.getNodeKind();

            if (nodeKind.equals("element")) {
                child = this.convert((XElement) xchild, doc);
                el.appendChild(child);
            }
            else if (nodeKind.equals("text")) {
                child = this.convert((XText) xchild, doc);
                el.appendChild(child);
            }
            else if (nodeKind.equals("comment")) {
                child = this.convert((XComment) xchild, doc);
                el.appendChild(child);
            }
            else if (nodeKind.equals("processing-instruction")) {
                child = this.convert((XProcessingInstruction) xchild, doc);
                el.appendChild(child);
            }
        }

        return el;
    }

    /**
     * Converts the given text node from model to DOM classes.
     * @param xtext the model text node
     * @param doc the DOM document of the text node
     * @return the converted DOM text node
     */
    private Text convert(XText xtext, Document doc) {
        return doc.createTextNode(xtext.getStringValue());
    }

    /**
     * Converts the given comment from model to DOM classes.
     * @param xcomm the model comment
     * @param doc the DOM document of the comment
     * @return the converted DOM comment
     */
    private Comment convert(XComment xcomm, Document doc) {
        return doc.createComment(xcomm.getStringValue());
    }

    /**
     * Converts the given processing instruction from model to DOM classes.
     * @param xpi the model processing instruction
     * @param doc the DOM document of the processing instruction
     * @return the converted DOM processing instruction
     */
    private ProcessingInstruction convert(XProcessingInstruction xpi,
            Document doc) {
        return doc.createProcessingInstruction(
                xpi.getName(),
                xpi.getStringValue());
    }

}
