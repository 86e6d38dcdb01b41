/*
 * Keeps two static sets of sentence keys, one loaded from a skip file and one from an interest
 * file, and answers whether a section, file and sentence triple is in each set. Both loaders read
 * whitespace-separated section, file and sentence numbers from each line and key them as
 * (sec*100+file)*1000+sent. isSkip and isInterest rebuild keys the same way. The maps are never
 * cleared here, so repeated loads add to them.
 */
package edu.upenn.cis.xtagbank;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class XSkip {
    /**
     * Only the presence of a key matters; the stored value is always "0".
     */
    public static Hashtable<Long, String> skipmap = new Hashtable<Long, String>();
    public static Hashtable<Long, String> interestmap = new Hashtable<Long, String>();

    public static void loadInterestTable(String file) {
        try{
            BufferedReader in = new BufferedReader(new FileReader(file));
            String nextLine = in.readLine();

            // Reading stops at the first blank or whitespace-only line, so any entries after it
            // are ignored; lines starting with # are comments.
            while ((nextLine != null) && (! nextLine.trim().equals("")) ) {
                if (nextLine.startsWith("#")) {nextLine=in.readLine(); continue;}
                StringTokenizer toker = new StringTokenizer(nextLine);

                long sec, file_num, sent_num;
                sec = Long.parseLong(toker.nextToken());
                file_num = Long.parseLong(toker.nextToken());
                sent_num = Long.parseLong(toker.nextToken());

                // Example: section 2, file 15, sentence 7 gives (200+15)*1000+7 = 215007; keys
                // stay distinct only while file is below 100 and sentence is below 1000.
                Long ls = new Long((sec*100+file_num)*1000 + sent_num);
                interestmap.put(ls, "0");

                nextLine = in.readLine();
            }
            in.close();
        } catch (FileNotFoundException e) {
            XDebug.println("Cannot load "+file, 9);
        } catch (IOException e) {
            XDebug.println("Error in reading "+file, 9);
        }
        XDebug.println(file+" "+interestmap.size()+" Entries.");
    }

    public static void loadSkipTable(String file) {
        try{
            BufferedReader in = new BufferedReader(new FileReader(file));
            String nextLine = in.readLine();

            while ((nextLine != null) && (! nextLine.trim().equals("")) ) {
                if (nextLine.startsWith("#")) {nextLine=in.readLine(); continue;}
                StringTokenizer toker = new StringTokenizer(nextLine);

                long sec, file_num, sent_num;
                sec = Long.parseLong(toker.nextToken());
                file_num = Long.parseLong(toker.nextToken());
                sent_num = Long.parseLong(toker.nextToken());

                Long ls = new Long((sec*100+file_num)*1000 + sent_num);
                skipmap.put(ls, "0");

                nextLine = in.readLine();
            }
            in.close();
        } catch (FileNotFoundException e) {
            XDebug.println("Cannot load "+file, 9);
        } catch (IOException e) {
            XDebug.println("Error in reading "+file, 9);
        }
        XDebug.println(file+" "+skipmap.size()+" Entries.");
    }

    public static boolean isSkip(int sec, int filenum, int sentnum) {
        // Computed in int and then widened to Long, which matches the long keys built by the
        // loaders for numbers of this size.
        Long ls = new Long((sec*100+filenum)*1000 + sentnum);
        if (skipmap.get(ls) != null) return true;
        return false;
    }

    public static boolean isInterest(int sec, int filenum, int sentnum) {
        Long ls = new Long((sec*100+filenum)*1000 + sentnum);
        if (interestmap.get(ls) != null) return true;
        return false;
    }
}
