/*
 * Drives the command shell end to end: each test writes XML files into a temporary folder, runs a
 * fresh shell process on a script of commands, and checks its output, the files it writes back, or
 * the row counts of the store tables. Collection names come from collection(), which records them
 * in a static list so one shell run after the class can delete them. Many tests split their work
 * over two or more shell runs, so what is read back must have come from the database rather than
 * from the state of one process. outline() turns a file into a whitespace-free,
 * namespace-qualified fingerprint, so that an extracted document can be compared with the file
 * that was added.
 */
package com.bs.xdbms.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Runs the shell as a user does: a child JVM with the commands on its standard input, against the
 * MariaDB server that mariadb.sh starts. Each test works in collections of its own under the root,
 * which are deleted at the end.
 */
public class CommandShellTest {

	/**
	 * Every table whose row count rows() reports; comparing a report taken before a command with
	 * one taken after shows whether the command left rows in any of them.
	 */
	private static final String[] TABLES = { "XDB_COLLECTION", "X_DOCUMENT", "X_ELEMENT", "X_ATTRIBUTE",
			"X_NAMESPACE", "X_TEXT", "X_COMMENT", "X_PI", "PC_SEQUENCE", "ATTR_SEQUENCE", "NS_SEQUENCE" };

	/**
	 * Uses each node kind the store keeps: a comment and an instruction before the root, prefixed
	 * and unprefixed attributes, a nested namespace declaration, xml:lang, mixed content, a CDATA
	 * section and a default namespace on a descendant.
	 */
	private static final String FULL = "<?xml version=\"1.0\"?>\n<!-- before -->\n<?style href=\"s.css\"?>\n"
			+ "<x:book xmlns:x=\"urn:x\" x:id=\"7\" lang=\"en\">\n"
			+ "  <x:title>Hello <b>bold</b> world</x:title>\n"
			+ "  <item kind=\"k\" xmlns:m=\"urn:m\" m:note=\"n\" xml:lang=\"de\">text<!-- inner --><?pi some data?><![CDATA[<raw & cdata>]]>tail</item>\n"
			+ "  <list xmlns=\"urn:d\"><entry>one</entry></list>\n</x:book>\n";

	private static Vector created = new Vector();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built from the nanosecond clock so that names differ from the leftovers of earlier runs;
	 * recording the name here is what gets the collection deleted after the class.
	 */
	private String collection() {
		String name = "t" + System.nanoTime();
		created.addElement(name);
		return name;
	}

