/*
 * Drives the Xbank pipeline through shared static state. Init resets the shared collections and
 * loads the skip or interest list and the label, projection, head and TAG tables. LoadPropBank
 * groups PropBank predicate-argument entries by sentence, and ScanTreeBank reads every .mrg file
 * in the chosen sections, attaches those entries to each tree and builds a derivation for each
 * sentence that is not skipped. Init must run first, because the later steps use propmap and the
 * vectors it creates. LoadPropBank must come before ScanTreeBank or PropIDX for any propositions
 * to be attached. DisplayDvn prints the results, while MimicPRD and PropIDX are separate passes
 * over the same files.
 */
package edu.upenn.cis.xtagbank;

import edu.upenn.cis.propbank.PredArgu;
import edu.upenn.cis.propbank.PropFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Main module of Xbank
 */
public class XModel {
    /**
     * When true, only sentences listed in the interest file are processed and the skip table is
     * not loaded; when false, all sentences are read and those in the skip file get no derivation.
     */
    public static boolean INTEREST = false;
    public static boolean AVOID_EMPTY_HEAD = true;
    public static boolean SPINE_NF = true;
    public static boolean MIMIC_PRD = true;
    public static boolean GENERAL_COORD = true;
    /**
     * Maps a sentence key from XTreeInfo.getPropIdx to a Vector of that sentence's PredArgu
     * entries, in the order they were read.
     */
    public static Hashtable propmap;
    public static Vector treeinfo; // vector of XTreeInfo
    public static Vector elemptb; // vector of XElemPTB
    public static Vector elemroot; // vector of root XElemPTBs, one per non-skipped sentence

    /**
     * Root of the data and corpus tree, read from the pltb.root system property with a built-in
     * fallback; every path below is built on it.
     */
    public static final String DevRoot = System.getProperty("pltb.root", "/home/user1/CVSROOT/pltb/");
    public static final String TBRoot = DevRoot+"corpora/tree/";
    public static final String HTFile = DevRoot+"data/headtable.multi.tbl";

    public static final String SkipFile = DevRoot+"data/skip.txt";
    public static final String InterestFile = DevRoot+"data/interest.txt";
    public static final String LabelFile = DevRoot+"data/label.ptb.tbl";
    public static final String ProjFile = DevRoot+"data/mostproj.ptb.tbl";
    /**
     * Not final, so an entry point such as XPropIDX can point it at another proposition file
     * before LoadPropBank runs.
     */
    public static String PBFile = DevRoot+"corpora/prop/prop.txt";

    public static int firstsec = 0;
    /**
     * Section names are zero-padded to two digits, so both bounds must stay between 0 and 99.
     */
    public static int lastsec = 24; // inclusive

    public static int count = 0;
    public static boolean debugSplit = false;
    public static boolean printTwoSplit = false;

    /**
     * Replaces the four shared collections, discarding earlier results, then loads the lookup
     * tables; it must run before the other methods here.
     */
    public static void Init() {
        propmap = new Hashtable();
        treeinfo = new Vector();
        elemptb = new Vector();
        elemroot = new Vector();

        if (INTEREST) {
            XSkip.loadInterestTable(InterestFile);
        } else {
            XSkip.loadSkipTable(SkipFile);
        }
        XLabel.init();
        XLabel.loadLabel(LabelFile);
        XLabel.loadProj(ProjFile);
        XHeadTable.loadTable(HTFile);
        XElemTAG.initSpecial();
        XTmpltLib.init();
        XClstLib.init();
        XTAGLabel.loadTables();
        XTreeFamLib.loadTreeFam();
    }

    /**
     * Reads PBFile until nextPredArgu returns null and groups the entries by sentence key, so
     * several propositions for one sentence share one Vector in file order.
     */
    public static void LoadPropBank() {
        PropFile pf = new PropFile(PBFile);
        PredArgu pas = pf.nextPredArgu();

        while (pas != null) {
            Long ls = XTreeInfo.getPropIdx(pas.sectionID, pas.fileinsecID, pas.seninfileID);
            Vector v = (Vector)propmap.get(ls);
            if (v == null) {
                v = new Vector();
                propmap.put(ls, v);
            }

            v.add(pas);

            pas = pf.nextPredArgu();
        }
        XDebug.println("Prop file loaded. "+propmap.size()+" index");
    }

