package edu.upenn.cis.ltagbank;

import edu.upenn.cis.xtagbank.XModel;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Start of the LTAG grammar extraction. Reads the trees of section 00 (or of sections 00-24 with
 * "all") under XModel.TBRoot with the PropBank file under XModel.DevRoot, runs the EM rounds and
 * writes ./gram.N and ./lex.N for each round N.
 * Usage: Test [all] [rounds]
 */
public class Test
{
	// key of the sentence being read, as in the PropBank file
	public static int secID, fileID, senID;
	// sentence key (XTreeInfo.getPropIdx) -> Vector of PredArgu
	public static Hashtable propmap;
	// 1: the lexical probability p1 takes part in EM
	public static int uselex = 1;

	public static void main(String[] args) throws IOException
	{
		int roundsarg = 0;
		String pbfile = "data/prop-sec00.mix";
		XModel.lastsec = 0;
		if (args.length > 0 && args[0].equals("all")) {
			pbfile = "data/prop-all.mix";
			XModel.lastsec = 24;
			roundsarg = 1;
		}
		int rounds = args.length > roundsarg ? Integer.parseInt(args[roundsarg]) : 5;

		LGrammar.Init();
		LTreeBank.Init();
		LHeadFilter.LoadTable(XModel.DevRoot + "data/headtable.ltag.tbl");

		XModel.propmap = new Hashtable();
		XModel.PBFile = XModel.DevRoot + pbfile;
		XModel.LoadPropBank();
		propmap = XModel.propmap;

		for (secID = XModel.firstsec; secID <= XModel.lastsec; secID++) {
			String si = "" + secID / 10 + secID % 10;
			for (fileID = 0; fileID <= 99; fileID++) {
				File f = new File(XModel.TBRoot + si + "/wsj_" + si + fileID / 10 + fileID % 10 + ".mrg");
				if (!f.canRead())
					continue;
				LDedTBFile tb = new LDedTBFile(f.getPath());
				for (senID = 0; tb.hasMoreSentences(); senID++) {
					LDedNode root = (LDedNode) tb.nextSent();
					root.DedSplit();
					root.DvnTag();
					root.EleDvnExtract();
				}
			}
		}

		// Extract printed the forests, which marks their nodes visited.
		LTreeBank.ClearVisitBit();
		LTreeBank.InitDistribution();
		LTreeBank.ClearVisitBit();
		LTreeBank.ComputeThread();
		for (int r = 0; r < rounds; r++) {
			LTreeBank.ComputeInside();
			LTreeBank.ComputeSum();
			LTreeBank.ComputeOutside();
			LTreeBank.Maximize();
			LTreeBank.Decode();
			LTreeBank.OutputGrammar();
		}
	}
}
