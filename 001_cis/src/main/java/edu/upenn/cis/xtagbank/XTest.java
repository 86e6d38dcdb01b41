/*
 * Runs the whole pipeline: chooses the PropBank file, initialises debug output and the model,
 * loads PropBank and scans the treebank. With XModel.INTEREST set it only calls
 * XSpineNF.genSpineNF; otherwise it votes structures and prints the grammar and derivations,
 * closing debug files on both paths.
 */
package edu.upenn.cis.xtagbank;

import java.io.FileNotFoundException;
import java.io.IOException;

public class XTest
{
	public static void main(String[] args) throws IOException, FileNotFoundException
	{
		if (XModel.MIMIC_PRD)
		{
			XModel.PBFile = XModel.DevRoot+"data/prop-all.mix";
		}
        
		boolean train_test = true;

		// Reads as INTEREST || (args non-empty and args[0] is "all"); otherwise only section 00 is
		// used.
		if (XModel.INTEREST||(args.length >0)&&(args[0].equals("all")))
			train_test = false;
		
		
		if (train_test)
		{
			XModel.PBFile = XModel.DevRoot+"corpora/prop/prop-sec00.txt";

			if (XModel.MIMIC_PRD)
			{
				XModel.PBFile = XModel.DevRoot+"data/prop-sec00.mix";
			}			
			XModel.lastsec = 0;
		}

		System.out.println("The results will be stored in "+XModel.DevRoot+"out/");
		
		XDebug.Init();
		
		XModel.Init();

		XModel.LoadPropBank();

		XModel.ScanTreeBank();
		
		if (XModel.INTEREST)
		{
			XSpineNF.genSpineNF();
			XDebug.CloseFiles();
			return;
			
		}
		
		XTAGBank.voteStructure();
		
				
		XTAGBank.DisplayGram();

		
		XModel.DisplayDvn();
		
		XDebug.CloseFiles();

		
	}
}
