/*
 * Reads bracketed trees from a byte stream one sentence at a time and builds XDedNode trees from
 * them. next_position skips ahead to the next line that begins with an opening parenthesis and
 * sets sent_ready. Both public constructors call it once, and nextSent calls it after each parse,
 * so hasMoreSentences tells whether another tree follows. All reading uses one-byte mark/reset
 * lookahead on the stream.
 */
package edu.upenn.cis.xtagbank;

import edu.upenn.cis.treebank.SentIterator;
import edu.upenn.cis.treebank.TBNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class XDedTBFile implements SentIterator {
	
	// delimiters 
  public static byte LEFT  = (byte)'(';
  public static byte RIGHT = (byte)')';
  public static String TOP = "TOP"; 

  // Input source
  protected String path;  	// file path
  protected InputStream input;

 // Position
  protected boolean sent_ready;

  /**
   * Leaves no stream and sent_ready false, for subclasses to set up.
   */
  protected XDedTBFile() { path = null; input = null; }

  public XDedTBFile(String path) throws FileNotFoundException {
      this.path = path;
      this.input = new BufferedInputStream(
          new FileInputStream(new File(this.path)));
      next_position();
  }
    public XDedTBFile(InputStream input) {
      this.path = null;
      this.input = input;
      next_position();
  }

  /**
   * Returns the path of the file being iterated over.
   */
  public String getPath() {
      return path;
  }

  
  public boolean hasMoreSentences() {
      return sent_ready;
  }

  public TBNode nextSent() {
  	  // Each opening bracket pushes a new node as a child of the stack top; each closing bracket
  	  // pops, and the sentence ends when the outermost node is popped.
  	  Stack sentStack = new Stack();
      XDedNode sent = null;

      try {
      	  while (true) {
      	      eatWhiteSpace();
		      input.mark(1);
      	      int c = input.read();
      	      if (c == LEFT) {
      	      	  eatWhiteSpace();
      	      	  String s = non_delim_or_whitespace();
      	      	  // An unlabelled bracket, as in '( (S ...))', gets the label TOP.
      	      	  if (s.length() == 0) {
      	      	  	  s = TOP;
      	      	  }

      	      	  XDedNode n = new XDedNode(s);
      	      	  if (sent == null) {
      	      	  	  sent = n;
      	      	  }
      	      	  
      	      	  if (!sentStack.empty()) {
      	      	  	  ((XDedNode)sentStack.peek()).addChild(n);
      	      	  }
      	      	  sentStack.push(n);
      	      	  
      	      	  eatWhiteSpace();
	      	  	  input.mark(1);
      	      	  int pk = input.read();
                  input.reset();
      	      	  // If the next byte is neither bracket, the token that follows is this leaf's
      	      	  // word, e.g. '(NN dog)' gives label NN and surface dog.
      	      	  if (pk != LEFT && pk != RIGHT) {
      	      	      // leaf node: read its surface word
	          	      n.setSurface(non_delim_or_whitespace());
      	      	  }
      	      	  
      	      } else if (c == RIGHT) {
      	      	  sentStack.pop();
      	      	  if (sentStack.empty()) {
      	      	  	  break;
      	      	  }
      	      } else if (c == -1) {
      	      	  break;
      	      } else {
      	      	  // Any other byte is reported and skipped, and parsing goes on.
      	      	  System.err.println("error, read '" + c + "'");
      	      }
      	  }
      	  
      } catch (IOException e) {
          System.err.println(e);
      }
      // Advancing here sets sent_ready before the caller next asks hasMoreSentences.
      next_position();

	  if (!sentStack.empty()) {
	      System.err.println("mismatched parens.");
	  }

	  // Heights and depths are filled in only after the whole tree is built, with the root at
	  // depth zero.
	  sent.setAllHeight();
	  sent.setDepth(0);
      return sent;
  }

  /**
   * Consumes spaces, tabs, CR and LF, then resets to the last mark so the first other byte, or end
   * of input, is read next.
   */
  protected void eatWhiteSpace() throws IOException {
      int c;
      do {
	  	  input.mark(1);
          c = input.read();
      } while (isspace(c) && c != -1);      // The -1 is redundant
      input.reset();
  }
  

  protected static boolean isspace(int b) {
      return b == ' ' || b == '\t' || b == '\r' || b == '\n';
  }

  
  /**
   * Collects bytes up to the next whitespace, bracket or end of input; the stopping byte is pushed
   * back by reset, so the caller still sees it.
   */
  protected String non_delim_or_whitespace() throws IOException {
      StringBuffer wordBuf = new StringBuffer(24);
      int c  = 0;
      while (!isspace(c) && c != LEFT && c != RIGHT && c != -1) {
      	  input.mark(1);
      	  c = input.read();
      	  if (!isspace(c) && c != LEFT && c != RIGHT) {
      	  	  wordBuf.append((char) c);
      	  }
      } 

      input.reset();
      return wordBuf.toString();
  }
  

  protected void next_position() {
      // Starts true so a '(' as the very first byte of the stream also counts as a sentence start.
      boolean at_newline=true; // whether we are at the begining of a line
      try {
          while (true) {
              input.mark(1);
	          int c = input.read();
	          if (c==-1) {
	          	  sent_ready = false;
	          	  if (path != null) input.close(); // a file opened here is released at its end
	              return;
	          }
	          else if (c=='\n') {
	          	  at_newline = true;
	          }
	          else if (isspace(c)) {
	          	 // nop
	          }
	          else if (at_newline && c==LEFT) {
	          	  // A '(' found after other text on the same line does not start a sentence; this
	          	  // one does, and reset pushes it back for nextSent.
	          	  sent_ready = true;
	          	  int dummy = 0;
	              input.reset();
	              break;
	          }
	          else {
	              at_newline = false;
	          }
          }
      } catch (IOException e) {
          System.err.println(e);
          sent_ready = false;
      }
  }
}
