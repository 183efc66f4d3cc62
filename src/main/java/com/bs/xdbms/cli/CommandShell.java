package com.bs.xdbms.cli;

import java.io.IOException;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * Interactive shell over the XML:DB API. Every document command acts on currentCollection, which
 * starts at the root and is changed only by "use" and "create".
 */
public class CommandShell {
	private final String VERSION = "0.1";
	private final String PROMPT = "myxdb>";

	private Collection currentCollection;

	/**
	 * Display text only. The aliases in parentheses are matched separately in processCommand, so
	 * both must be kept in step.
	 */
	private String[] help = { 
		"help             (?)  Display this help.",
		"dir                   Displays the files in the current directory.",
		"add doc_name     (a)  Add an XML document to the current collection.",
		"list             (l)  List XML documents in the current collection.",
		"update doc_name  (u)  Update an XML document in the collection.",
		"extract doc_name (e)  Retrieve an XML document to the current directory.",
		"delete doc_name  (d)  Remove an XML document from the collection.",
		"show [all]            Show current collection or entire collection names.",
		"lc                    List child collection names.",
		"use col_name          Change current collection to col_name.",
		"create col_name  (c)  Create a child collection.",
		"dc col_name           Delete the collection and its children from the database.",
		"quit             (q)  Quit myxdb." 
	};

	public static void main(String[] args) {
		CommandShell shell = new CommandShell();
		shell.run();
	}

	public CommandShell() {
		super();
	}

