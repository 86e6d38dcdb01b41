package edu.upenn.cis.ltagbank;

class LTemplate {
	public byte xtagtype;	// type of tag template
	public byte treetype = 0;	// type of XTAG
	// now the labels of every level of the template
	public int baseid;	// what is the base template
	public String handle;	// the handle, can not be changed
	public String root;	// root label, can be changed
	// middle-level nodes, including anchor and spine
	public String anchor;
	public String spine;
	// foot is only needed for beta
	// leaves are only for alpha templates
	public String[] leaves;
	public int headidx;
	public int footidx;

	/**
	 * Example: type 2, baseid 5, root VP, leaves VP and ADVP, headidx 1, footidx 0 gives "5 p: VP
	 * <= VP* ADVP&".
	 */
	private String display() {
		String message = "";

		switch (xtagtype)
		{
		case 0:
			message = message+baseid+" a: "+root+" =>";
			break;
		case 1:
			message = message+baseid+" s: "+spine+" <= "+root+" <= ";
			break;
		case 2:
			message = message+baseid+" p: "+root+" <=";
			break;
		}

		for (int i=0; i<leaves.length; i++) {
			message = message+" "+leaves[i];
			// append & on head word and * on foot word
			if (i == headidx)
				message = message+"&";

			// The foot mark is added only for xtagtype 2. Other types show just the head mark.
			if (xtagtype == 2)
			if (i == footidx)
				message = message+"*";
		}

		return message;
	}

	/**
	 * Only the handle is shown, not the display form.
	 */
	public String toString() {
		return handle;
	}	

	public LTemplate() {
	}

	public void SetXTAGType(byte type, int footid) {
		xtagtype = type;
		this.footidx = footid;
	}
}
