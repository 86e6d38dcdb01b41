package edu.upenn.cis.parser;

/**
 * One piece of a PropBank argument. Arguments of one sentence with equal spans share one PArgument.
 */
public class PArgument {
	public PSpan span;

	public PArgument(PSpan span) {
		this.span = span;
	}

	/**
	 * Drops the tokens marked in deleted and renumbers the rest, so token 5 becomes 3 when two
	 * tokens before it are deleted. The span becomes null when none of its tokens is left.
	 */
	public void updateSpan(boolean [] deleted) {
		int [] tokens = span.idxOpen;
		boolean [] kept = new boolean[tokens.length == 0 ? 0 : tokens[tokens.length-1]+1];
		boolean any = false;
		for (int i=0; i<tokens.length; i++) {
			int t = tokens[i];
			if (t < deleted.length && deleted[t]) continue;
			int shift = 0;
			for (int k=0; k<t && k<deleted.length; k++) if (deleted[k]) shift++;
			kept[t-shift] = true;
			any = true;
		}
		span = any ? new PSpan(kept) : null;
	}
}
