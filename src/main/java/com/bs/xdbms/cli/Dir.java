/*
 * Lists the process working directory in the style of a DOS dir listing: subdirectories in
 * brackets, files plain, then a count of each.
 */
package com.bs.xdbms.cli;

import java.io.File;

class Dir {

	public void execute() throws Exception {

		String cwd = System.getProperty("user.dir");
		System.out.println(" Directory of " + cwd + "\n");

		File currentDir = new File(cwd);
		File[] files = currentDir.listFiles();
		File file = null;
		int fileCount = 0;
		int dirCount = 0;

		// Entries print in the order listFiles returns them, and anything that is not a directory
		// counts as a file.
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			if (file.isDirectory()) {
				System.out.println("[" + file.getName() + "]");
				dirCount++;
			} else {
				System.out.println(file.getName());
				fileCount++;
			}
		}
		System.out.println("\t" + fileCount + " File(s)");
		System.out.println("\t" + dirCount + " Dir(s)");
	}
}
