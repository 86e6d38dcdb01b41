/*
 * Writes each message as one line, "LEVEL Class.method: text", to the game's file and drops
 * messages below the configured level; the four public methods differ only in the level they pass
 * to write.
 */
package edu.upenn.cis.tac.aa.agents.common;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

/**
 * One log file per game, game&lt;gameID&gt;.log in Constants.logDataDir. Messages below the level
 * named by the log.level system property (INFO by default, e.g. -Dlog.level=WARNING) are dropped.
 */
public class Log {
	Level level;
	PrintWriter out;

	public Log(int gameID) {
		level = Level.parse(System.getProperty("log.level", "INFO"));
		String path = Constants.logDataDir + "game" + gameID + ".log";
		try {
			out = new PrintWriter(new FileWriter(path));
		} catch (IOException e) {
			System.out.println("Failed to open log file " + path + ": " + e.getMessage());
		}
	}

	public void severe(String className, String method, String msg) {
		write(Level.SEVERE, className, method, msg);
	}

	public void warning(String className, String method, String msg) {
		write(Level.WARNING, className, method, msg);
	}

	public void info(String className, String method, String msg) {
		write(Level.INFO, className, method, msg);
	}

	public void config(String className, String method, String msg) {
		write(Level.CONFIG, className, method, msg);
	}

	protected void write(Level lv, String className, String method, String msg) {
		// Level values rise with severity (CONFIG 700, INFO 800, WARNING 900, SEVERE 1000), so the
		// default INFO drops config messages. A file that failed to open leaves out null and
		// silences every message.
		if (out == null || lv.intValue() < level.intValue())
			return;
		out.println(lv + " " + className + "." + method + ": " + msg);
		out.flush();
	}
}
