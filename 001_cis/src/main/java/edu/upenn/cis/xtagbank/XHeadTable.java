/*
 * Finds the head child of a tree node from rule tables read from text files. loadTableMulti fills
 * mtable with an ordered list of HeadScan rules per parent label, and getHead and getHeadMulti try
 * those rules in order with a fallback. loadTableSimple and getHeadSimple form a separate pair
 * over table with LHTEntry candidates. All state is static, so a load replaces the table for every
 * caller.
 */
package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static head tables. loadTable must load a table file before getHead, or getHead throws.
 */
public class XHeadTable {
	private static Hashtable table;
	/**
	 * Null until loadTableMulti runs, and reset to null when its file is missing.
	 */
	private static Hashtable mtable;
	/**
	 * Written by getHeadMulti only when XModel.AVOID_EMPTY_HEAD is set; holds whether the last
	 * node it was given is empty.
	 */
	public static boolean emptytop;

	public static void loadTable(String filename) {
		loadTableMulti(filename);
	}
	
	public static int getHead(XDedNode node) {
		return getHeadMulti(node);
	}
	
	/**
	 * Returns a child index: 0 when the label has no rules, else the first rule result other than
	 * -1, else the rightmost non-empty child when avoiding empty heads under a non-empty node,
	 * else the last child (-1 with no children).
	 */
	public static int getHeadMulti(XDedNode node) {
		int p;
		
		if(XModel.AVOID_EMPTY_HEAD) emptytop = node.newIsEmpty();	
		
		String label = node.getLabel().getPrimary();
		if(mtable==null) throw new IllegalStateException("No head table loaded");
		Vector stpv = (Vector) mtable.get(label);
		if(stpv==null) {
			XDebug.println("cannot find " + label + " with getHeadMulti in "+ XModel.treeinfo.get(XModel.treeinfo.size()-1), 8);
			return 0;
		}
		for(int i=0;i<stpv.size();i++) {
			HeadScan hd = (HeadScan) stpv.get(i); 
			p = hd.scan(node);
			if(p!= -1) return p;
		}

		// fall back to the rightmost non-empty child
		if(XModel.AVOID_EMPTY_HEAD && emptytop==false) {
			for(int j=node.children.size()-1;j>=0;j--) {
				if(((XDedNode) node.children.get(j)).newIsEmpty()==false) return j;
			}
		}
		return node.children.size() - 1; 
	}
	
	/**
	 * Each line is LABEL dir item..., where dir left gives LEFT and anything else RIGHT, and each
	 * item becomes one HeadScan whose '_'-separated elements are main-func pairs, e.g. NP-SBJ
	 * gives NP and SBJ while VP gives VP and *. Reading stops at the first blank line, a line with
	 * fewer than three fields throws, and a repeated label replaces the earlier rules.
	 */
	public static void loadTableMulti(String filename) {
		mtable = new Hashtable();
		
		try{
			BufferedReader loadfile 
				= new BufferedReader(new FileReader(filename));
			
			String item ="";
			item = loadfile.readLine();
			
			while (item != null  && !(item.trim().equals(""))) {
				String[] sss = item.trim().split("\\s+", 3);
				String hds = sss[0];
				int dir = HeadScan.RIGHT;
				
				if(sss[1].equals("left")) dir = HeadScan.LEFT;
				
				Vector vvv = new Vector();
				String[] itms = sss[2].split("\\s+");
				for(int i=0;i<itms.length;i++) {
					HeadScan hs = new HeadScan();
					hs.direction = dir;
					String[] xpr = itms[i].split("_");
					for(int j=0;j<xpr.length;j++) {
						String[] elem = xpr[j].split("-");
						hs.mainlabel.add(elem[0]);
						if(elem.length>1) {
							hs.funclabel.add(elem[1]);
						} else {
							hs.funclabel.add("*");
						}
					}
					vvv.add(hs);
				}
				mtable.put(hds, vvv);
				
				item = loadfile.readLine();
				
			}
			loadfile.close();
		}catch(FileNotFoundException e) {
			XDebug.println("File not found: " + e.toString());
			// Only a run that looks up heads needs the table; getHead stops it.
			mtable = null;
		}catch(IOException e) {
			XDebug.println("IO Exception: " + e.toString());
		}
	}
	
	public static void loadTableSimple(String filename) {
		
		try{
			table = new Hashtable();
			BufferedReader loadfile 
				= new BufferedReader(new FileReader(filename));
			
			String item ="";
			item = loadfile.readLine();
			
			while (item != null  && !(item.trim().equals(""))) {
				item = item.trim();
				LHTEntry entry = new LHTEntry();
				StringTokenizer st1 = new StringTokenizer(item);
				String key = st1.nextToken();
				String dirstr = st1.nextToken();
				
				if(dirstr.equals("left")) {
					entry.direction = LHTEntry.LEFT;
				} else if(dirstr.equals("right")) {
					entry.direction = LHTEntry.RIGHT;
				} else {
					XDebug.println("Incorrect direction in " + filename);
				}
				
				String lstr = st1.nextToken();
				StringTokenizer st2 = new StringTokenizer(lstr, "/");
				while(st2.hasMoreTokens()) {
					String strx = st2.nextToken();
					entry.candidate.add(strx);
				}
				
				table.put(key,entry);

				item = loadfile.readLine();
				
			}
			loadfile.close();
		}catch(FileNotFoundException e) {
			XDebug.println("File not found: " + e.toString());
		}catch(IOException e) {
			XDebug.println("IO Exception: " + e.toString());
		}
	}	

	/**
	 * Walks from the first or last child toward the other end, skips children joined by an adjoin
	 * link, and returns the first whose primary label or surface is a candidate; -1 when there is
	 * no entry or no match. table stays null until loadTableSimple runs.
	 */
	public static int getHeadSimple(XDedNode node) {
		int head = 0;

		String key = node.getLabel().getPrimary();
		LHTEntry entry = (LHTEntry)table.get(key);

		boolean success = false;
		
		if(entry != null) {
			
			if(entry.direction==LHTEntry.LEFT) {
				head = 0;
			} else {
				head = node.children.size()-1;
			}
			while(head<node.children.size() && head>=0) {
				XDedNode cnode = (XDedNode)node.children.get(head);
				if(!cnode.parentlink.isType(XLink.XLINK_ADJOIN)) {
					if(entry.candidate.contains(cnode.getLabel().getPrimary()) ||
							entry.candidate.contains(cnode.getSurface())) {
						success = true;
						break;
					} 
				}				
				if(entry.direction==LHTEntry.LEFT) {
					head++;
				} else {
					head--;
				}
			}
			
		}
		
		if(success) {
			return head;
		} else {
			return -1;
		}
	}	
}
