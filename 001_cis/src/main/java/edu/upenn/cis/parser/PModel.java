package edu.upenn.cis.parser;

/**
 * Switches read when the PropBank file is loaded. IGNORE_NONVERBAL skips "mimic pred" lines;
 * PARTICLE_ARGU splits a verb+particle "rel" into a "rel" and an "ARGP" argument.
 */
public class PModel {
	public static boolean IGNORE_NONVERBAL = false;
	public static boolean PARTICLE_ARGU = false;
}