    public static void ScanTreeBank() throws IOException, FileNotFoundException {
        for (int i=firstsec;i <= lastsec;i++) {
	  // Zero-pads with i/10 and i%10: section 3 gives "03", and file 12 of it then yields
	  // .../03/wsj_0312.mrg.
	  String si = ""+i/10+i%10;
            String rep = DevRoot+"corpora/tree/"+si+"/wsj_"+si;

            for (int j=0;j <= 99;j++) {
                String sj = ""+j/10+j%10;
                String repj = rep+sj+".mrg";
                File f = new File(repj);
                // Every number from 00 to 99 is probed in each section, so absent files are
                // expected; they are logged and passed over.
                if ( (!f.exists()) || (!f.canRead()) ) {
                    if (true) XDebug.println("*** cannot open "+repj);
                    continue;
                }
                XDedTBFile scanner = new XDedTBFile(repj);

                int senid = 0;

                while (scanner.hasMoreSentences()) {

                    XDedNode rt = (XDedNode) (scanner.nextSent());
                    // Sentences that are not of interest still advance senid, so ids keep matching
                    // each sentence's position in its file, which the skip, interest and PropBank
                    // keys rely on.
                    if ( INTEREST && ! XSkip.isInterest(i,j,senid) ) {
                        rt = null; senid++;
                        continue;
                    }
                    XTreeInfo ti = new XTreeInfo(i,j,senid);
                    ti.setTree(rt);
                    treeinfo.add(ti);
                    if (true) XDebug.println("#"+ti);
                    System.err.flush();

                    // consistent, for to parse sent w/o prop
                    Vector v = (Vector)propmap.get(ti.propidx);
                    // Sentences without PropBank entries are still parsed, just with no
                    // propositions attached.
                    if (v != null) {
                        for (int k=0;k < v.size();k++) {
                            rt.SetProp( (PredArgu)(v.get(k)) );
                        }

                        if (printTwoSplit) {
                            for (int k=0;k < v.size();k++) {
                                PredArgu pas = (PredArgu)v.get(k);
                                int res = pas.getTwoSptNum();
                                XDebug.dedPrintln(ti+" : "+res+" "+pas.lemma);
                            }
                        }
                    }

                    // The bush and derivation are built for every sentence, but splitting and
                    // extraction run only in interest mode or for sentences absent from the skip
                    // table.
                    XBush bs = new XBush(rt,ti);
                    XDerivation dvn = new XDerivation(bs);

                    XDebug.dedPrintln(""+ti);
                    bs.adjustPropFea();

                    if ( INTEREST || ! XSkip.isSkip(i,j,senid) ) {
                        bs.splitWithProp();
                        dvn.extractDerivation();
                    }
                    XDebug.dedPrintln(dvn.root.toString());

                    System.out.flush();

                    rt = null;
                    senid++;

                } //for all sentences in each file

                scanner = null;

            } //for each file in each dir

  // Dropping references to the finished section before requesting a collection keeps only one
  // section's trees reachable at a time.
  rep = null;
  System.gc();
  XDebug.println("Section "+i+" Done.");
        } //for each dir

        XDebug.println("PTB File Load and Derivation Tree DAGs built.");
    }

