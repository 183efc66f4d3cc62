package com.bs.xdbms.cli;

import java.io.File;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;

/**
 * Base of the commands that act on the current collection of the shell.
 */
abstract class AbstractCommand {

	protected Collection currentCollection;

	public Collection getCurrentCollection() {
		return currentCollection;
	}

	/**
	 * Parses the named local file, relative to the working directory. Namespaces are on, because
	 * DOMToModel stores the local names and namespace URIs of the DOM.
	 */
	public Document getDocument(String fileName) throws Exception {
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/namespaces", true);
		parser.parse(new File(fileName).toURI().toString());
		return parser.getDocument();
	}
}
