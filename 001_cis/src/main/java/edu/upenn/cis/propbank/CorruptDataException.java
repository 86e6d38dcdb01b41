package edu.upenn.cis.propbank;

/**
 * Thrown when PropBank data cannot be parsed.
 */
public class CorruptDataException extends Exception {
    public CorruptDataException(String message) {
        super(message);
    }
}
