/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package edu.upenn.cis.ltagbank;

public class LArguSolver {
    public LArguSolver() {
    }
}
