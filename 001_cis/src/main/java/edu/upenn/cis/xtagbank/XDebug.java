/*
 * Gathers debug output: leveled messages go to standard error, and three files under the
 * development root receive derived trees, grammar lines and derivations. Each file has its own
 * writer, so Init must open them before any of the three print methods or CloseFiles runs.
 */
package edu.upenn.cis.xtagbank;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

public class XDebug {
	private static final String dedfile = XModel.DevRoot+"out/derived";
	private static final String gramfile = XModel.DevRoot+"out/grammar";
	private static final String dvnfile = XModel.DevRoot+"out/derivation";
	
	/**
	 * The limit and the default level are both zero, so default messages and every message at
	 * level zero or above are printed.
	 */
	private static int XD_LIMIT = 0;
	private static int XD_GENERAL = 0;

	private static PrintWriter dedpw;
	private static PrintWriter grampw;
	private static PrintWriter dvnpw;
		
	public static void println(String s) {	
		println(s, XDebug.XD_GENERAL);
	}
 		
	public static void println(String s, int level) {
		if (level >= XDebug.XD_LIMIT) {
			System.err.println("XDebug " + level + " : " + s);
		}
	}
				
	/**
	 * Must run before the file writers and CloseFiles. If one file cannot be opened, it throws,
	 * since every writer is needed.
	 */
	public static void Init() {
		try {
			// Each FileOutputStream truncates an existing file of the same name.
			dedpw = new PrintWriter(new FileOutputStream(dedfile));
			grampw = new PrintWriter(new FileOutputStream(gramfile));
			dvnpw = new PrintWriter(new FileOutputStream(dvnfile));		
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A PrintWriter raises no exception when it is used after close, so lines printed after this
	 * call are silently lost.
	 */
	public static void CloseFiles() {
		dedpw.close();
		grampw.close();
		dvnpw.close();
	}

	/**
	 * These writers are not auto-flushing, so lines reach the files only on buffer overflow or at
	 * CloseFiles.
	 */
	public static void gramPrintln(String s) {
		grampw.println(s);
	}
	
	public static void dedPrintln(String s) {
		dedpw.println(s);
	}

	public static void dvnPrintln(String s) {
		dvnpw.println(s);
	}
}
