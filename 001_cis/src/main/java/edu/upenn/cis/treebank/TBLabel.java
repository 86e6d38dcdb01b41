package edu.upenn.cis.treebank;

import java.util.ArrayList;

/**
 * The label of a treebank node, split into its parts. Immutable, so node copies share it.
 * Dashes around a whole label are dropped: "-NONE-" reads as "NONE", "-LRB-" as "LRB".
 * "NP-SBJ-1" has the parts [NP, SBJ, 1], primary NP and trace id 1; an "=N" gap index is a
 * part too, but no trace id.
 */
public class TBLabel {
    protected String text;
    protected String[] parts;
    protected int traceid;

    public TBLabel(String label) {
        if (label.length() > 2 && label.startsWith("-") && label.endsWith("-"))
            label = label.substring(1, label.length() - 1);
        text = label;
        traceid = -1;
        ArrayList pieces = new ArrayList();
        int start = 0;
        for (int i = 0; i <= label.length(); i++) {
            if (i < label.length() && label.charAt(i) != '-' && label.charAt(i) != '=') continue;
            if (i > start) {
                String piece = label.substring(start, i);
                if (start > 0 && label.charAt(start - 1) == '-' && isNumber(piece))
                    traceid = Integer.parseInt(piece);
                pieces.add(piece);
            }
            start = i + 1;
        }
        if (pieces.isEmpty()) pieces.add(label); // a label of dashes alone
        parts = (String[]) pieces.toArray(new String[pieces.size()]);
    }

    private static boolean isNumber(String s) {
        if (s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isDigit(s.charAt(i))) return false;
        return true;
    }

    public String getPrimary() { return parts[0]; }

    public String[] getParts() { return parts.clone(); }

    public boolean hasTraceId() { return traceid != -1; }

    public int traceId() { return traceid; }

    public String toString() { return text; }
}