    /**
     * With SPINE_NF set, output is handed to XSpineNF; otherwise each sentence in treeinfo is
     * printed as a breadth-first listing of its elementary trees.
     */
    public static void DisplayDvn() {
        if (SPINE_NF) {
            XSpineNF.genSpineNF();
            return;
        }

        int rootidx = 0;
        for (int i=0;i < treeinfo.size();i++) {
            XTreeInfo ti = (XTreeInfo)(treeinfo.get(i));
            StringBuffer view = new StringBuffer();
            view.append(""+ti+"\n");

            // Skipped sentences print only their header and do not consume an elemroot entry,
            // which keeps rootidx in step with elemroot, since it holds roots only for non-skipped
            // sentences.
            if (XSkip.isSkip(ti.secID, ti.fileID, ti.senID)) {
                XDebug.dvnPrintln(view.toString());
                continue;
            }

            LinkedList lst1 = new LinkedList();
            lst1.add(elemroot.get(rootidx)); rootidx++;

            // lst1 works as a FIFO queue: each element's childids index into elemptb and are
            // appended at the back, giving a level-by-level walk from the root.
            while (lst1.size() > 0) {
                XElemPTB elem = (XElemPTB) lst1.removeFirst();
                if (elem == null) {
                    XDebug.println("Empty elem "+ti,12);
                    continue;
                }
                if (elem.word == null)
                    view.append("NULL");
                else
                    view.append(elem.word);
                view.append(" : "+elem.treestr);
                XTemplate tmp = XTmpltLib.get(elem.tmplid);
                view.append(" : "+XClstLib.get(tmp.getClstID()));
                view.append("\n");
                view.append("    "+elem.id+" : "+tmp.getKey());

                if (elem.parid != -1) {
                    view.append(" in "+(elem.parid));

                    // Substituted (alpha) trees report only the landing Gorn address; adjoined
                    // ones also give the slot and the sister order.
                    if (tmp.getNorType() == XTemplate.XTMPL_ALPHA) { // substitution
                        view.append(" sub "+elem.parlink.gornlanding);
                    } else {
                        view.append(", adj "+elem.parlink.gornlanding);
                        view.append(", slot "+elem.parlink.gornslot);
                        view.append(", order "+elem.parlink.gornsister);
                    }
                    if (SPINE_NF && elem.parlink.argtype != null) {
                        if (elem.parlink.anti) view.append(", take "+elem.parlink.argtype);
                        else  view.append(", as "+elem.parlink.argtype);
                    }
                }
                view.append("\n");
                if (elem.family != null)
                    view.append("    [ "+elem.family+" ]\n");

                for (int j=0;j < elem.childids.size();j++) {
                    Integer I = (Integer)(elem.childids.get(j));
                    lst1.add(elemptb.get(I.intValue()));
                }
            }
            XDebug.dvnPrintln(view.toString());
        }
    }

    /**
     * Makes one pass over the same file layout as ScanTreeBank and calls genPseudoPRD on every
     * sentence, without consulting the skip or interest tables or PropBank.
     */
    public static void MimicPRD() throws IOException, FileNotFoundException {
      for (int i=firstsec;i <= lastsec;i++) {
	String si = ""+i/10+i%10;
               String rep = DevRoot+"corpora/tree/"+si+"/wsj_"+si;

               for (int j=0;j <= 99;j++) {
                   String sj = ""+j/10+j%10;
                   String repj = rep+sj+".mrg";
                   File f = new File(repj);
                   if ( (!f.exists()) || (!f.canRead()) ) continue;
                   XDedTBFile scanner = new XDedTBFile(repj);

                   int senid = 0;

                   while (scanner.hasMoreSentences()) {

                       XDedNode rt = (XDedNode) (scanner.nextSent());

                       XTreeInfo ti = new XTreeInfo(i,j,senid);
                       rt.genPseudoPRD(ti);

                       System.out.flush();
                       rt = null;

                       senid++;
                   } //for all sentences in each file

                   scanner = null;
               } //for each file in each dir
               rep = null;
      System.gc();
          } //for each dir
    }

    /**
     * Walks the same files and hands each sentence's PropBank entries to genPropIDX; propmap must
     * already be filled by LoadPropBank, or no sentence gets any.
     */
    public static void PropIDX() throws IOException, FileNotFoundException {
      for (int i=firstsec;i <= lastsec;i++) {
        String si = ""+i/10+i%10;
        String rep = DevRoot+"corpora/tree/"+si+"/wsj_"+si;

        for (int j=0;j <= 99;j++) {
          String sj = ""+j/10+j%10;
          String repj = rep+sj+".mrg";
          File f = new File(repj);
          if ( (!f.exists()) || (!f.canRead()) ) continue;
          XDedTBFile scanner = new XDedTBFile(repj);

          int senid = 0;
          while (scanner.hasMoreSentences()) {
            XDedNode rt = (XDedNode) (scanner.nextSent());
            XTreeInfo ti = new XTreeInfo(i,j,senid);

            Vector v = (Vector)propmap.get(ti.propidx);
            if (v != null) {
              for (int k=0;k < v.size();k++) rt.genPropIDX( (PredArgu)(v.get(k)) );
            }
            System.out.flush();
            rt = null;

            senid++;
          } //for all sentences in each file
          scanner = null;
        } //for each file in each dir
        rep = null;
        System.gc();
      } //for each dir
    }
}