	/**
	 * Used to process commands entered.
	 * 
	 */
	public void run() {
		// The loop only ends through quit(), which calls System.exit, also at the end of input. An
		// exception from a command is printed and the shell keeps prompting.
		greeting();

		try {
			// A failure here is reported but does not stop the shell.
			currentCollection = getRootCollection();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("FATAL ERROR: Failed retrieving the root collection.");
		}

		print(PROMPT);

		while (true) {
			try {
				String commandLine = getLine();
				processCommandLine(commandLine);
				print(PROMPT);

			} catch (IOException e) {
				// Only getLine throws IOException, when reading standard input fails.
				System.out.println("ERROR: Invalid command.");
				println("Type 'help' or ? for help.\n");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @return current working collection
	 */
	private Collection getCurrentCollection() {
		return currentCollection;
	}

	/**
	 * 
	 * @param coll - collection to set as working collection
	 */
	private void setCurrentCollection(Collection coll) {
		currentCollection = coll;
	}

	/**
	 * The driver is loaded by name, so it only has to be present at runtime.
	 */
	@SuppressWarnings("unchecked")
	private Collection getRootCollection() throws Exception {
		String driver = "com.bs.xdbms.xmldb.base.Database";
		@SuppressWarnings("rawtypes")
		Class c = Class.forName(driver);
		Database database = (Database) c.newInstance();
		// Registration must come before getCollection, because DatabaseManager resolves the
		// "xmldb:myxdb" URI through the registered databases.
		DatabaseManager.registerDatabase(database);

		return DatabaseManager.getCollection("xmldb:myxdb://localhost/root", "root", "");
	}

	/**
	 * Filters the command line and shifts the command to the processCommand().
	 * 
	 * @param line
	 * @throws Exception
	 */
	private void processCommandLine(String line) throws Exception {

		// Trimming lets a blank or all-space line be ignored instead of dispatched as an empty
		// command.
		String commandLine = line.trim();
		if (commandLine.length() == 0) {
			return;
		}
		// Split at the first space only. For example, "add my doc.xml" gives command "add" and
		// arguments "my doc.xml". Extra spaces after the command stay in arguments, so "use  a"
		// gives " a". Arguments is null when there is no space.
		int index = commandLine.indexOf(" ");
		String arguments = null;
		String command;

		if (index == -1) {
			command = commandLine;
		} else {
			command = commandLine.substring(0, index);
			arguments = commandLine.substring(index + 1, commandLine.length());
		}

		processCommand(command, arguments);
	}

	/**
	 * Called once per command typed by the user.
	 * 
	 * @param command
	 * @param arguments
	 * @throws Exception
	 */
	private void processCommand(String command, String arguments) throws Exception {

		// Command names match case-insensitively. "del" is accepted as an alias although help does
		// not list it.
		if (command.equalsIgnoreCase("?") || command.equalsIgnoreCase("help")) {
			help();
		} else if (command.equalsIgnoreCase("a") || command.equalsIgnoreCase("add")) {
			add(arguments);
		} else if (command.equalsIgnoreCase("l") || command.equalsIgnoreCase("list")) {
			list();
		} else if (command.equalsIgnoreCase("u") || command.equalsIgnoreCase("update")) {
			update(arguments);
		} else if (command.equalsIgnoreCase("e") || command.equalsIgnoreCase("extract")) {
			get(arguments);
		} else if (command.equalsIgnoreCase("d") || command.equalsIgnoreCase("del") || command.equalsIgnoreCase("delete")) {
			delete(arguments);
		} else if (command.equalsIgnoreCase("dir")) {
			dir();
		} else if (command.equalsIgnoreCase("show")) {
			showCollectionNames(arguments);
		} else if (command.equalsIgnoreCase("lc")) {
			listChildCollectionNames();
		} else if (command.equalsIgnoreCase("use")) {
			useCollection(arguments);
		} else if (command.equalsIgnoreCase("c") || command.equalsIgnoreCase("create")) {
			createCollection(arguments);
		} else if (command.equalsIgnoreCase("dc")) {
			deleteCollection(arguments);
		} else if (command.equalsIgnoreCase("q") || command.equalsIgnoreCase("quit")) {
			quit();
		} else {
			invalidCommand(command);
		}
	}

	/**
	 * Retrieves the user entered line.
	 * 
	 * @return
	 * @throws IOException
	 */
	private String getLine() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int c;

		// Reads byte by byte up to LF (10), CR (13) or the end of input (-1), casting each byte to
		// char, so multi-byte characters are not decoded. With CRLF input the LF yields an empty
		// next line, which processCommandLine ignores. The end of input with nothing read quits.
		while ((c = System.in.read()) != 10 && c != 13 && c != -1) {
			buffer.append((char) c);
		}
		if (c == -1 && buffer.length() == 0) {
			quit();
		}

		return buffer.toString();
	}

	private void println(String s) {
		System.out.println(s);
	}

	private void print(String s) {
		System.out.print(s);
	}

	private void greeting() {
		println("\nMyXDB Command Interpreter version " + VERSION);
		println("Type 'help' or ? for help.\n");
	}

	private void invalidCommand(String cmd) {
		println("ERROR: Invalid command '" + cmd + "'");
		println("Type 'help' or ? for help.\n");
	}

	private void help() {
		println("myxdb commands:");
		for (int i = 0; i < help.length; i++) {
			println(help[i]);
		}

		print("\n");
	}

	// MyXDB Commands

	private void add(String arg) throws Exception {
		Import add = new Import(getCurrentCollection(), arg);
		add.execute();
	}

	private void list() throws Exception {
		ListResources list = new ListResources(getCurrentCollection());
		list.execute();
	}

	private void update(String arg) throws Exception {
		Update update = new Update(getCurrentCollection(), arg);
		update.execute();
	}

	private void get(String arg) throws Exception {
		Export get = new Export(getCurrentCollection(), arg);
		get.execute();
	}

	private void delete(String arg) throws Exception {
		Delete del = new Delete(getCurrentCollection(), arg);
		del.execute();
	}

	private void dir() throws Exception {
		Dir dir = new Dir();
		dir.execute();
	}

	private void showCollectionNames(String arguments) throws Exception {
		if (arguments == null) {
			Collection coll = getCurrentCollection();
			String fullName = coll.getProperty("XDB_COLLECTION_ABSOLUTE_PATH");
			println("Current collection is: " + fullName);
		} else if (arguments.equals("all")) {
			Collection root = getCurrentCollection();
			while (root.getParentCollection() != null) {
				root = root.getParentCollection();
			}
			showAllCollectionNames(root);
		} else {
			invalidCommand("show " + arguments);
		}
	}

	/**
	 * Prints the absolute path of the collection, then those of its children, depth first.
	 */
	private void showAllCollectionNames(Collection coll) throws Exception {
		println("Collection: " + coll.getProperty("XDB_COLLECTION_ABSOLUTE_PATH"));
		String[] children = coll.listChildCollections();
		for (int i = 0; i < children.length; i++) {
			showAllCollectionNames(coll.getChildCollection(children[i]));
		}
	}

	private void listChildCollectionNames() throws Exception {
		String[] children = getCurrentCollection().listChildCollections();
		for (int i = 0; i < children.length; i++) {
			println("Child collection: " + children[i] + ".");
		}
	}

	private void useCollection(String arguments) throws Exception {
		Collection collection;
		// ".." at the root finds no parent and returns silently without printing the path.
		if (arguments.equals("..")) {
			collection = getCurrentCollection().getParentCollection();
			if (collection == null) {
				return;
			}
			setCurrentCollection(collection);
		} else if (arguments.equals(".")) {
			;
		} else {
			// The name is resolved only among direct children of the current collection.
			collection = getCurrentCollection().getChildCollection(arguments);
			if (collection == null) {
				println("The child collection \"" + arguments + "\" does not exist.");
				return;
			}
			setCurrentCollection(collection);
		}
		showCollectionNames(null);
	}

	/**
	 * The new child immediately becomes the current collection.
	 */
	private void createCollection(String arguments) throws Exception {
		CollectionManagementService service = (CollectionManagementService) getCurrentCollection().getService("CollectionManagementService",
				"1.0");
		Collection child = service.createCollection(arguments);
		setCurrentCollection(child);
		showCollectionNames(null);
	}

	private void deleteCollection(String arguments) throws Exception {
		Collection child = getCurrentCollection().getChildCollection(arguments);
		if (child == null) {
			println("The child collection \"" + arguments + "\" does not exist.");
			return;
		}
		// The removal goes by name through the parent's service, and the child handle is closed
		// after it, because closing it closes its children, which the removal must still list.
		// The current collection stays the parent.
		CollectionManagementService service = (CollectionManagementService) getCurrentCollection().getService("CollectionManagementService",
				"1.0");
		service.removeCollection(arguments);
		child.close();
		println("The collection \"" + arguments + "\" has been deleted.");
	}

	private void quit() {
		System.exit(0);
	}
}
