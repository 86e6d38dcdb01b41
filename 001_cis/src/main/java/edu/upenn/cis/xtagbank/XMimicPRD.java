/*
 * Sets XModel.lastsec to 0 unless XModel.INTEREST is set or the first argument is all, then calls
 * XLabel.init and XModel.MimicPRD.
 */
package edu.upenn.cis.xtagbank;

import java.io.FileNotFoundException;
import java.io.IOException;

public class XMimicPRD {
	public static void main(String[] args) throws IOException, FileNotFoundException {
		int sec00only = 1;
		if(XModel.INTEREST||(args.length>0&&args[0].equals("all"))) {
			sec00only = 0;
		}
		if(sec00only==1) {
			XModel.lastsec = 0;
		}
		
		XLabel.init();
		XModel.MimicPRD();
	}
}
