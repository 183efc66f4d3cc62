/*
 * Writes a stored XML resource from the current collection to a file of the same name in the
 * working directory. The resource's DOM is fetched and serialized as indented UTF-8 through the
 * Xerces XMLSerializer. Failures print a stack trace and are not rethrown.
 */
package com.bs.xdbms.cli;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

class Export extends AbstractCommand {

	private String xml;

	public Export(Collection collection, String arg) {
		currentCollection = collection;
		this.xml = arg;
	}

	public void execute() throws Exception {
		System.out.println("Retrieving " + xml + " from the collection.");

		Collection collection = null;
		PrintWriter writer = null;

		try {
			collection = getCurrentCollection();

			XMLResource resource = (XMLResource) collection.getResource(xml);

			Document doc = (Document) resource.getContentAsDOM();

			// The resource name is also the output file path, and FileOutputStream replaces any
			// existing file of that name.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xml), "UTF8"), true);

			// The third argument turns on indenting of the output.
			OutputFormat format = new OutputFormat(doc, "UTF-8", true);

			XMLSerializer ser = new XMLSerializer(writer, format);

			ser.asDOMSerializer();

			ser.serialize(doc);

		} catch (XMLDBException e) {
			e.printStackTrace();
			System.err.println("XML:DB Exception occured " + e.errorCode);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the serialized document to the file, also after a failure.
			if (writer != null) {
				writer.close();
			}
		}
	}
}
