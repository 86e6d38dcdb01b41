/*
 * Loads a serialized MALLET MaxEnt classifier from the file named by the first argument and prints
 * its parameter, feature and label counts. It then lists every weight with its label and feature
 * name. Each weight becomes a FeatureRecord in featureList, and FeatureRecord.compareTo puts the
 * largest magnitude first.
 */
package edu.upenn.cis.emptycategories;

import cc.mallet.classify.MaxEnt;
import cc.mallet.types.Alphabet;
import cc.mallet.types.LabelAlphabet;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassifierExaminer  {

    static MaxEnt classifier;
    static Alphabet alphabet;
    static LabelAlphabet labelAlphabet;
    static List featureList = new ArrayList();
    
    public static void main(String[] args) {
	File file = new File(args[0]);
	
	try {

	    ObjectInputStream ois = new ObjectInputStream (new FileInputStream (file));
	    classifier = (MaxEnt) ois.readObject();
	    ois.close();
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
	
	
        double [] params = classifier.getParameters();
	alphabet = classifier.getAlphabet();
	labelAlphabet = classifier.getLabelAlphabet();

	System.out.println(params.length);
	System.out.println(alphabet.size());
	System.out.println(labelAlphabet.size());
	

	for(int i = 0; i < labelAlphabet.size(); i++) {
	    // Parameters sit in one block per label of alphabet.size()+1 entries, with the features
	    // first and the bias last. With 3 features, label 1 spans j=4..7, and features j=4..6 map
	    // to feature indices 0..2 through j%4.
	    for(int j = i * (alphabet.size() + 1); j < (i+1) * (alphabet.size() + 1) - 1; j++) {
		FeatureRecord fr = new FeatureRecord();
		// The absolute value ranks weights by size whatever their sign.
		fr.weight = Math.abs(params[j]);
		fr.label = labelAlphabet.lookupLabel(i).toString();
		fr.feature = (String) alphabet.lookupObject(j % (alphabet.size() + 1));
		featureList.add(fr);
	    }
	    
	    // The last slot of each block is the bias; label 1 in the 3-feature example gives j=7.
	    int j = ((i+1) * (alphabet.size() + 1)) - 1;
	    FeatureRecord fr = new FeatureRecord();
	    fr.weight = Math.abs(params[j]);
	    fr.label = labelAlphabet.lookupLabel(i).toString();
	    fr.feature = "BIAS";
	    featureList.add(fr);
	}

	Collections.sort(featureList);

	for(int i = 0; i < featureList.size(); i++) {
	    System.out.println(featureList.get(i));
	}
    }
    
}