	/**
	 * The folder is also the working directory given to the shell, so the relative file names in
	 * the commands resolve here.
	 */
	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Commands go in through a file, so the child sees end of input after the last line; standard
	 * error is merged into the output, so exceptions show up in the text that the tests search.
	 */
	private static String shell(File dir, String commands) throws Exception {
		File in = File.createTempFile("commands", ".txt");
		File out = File.createTempFile("output", ".txt");
		Files.write(in.toPath(), commands.getBytes(StandardCharsets.UTF_8));
		// The same runtime and class path as the test JVM, so the child runs the classes under
		// test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.bs.xdbms.cli.CommandShell");
		builder.directory(dir).redirectErrorStream(true).redirectInput(in).redirectOutput(out);
		Process process = builder.start();
		// A shell that never quits would hang the build, so after 60 seconds it is killed and the
		// output it produced so far is reported.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("The shell did not quit: " + new String(Files.readAllBytes(out.toPath())));
		}
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// The output is the failure message, so a non-zero exit shows what the shell printed; the
		// temporary files are only deleted when this passes.
		assertEquals(output, 0, process.exitValue());
		in.delete();
		out.delete();
		return output;
	}

	private static int count(String text, String part) {
		int n = 0;
		// The search restarts one character after each hit, so overlapping matches count:
		// count("aaa", "aa") is 2.
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private static String rows() throws Exception {
		// Its own JDBC connection, outside the shell, so the counts show only what has been
		// committed.
		Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/MYXDB_2003", "root", "");
		Statement stmt = connection.createStatement();
		String rows = "";
		for (int i = 0; i < TABLES.length; i++) {
			ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + TABLES[i]);
			rs.next();
			// Gives a string such as "XDB_COLLECTION=5 X_DOCUMENT=2 ..." in TABLES order, so two
			// snapshots compare with equals.
			rows += TABLES[i] + "=" + rs.getLong(1) + " ";
		}
		connection.close();
		return rows;
	}

	/**
	 * Elements with namespace URI and attributes, non-blank text, comments and processing
	 * instructions, in document order. Namespace declarations are left out: they only bind prefixes.
	 */
	private static String outline(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the DOM would give no namespace URI or local name, and the
		// check could not tell two namespaces apart.
		factory.setNamespaceAware(true);
		StringBuffer buffer = new StringBuffer();
		outline(factory.newDocumentBuilder().parse(file), buffer);
		return buffer.toString();
	}

	/**
	 * Preorder: the node's own mark first, then its children, so the string follows document
	 * order; the Document node and nodes of other kinds add nothing but are still walked through.
	 */
	private static void outline(Node node, StringBuffer buffer) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			buffer.append("<{" + node.getNamespaceURI() + "}" + node.getLocalName());
			NamedNodeMap attributes = ((Element) node).getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attr = attributes.item(i);
				// Declarations are in the xmlns namespace; leaving them out means that only the
				// namespace each name resolves to is compared, not where its prefix is declared.
				if (!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())) {
					buffer.append(" {" + attr.getNamespaceURI() + "}" + attr.getLocalName() + "=" + attr.getNodeValue());
				}
			}
			buffer.append(">");
		} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			// All whitespace is removed, so the indentation added on extract doesn't count, and
			// CDATA reads like plain text: "<![CDATA[<raw & cdata>]]>" gives "<raw&cdata>".
			buffer.append(node.getNodeValue().replaceAll("\\s", ""));
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			buffer.append("<!--" + node.getNodeValue() + "-->");
		} else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			// Target and data are joined by one space, so <?pi some data?> reads back as "<?pi
			// some data?>".
			buffer.append("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			outline(child, buffer);
		}
	}

	/**
	 * Runs in the working directory of the test JVM; since dc deletes a collection with its
	 * children and documents, one dc for each recorded name clears everything the tests made.
	 */
	@AfterClass
	public static void deleteCollections() throws Exception {
		String commands = "";
		for (int i = 0; i < created.size(); i++) {
			commands += "dc " + created.elementAt(i) + "\n";
		}
		shell(new File("."), commands);
	}

	@Test
	public void helpListsTheCommandsForEveryLineTypedUpToTheEndOfInput() throws Exception {
		// The last "?" has no newline after it but still counts as a second help, so the listing
		// appears twice.
		String output = shell(folder.getRoot(), "help\n?");
		assertEquals(output, 2, count(output, "myxdb commands:"));
		assertEquals(output, 2, count(output, "dc col_name"));
	}

	@Test
	public void unknownCommandIsReportedAndQuitEndsTheShell() throws Exception {
		// The help after q must not run: the listing being absent shows that the shell stopped at
		// q.
		String output = shell(folder.getRoot(), "bogus\n\nq\nhelp\n");
		assertTrue(output, output.contains("ERROR: Invalid command 'bogus'"));
		assertFalse(output, output.contains("myxdb commands:"));
	}

	@Test
	public void dirListsTheWorkingDirectory() throws Exception {
		write("a.xml", "<a/>");
		folder.newFolder("sub");
		String output = shell(folder.getRoot(), "dir\n");
		assertTrue(output, output.contains(" Directory of " + folder.getRoot().getPath()));
		assertTrue(output, output.contains("[sub]\n") && output.contains("a.xml\n"));
		// Exactly one file and one folder were made in the folder.
		assertTrue(output, output.contains("\t1 File(s)\n\t1 Dir(s)"));
	}

	@Test
	public void listShowsOnlyTheCurrentCollectionsDocuments() throws Exception {
		String name = collection();
		write("a.xml", "<a/>");
		write("b.xml", "<b/>");
		// create makes the new collection current, a is short for add, and l is short for list:
		// a.xml goes into inner, a.xml and b.xml into the outer collection.
		String output = shell(folder.getRoot(), "create " + name + "\nadd a.xml\na b.xml\nc inner\nadd a.xml\nl\nuse ..\nlist\n");
		// The last line naming the outer collection is printed by "use ..", so the inner listing
		// lies between the last "/inner" line and that line, and the outer listing follows it.
		int outer = output.lastIndexOf("Current collection is: /root/" + name + "\n");
		String inner = output.substring(output.lastIndexOf("/inner\n"), outer);
		assertTrue(output, inner.contains("XML document: a.xml"));
		assertEquals(output, 1, count(inner, "XML document:"));
		assertTrue(output, output.indexOf("XML document: b.xml", outer) > 0);
		// Two documents outside and one inside show that list doesn't descend into child
		// collections.
		assertEquals(output, 2, count(output.substring(outer), "XML document:"));
	}

	@Test
	public void extractWritesTheStoredDocumentIndentedInUtf8() throws Exception {
		String name = collection();
		File file = write("cafe.xml", "<menu><dish price=\"3\">caf\u00e9</dish></menu>");
		shell(folder.getRoot(), "create " + name + "\nadd cafe.xml\n");
		// The local copy is removed and a new process extracts it, so what gets written can only
		// have come from the database.
		file.delete();
		shell(folder.getRoot(), "use " + name + "\nextract cafe.xml\n");
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(content, content.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		// dish is one level below the root, so it is indented by four spaces, and the é must
		// survive the round trip in UTF-8.
		assertTrue(content, content.contains("\n    <dish price=\"3\">caf\u00e9</dish>\n"));
	}

	@Test
	public void extractOfAMissingDocumentFailsAndTheShellGoesOn() throws Exception {
		// e is short for extract; the failure is printed, the help after it still runs, and no
		// file is left behind.
		String output = shell(folder.getRoot(), "e missing.xml\nhelp\n");
		assertTrue(output, output.contains("Retrieving missing.xml") && output.contains("Exception"));
		assertTrue(output, output.contains("myxdb commands:"));
		assertFalse(new File(folder.getRoot(), "missing.xml").exists());
	}

	@Test
	public void updateReplacesTheStoredDocumentOnlyWithReadableContent() throws Exception {
		String name = collection();
		File file = write("u.xml", "<old>first</old>");
		shell(folder.getRoot(), "create " + name + "\nadd u.xml\n");
		// An unclosed element: this update must fail and leave the stored version, so list shows
		// u.xml once, neither gone nor doubled.
		write("u.xml", "<new>second");
		String output = shell(folder.getRoot(), "use " + name + "\nupdate u.xml\nl\n");
		assertEquals(output, 1, count(output, "XML document: u.xml"));
		write("u.xml", "<new>second</new>");
		shell(folder.getRoot(), "use " + name + "\nupdate u.xml\n");
		file.delete();
		output = shell(folder.getRoot(), "use " + name + "\nl\ne u.xml\n");
		assertEquals(output, 1, count(output, "XML document: u.xml"));
		// outline marks names with no namespace as {null}; "<{null}new>second" minus that mark is
		// "<new>second", so the valid update replaced the first version.
		assertEquals("<new>second", outline(file).replaceAll("\\{null\\}", ""));
	}

	@Test
	public void deleteRemovesTheDocument() throws Exception {
		String name = collection();
		write("a.xml", "<a/>");
		write("b.xml", "<b/>");
		// d is short for delete.
		shell(folder.getRoot(), "create " + name + "\nadd a.xml\nadd b.xml\nd a.xml\n");
		String output = shell(folder.getRoot(), "use " + name + "\nlist\n");
		assertFalse(output, output.contains("XML document: a.xml"));
		assertTrue(output, output.contains("XML document: b.xml"));
	}

	@Test
	public void showPrintsTheCurrentPathAndShowAllEveryPath() throws Exception {
		String name = collection();
		String output = shell(folder.getRoot(), "show\ncreate " + name + "\ncreate inner\nuse ..\nshow\nshow all\n");
		assertTrue(output, output.contains("myxdb>Current collection is: /root\n"));
		assertTrue(output, output.contains("myxdb>Current collection is: /root/" + name + "/inner\n"));
		// "use .." prints the current path, and show then prints the same line again, which gives
		// two identical lines in a row.
		assertTrue(output, output.contains("myxdb>Current collection is: /root/" + name + "\nmyxdb>Current collection is: /root/" + name + "\n"));
		String all = output.substring(output.indexOf("myxdb>Collection: /root\n"));
		// show all lists each collection starting at /root, with a parent directly before its
		// child.
		assertTrue(output, all.contains("Collection: /root/" + name + "\nCollection: /root/" + name + "/inner\n"));
	}

	@Test
	public void lcListsTheChildCollections() throws Exception {
		String name = collection();
		String output = shell(folder.getRoot(), "create " + name + "\ncreate one\nuse ..\ncreate two\nuse ..\nlc\n");
		String listed = output.substring(output.lastIndexOf("Current collection is: /root/" + name + "\n"));
		assertTrue(output, listed.contains("Child collection: one.") && listed.contains("Child collection: two."));
		assertEquals(output, 2, count(listed, "Child collection:"));
	}

	@Test
	public void useMovesAmongCollections() throws Exception {
		String name = collection();
		shell(folder.getRoot(), "create " + name + "\ncreate inner\n");
		// "use ." stays put, "use nowhere" reports the error and stays, and "use .." at /root
		// prints only a prompt, which is why two prompts come before the last line.
		String output = shell(folder.getRoot(), "use " + name + "\nuse inner\nuse .\nuse ..\nuse nowhere\nuse ..\nuse ..\nshow\n");
		String expected = "myxdb>Current collection is: /root/" + name + "\n"
				+ "myxdb>Current collection is: /root/" + name + "/inner\n"
				+ "myxdb>Current collection is: /root/" + name + "/inner\n"
				+ "myxdb>Current collection is: /root/" + name + "\n"
				+ "myxdb>The child collection \"nowhere\" does not exist.\n"
				+ "myxdb>Current collection is: /root\n"
				+ "myxdb>myxdb>Current collection is: /root\n";
		assertTrue(output, output.contains(expected));
	}

	@Test
	public void dcDeletesTheCollectionWithItsChildrenAndDocuments() throws Exception {
		String name = collection();
		write("a.xml", FULL);
		String before = rows();
		// The collection holds FULL both in itself and in inner; the two "use .." lines bring the
		// shell back to /root for dc.
		String output = shell(folder.getRoot(), "create " + name + "\nadd a.xml\ncreate inner\nadd a.xml\nuse ..\nuse ..\n"
				+ "dc nowhere\ndc " + name + "\nlc\nuse " + name + "\n");
		assertTrue(output, output.contains("The child collection \"nowhere\" does not exist."));
		assertTrue(output, output.contains("The collection \"" + name + "\" has been deleted."));
		assertFalse(output, output.contains("Child collection: " + name + "."));
		assertTrue(output, output.contains("The child collection \"" + name + "\" does not exist."));
		// The counts match the snapshot, so dc removed the rows of both collections and of both
		// copies of FULL.
		assertEquals(before, rows());
		// A fresh process still finds no such collection, so the deletion was committed and not
		// only dropped from the shell's tree.
		output = shell(folder.getRoot(), "use " + name + "\n");
		assertTrue(output, output.contains("The child collection \"" + name + "\" does not exist."));
	}

	@Test
	public void storedDocumentsAndCollectionsSurviveARestart() throws Exception {
		String name = collection();
		File file = write("kept.xml", "<kept><v>1</v></kept>");
		shell(folder.getRoot(), "create " + name + "\ncreate inner\nadd kept.xml\n");
		file.delete();
		// A new process must find the child collection and the document, and extract the document,
		// with no state carried over from the run that stored them.
		String output = shell(folder.getRoot(), "use " + name + "\nlc\nuse inner\nlist\nextract kept.xml\n");
		assertTrue(output, output.contains("Child collection: inner."));
		assertTrue(output, output.contains("XML document: kept.xml"));
		assertEquals("<{null}kept><{null}v>1", outline(file));
	}

	@Test
	public void storedDocumentComesBackWhole() throws Exception {
		String name = collection();
		File file = write("full.xml", FULL);
		// Taken before the file is deleted, because extract then writes a new file under the same
		// name.
		String original = outline(file);
		shell(folder.getRoot(), "create " + name + "\nadd full.xml\n");
		file.delete();
		shell(folder.getRoot(), "use " + name + "\nextract full.xml\n");
		assertEquals(original, outline(file));
	}

	@Test
	public void deleteLeavesNoRowOfTheDocument() throws Exception {
		String name = collection();
		File other = write("other.xml", "<other a=\"1\"><o>kept</o></other>");
		write("full.xml", FULL);
		shell(folder.getRoot(), "create " + name + "\nadd other.xml\n");
		// The snapshot is taken after other.xml is stored, so the final comparison concerns only
		// the rows of full.xml.
		String before = rows();
		shell(folder.getRoot(), "use " + name + "\nadd full.xml\n");
		// Adding FULL must change at least one count; otherwise the equality at the end would
		// prove nothing.
		assertFalse(before.equals(rows()));
		other.delete();
		shell(folder.getRoot(), "use " + name + "\ndelete full.xml\nextract other.xml\n");
		assertEquals(before, rows());
		// Deleting full.xml leaves the other document whole, attribute included.
		assertEquals("<{null}other {null}a=1><{null}o>kept", outline(other));
	}
}
