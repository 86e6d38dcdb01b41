package edu.upenn.cis.tac.aa.agents.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Parsing, probability and file helpers shared by the modules.
 */
public class CommonFunctions {

	/**
	 * 0 when the string is missing or not a number; the failure is logged under where.
	 */
	public static double getDoubleFromStr(String str, String where, Log log) {
		try {
			return Double.valueOf(str);
		} catch (Exception e) {
			log.severe("CommonFunctions", "getDoubleFromStr", where + ": cannot parse '" + str + "'");
			return 0;
		}
	}

	public static int getIntFromStr(String str, String where, Log log) {
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
			log.severe("CommonFunctions", "getIntFromStr", where + ": cannot parse '" + str + "'");
			return 0;
		}
	}

	/**
	 * Raises probability p by the factor x in odds: p*x/(p*x + 1 - p). For example, p 0.2 and x
	 * 1.5 give 0.2727.
	 */
	public static double etaFunction(double p, double x) {
		return p * x / (p * x + 1 - p);
	}

	/**
	 * The p with etaFunction(p, x) = y: y/(y + x*(1 - y)).
	 */
	public static double inverseEtaFunction(double x, double y) {
		return y / (y + x * (1 - y));
	}

	/**
	 * The properties stored at path; empty when the file cannot be read.
	 */
	public static Properties getMap(String path, Log log) {
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(path)) {
			props.load(fis);
		} catch (Exception e) {
			log.severe("CommonFunctions", "getMap", "Failed to read " + path + ": " + e.getMessage());
		}
		return props;
	}

	public static void storeData(String path, Properties props, Log log) {
		try (FileOutputStream fos = new FileOutputStream(path)) {
			props.store(fos, "");
		} catch (Exception e) {
			log.severe("CommonFunctions", "storeData", "Failed to store " + path + ": " + e.getMessage());
		}
	}
}
