package edu.upenn.cis.ltagbank;

import edu.upenn.cis.propbank.PredArgu;
import edu.upenn.cis.treebank.SentIterator;
import edu.upenn.cis.treebank.TBNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * A sub-class of {@link edu.upenn.cis.treebank.SentIterator} used for reading
 * an entire treebank file sequentially (following certain order)
 *<p>
 * <code>LDedTBFile</code> is a {@link edu.upenn.cis.treebank.SentIterator}
 * implementation that transforms a Treebank-format file into a Java object
 * representation in turn.
 *<p>
 * It implements three method for {@link edu.upenn.cis.treebank.SentIterator}:
 * <ul>
 *  <li> public boolean hasMoreSentences(); </li>
 *  <li> public TBNode nextSent(); </li>
 *  <li> public String getPath(); 
 * </ul>
 *<p>
 *and another public function 
 * <ul>
 *  <li> public LDedTBFile(InputStream inputstream), parse a treebank from the input stream</li>
 * </ul>
 *<p>
 *<code>LDedTBFile</code> also defines the following public or protected fields:
 * <ul>
 *  <li> protected boolean sent_ready; </li>
 *  <li> public static byte LEFT; </li>
 *  <li> public static byte RIGHT; </li>
 *  <li> public static String TOP; </li>
 *</ul>
 *<p>
 *When encountering a left parenthesis <code>(</code> {@link #LDedTBFile}
 * creates a new {@link LDedNode}, sets it as the child of the top LDedNode
 * on the stack.  When it reads a right parenthesis <code>)</code>, it pops the
 * top LDedNode on the stack.  When it reads a non-terminal string, it simply sets
 * it as the surface member of the top LDedNode on the stack.
 */
public class LDedTBFile implements SentIterator {
    /**
     * The path to the file
     */
    protected String         path;
    /**
     * The inputstream
     */
    protected InputStream    input;
    protected boolean        sent_ready;
    public static byte       LEFT  = (byte)'(';
    public static byte       RIGHT = (byte)')';
    public static String     TOP   = "TOP";
    
    /**
     * Constructor 
     */
    protected LDedTBFile () {
        path = null;
        input = null;
    }
    /**
     * Constructor with a specific path
     * in which file is located. 
     * @param path String representing the path to treebank file
     */
    public LDedTBFile(String path) throws FileNotFoundException {
        // Stream reading depends on mark/reset, so the stream is wrapped in a BufferedInputStream.
        // Streams passed directly must support mark as well.
        this.path = path;
        input = new BufferedInputStream(new FileInputStream(new File(this.path)));
        // Looks ahead so hasMoreSentences is correct before the first nextSent.
        next_position();
    }
    /**
     * Constructor
     * @param is InputStream of a treebank file
     */
    public LDedTBFile(InputStream is) {
        path = null;
        input = is;
        next_position();
    }

    /**
     * Return the path of the file to be parsed
     * @return A string representing the path to the file to be read
     */
    public String getPath() { return path; }
    /**
     * Test whether next sentence exists
     */
    public boolean hasMoreSentences() { return sent_ready; }

    /**
     * Get next sentence from the treebank file
     * @return A TBNode object representing the next sentence tree
     */
    public TBNode nextSent() {
        // Call only when hasMoreSentences is true. If no "(" is read, retnode stays null and the
        // steps below fail.
        Stack st = new Stack();
        LDedNode newnode, tmpnode;
        LDedNode retnode = null;
        int c = 0;
        try {
            while (true) {
                eatWhiteSpace();
                input.mark(1);
                c = input.read();
                if (c==LEFT) {
                    eatWhiteSpace();
                    String label = non_delim_or_whitespace();
                    // An unlabelled outer bracket, as in "( (S ...))", becomes TOP.
                    if (label.length() == 0)
                        label = TOP;
                    newnode = new LDedNode(label);
                    if(retnode==null)
                        retnode = newnode;
                    if(!st.empty())
                    {
                        tmpnode = (LDedNode)st.peek();
                        tmpnode.addChild(newnode);
                    }
                    st.push(newnode);
                    eatWhiteSpace();
                    input.mark(1);
                    c = input.read();
                    input.reset();
                    // Peeks one byte. A token right after the label is this node's word; a paren
                    // means children follow.
                    if(c!=LEFT&&c!=RIGHT)
                    {
                        newnode.setSurface(non_delim_or_whitespace());
                    }
                } else if (c==RIGHT) {
                    st.pop();
                    // The sentence ends when its outermost bracket closes. The rest of the stream
                    // is left for next_position.
                    if(st.empty())
                        break;
                } else if (c == -1) {
                    break;
                } else {
                    // Stray characters are reported and skipped one at a time.
                    System.err.println("error, read '" + c + "'");
                }
            }
        } catch (IOException e) {
            System.err.println(e);
        }
        next_position();
        if(!st.empty())
        {
            System.err.println("mismatched parens.");
        }
        
        //Set predicate-argument structure for the root node
        Long sentid = new Long((Test.secID*100+Test.fileID)*1000+Test.senID);
        Vector vpref = (Vector)Test.propmap.get(sentid);
        if(vpref!=null)
            for(int i=0;i<vpref.size();i++)
                {
                    // Must run before FixConj. The "w:l" climb counts refer to the unrestructured
                    // tree, and FixConj inserts grouping nodes.
                    retnode.SetProp((PredArgu)vpref.get(i));
                }
        
        //step1. Filter out coordination structure
        retnode.FixConj();
        
        //step2. Set terminal number and terminal height information

        List terminals = new LinkedList();
        retnode.getTerminals(terminals);
        LDedNode tnode;
        int no = 0;
        for(Iterator it=terminals.iterator();
            it.hasNext();)
            {
                tnode=(LDedNode)it.next();

                tnode.setTerminalNum(no);
                tnode.setHeight(0);
        //Set height information
                int hgt=1;
                // Each ancestor takes the number of its leftmost terminal and that terminal's
                // distance. In (S (NP (DT the) (NN dog)) (VP (VBZ barks))), NP and S get termno 0
                // with heights 1 and 2, and VP gets termno 2 with height 1.
                while(tnode.getParent()!=null)
                    {
                        tnode = (LDedNode)tnode.getParent();
                        if(tnode.getTerminalNum()==-1)
                            {
                                tnode.setHeight(hgt);
                                tnode.setTerminalNum(no);
                            }
                        hgt++;
                    }
                no++;
            }
        //Set depth
        retnode.setDepth(0);
        return retnode;
    }

    protected void eatWhiteSpace() throws IOException {
        int c;
        do {
            input.mark(1);
            c = input.read();
        } while (isspace(c) && c != -1);

        // Leaves the first non-space byte unread for the caller.
        input.reset();
    }
    
    protected static boolean isspace(int c) {
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            return true;
        }

        return false;
    }


    protected String non_delim_or_whitespace() throws IOException {
        StringBuffer accum = new StringBuffer(24);
        int c = 0;
        while (!isspace(c) && c != LEFT && c != RIGHT && c!=-1) {
            input.mark(1);
            c = input.read();
            // Each byte becomes one char. The terminating space, paren or end of stream is pushed
            // back.
            if(!isspace(c)&&c!=LEFT&&c!=RIGHT)
                accum.append((char)c);
        }

        input.reset();
        return accum.toString();
    }

    protected void next_position() {
        int c;
        // Starts true, so a "(" at the current position counts. Afterwards only a "(" that is the
        // first non-space byte of a line starts a sentence.
        boolean lastwasnewline = true;
        try {
            while (true) {
                input.mark(1);
                c = input.read();
                if (c == -1) {
                    sent_ready = false;
                    // A file opened by this reader is released at its end.
                    if (path != null) input.close();
                    return;
                } else if (c=='\n') {
                    lastwasnewline = true;
                } else if (isspace(c)) {
                    // ignore space
                } else if (lastwasnewline && c == LEFT) {
                    sent_ready = true;
                    int lastc = 0;
                    // Pushes the "(" back so nextSent reads it.
                    input.reset();
                    return;
                } else {
                    // non-newline, non space, non '('
                    lastwasnewline=false;
                }
            }
        } catch (IOException e) {
            System.err.println(e);
            sent_ready = false;
            return;
        }
    }

}
