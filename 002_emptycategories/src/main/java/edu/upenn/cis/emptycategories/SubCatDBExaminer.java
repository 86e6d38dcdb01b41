package edu.upenn.cis.emptycategories;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class SubCatDBExaminer {

    static HashMap verbs;
    
    /**
     * Loads the verb map written by SubCatStats, then prints the entry for each key (head plus POS
     * tag) read from standard input until a line reads "exit" or the input ends.
     */
    public static void main(String[] args) {
	String file = args[0];
	try {
	    ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
	    verbs = (HashMap) is.readObject();
	    is.close();
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    String str;
	    str = br.readLine();
	    while(str != null && !str.equals("exit")) {
		VerbStruct vs = (VerbStruct) verbs.get(str);
		if (vs != null) {
		    vs.print();
		} else {
		    System.out.println("Not found");
		}
		str = br.readLine();
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }
}
