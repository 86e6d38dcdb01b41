/*
 * Builds derivation nodes (LDvnNode) from a tree of LDedNode entries, each holding candidate
 * LSplit values. From a node it follows the head child chosen by each split down to the anchor,
 * and records every side child in order with an attachment kind. Each side child gets its own node
 * by a recursive call. Each stack split also gets its own node, in which the train node is the
 * foot. The three child vectors of a node stay parallel because every entry is inserted at the
 * same index in each. The dvndone flag on a split stops it from being processed twice.
 */
package edu.upenn.cis.ltagbank;

public class LElmFinder
{
  /**
   * Public entry point: builds the derivation node for root under the given split, and recursively
   * for every side child below it.
   */
  public static void TightSearch ( LDedNode root, LSplit split )
  {
    tightsch ( root, split );
  }
  
  /**
   * Builds the node owned by a stack split, walking the head path from node to the anchor. Side
   * children go in as usual, except the split's train node, which is marked FOOT and not descended
   * into.
   */
  private static void sim_tightsch ( LDedNode node, LSplit split )
  {
    // A split whose node is already built is skipped, which also stops the mutual recursion with
    // tightsch from repeating work.
    if ( split.dvndone )
      return;
    if ( split.splitType != LSplit.STACK_SPLIT )
    {
      LDebug.println ( "sim_tightsch ERROR" );
      return;
    }
    LDedNode curnode = node;
    LDedNode header;
    LDvnNode dvn = new LDvnNode ();
    LSplit cursplit = split, headsplit;
    int posi = 0, tmpposi;
    while ( curnode.children.size () != 0 )
    {
      header = null;
      headsplit = null;
      tmpposi = 0;
      for ( int k = 0; k < curnode.children.size (); k++ )
      {
        LDedNode subnode = ( LDedNode ) curnode.children.get ( k );
        // childSplit[k] selects which of child k's candidate splits this split commits to.
        LSplit subsplit = ( LSplit ) subnode.splits.get ( cursplit.childSplit [ k ] );
        if ( k == cursplit.headChildID )
        {
          header = subnode;
          headsplit = subsplit;
          tmpposi = posi;
        }
        else
        {
          // This compares with the stack split that was passed in, not with cursplit, so the foot
          // is recognised at any depth along the head path.
          if ( ( ( LStackSplit ) split ).trainNode == subnode )
          {
            dvn.childnode.insertElementAt ( subnode, posi );
            dvn.childsplit.insertElementAt ( subsplit, posi );
            dvn.childattach.insertElementAt ( new Integer ( LDvnNode.FOOT ), posi );
            posi++;
          }
          else
          {
            // Side children linked to the head by a shared PARef may be flattened, so that their
            // own children attach here instead.
            if ( curnode.hasproptag != LDedNode.NOTAG  &&  subnode.hasproptag != LDedNode.NOTAG  &&  PARef.hasPARelation ( cursplit.headChildNode.paref, subnode.paref ) && subsplit.splitType == LSplit.NORMAL_SPLIT )
            {
              posi += AttachByProp ( curnode, dvn, subnode, subsplit, posi );
            }
            else
            {
              dvn.childnode.insertElementAt ( subnode, posi );
              dvn.childsplit.insertElementAt ( subsplit, posi );
              SetAttachType ( curnode, subnode, dvn, posi );
              tightsch ( subnode, subsplit );
              posi++;
            }
          }
        }
      }
      if ( header == null )
      {
        LDebug.println ( "tightsch: headChildID Error" );
      }
      curnode = header;
      cursplit = headsplit;
      // Resetting posi to the head's slot makes entries found deeper along the head path land
      // between the left and right siblings already placed.
      posi = tmpposi;
    }
    // predposi records the anchor's slot among the ordered children. For example, with one left
    // sibling and one right sibling, predposi is 1.
    dvn.predposi = posi;
    dvn.anchor = curnode;
    split.dvndone = true;
    split.dvnlocalroot.add ( dvn );
  }

  /**
   * Builds the derivation node for a split. Any chain of stack splits is first unwound into
   * PREDAUX entries, then the head path is walked as in sim_tightsch, and stack splits met on it
   * are handled the same way.
   */
  private static void tightsch ( LDedNode node, LSplit split )
  {
    if ( split.dvndone )
      return;
    LDedNode curnode = node;
    LDedNode header;
    LDvnNode dvn = new LDvnNode ();
    LSplit cursplit = split, headsplit;
    int posi = 0, tmpposi;
    // Each stack split becomes a PREDAUX entry, is given its own node by sim_tightsch, and then
    // the walk continues from its train node using trainSplitID.
    while ( cursplit.splitType == LSplit.STACK_SPLIT )
    {
      LStackSplit temp1 = ( LStackSplit ) cursplit;
      dvn.childnode.insertElementAt ( curnode, posi );
      dvn.childsplit.insertElementAt ( cursplit, posi );
      dvn.childattach.insertElementAt ( new Integer ( LDvnNode.PREDAUX ), posi );
      posi++;
      sim_tightsch ( curnode, cursplit );
      LDedNode tmpparent = ( LDedNode ) temp1.trainNode.getParent ();
      boolean foundSMod = false;
      // The scan runs left to right over the train node's siblings and stops at the first label
      // starting with "V". If a label starting with "S" comes before it, foundSMod is set.
      for ( int k = 0; k < tmpparent.children.size (); k++ )
      {
        LDedNode subnode = ( LDedNode ) tmpparent.children.get ( k );
        if ( subnode.getLabel ().getPrimary ().startsWith ( "V" ) )
          break;
        if ( subnode.getLabel ().getPrimary ().startsWith ( "S" ) )
          foundSMod = true;
      }
      curnode = temp1.trainNode;
      cursplit = ( LSplit ) curnode.splits.get ( temp1.trainSplitID );
      if ( foundSMod == true )
        posi--;
    }
    LDedNode origin = curnode;
    LSplit orinsplit = cursplit;
    while ( curnode.children.size () != 0 )
    {
      header = null;
      headsplit = null;
      tmpposi = 0;
      for ( int k = 0; k < curnode.children.size (); k++ )
      {
        LDedNode subnode = ( LDedNode ) curnode.children.get ( k );
        LSplit subsplit = ( LSplit ) subnode.splits.get ( cursplit.childSplit [ k ] );
        if ( k == cursplit.headChildID )
        {
          // A head child whose split is not NORMAL_SPLIT is unwound in place like a stack split,
          // and the walk follows its train node.
          if ( subsplit.splitType != LSplit.NORMAL_SPLIT )
          {
            dvn.childnode.insertElementAt ( subnode, posi );
            dvn.childsplit.insertElementAt ( subsplit, posi );
            dvn.childattach.insertElementAt ( new Integer ( LDvnNode.PREDAUX ), posi );
            posi++;
            sim_tightsch ( subnode, subsplit );
            LDedNode tmpparent = ( LDedNode ) ( ( LStackSplit ) subsplit ).trainNode.getParent ();
            boolean foundSMod = false;
            for ( int k1 = 0; k1 < tmpparent.children.size (); k1++ )
            {
              LDedNode subnode1 = ( LDedNode ) tmpparent.children.get ( k1 );
              if ( subnode1.getLabel ().getPrimary ().startsWith ( "V" ) )
                break;
              if ( subnode1.getLabel ().getPrimary ().startsWith ( "S" ) )
                foundSMod = true;
            }
            header = ( ( LStackSplit ) subsplit ).trainNode;
            headsplit = ( LSplit ) header.splits.get ( ( ( LStackSplit ) subsplit ).trainSplitID );
            // This chooses the resume slot: after the PREDAUX entry normally, or before it when an
            // S label comes before the first V label.
            if ( foundSMod == false )
              tmpposi = posi;
            else
              tmpposi = posi - 1;
          }
          else
          {
            header = subnode;
            headsplit = subsplit;
            tmpposi = posi;
          }
        }
        else
        {
          if ( curnode.hasproptag != LDedNode.NOTAG  &&  subnode.hasproptag != LDedNode.NOTAG  &&  PARef.hasPARelation ( cursplit.headChildNode.paref, subnode.paref ) && subsplit.splitType == LSplit.NORMAL_SPLIT )
          {
            posi += AttachByProp ( curnode, dvn, subnode, subsplit, posi );
          }
          else
          {
            dvn.childnode.insertElementAt ( subnode, posi );
            dvn.childsplit.insertElementAt ( subsplit, posi );
            // SetAttachType inserts exactly one childattach value at posi, which keeps the three
            // vectors the same length.
            SetAttachType ( curnode, subnode, dvn, posi );
            tightsch ( subnode, subsplit );
            posi++;
          }
        }
      }
      if ( header == null )
      {
        LDebug.println ( "tightsch: headChildID Error" );
      }
      curnode = header;
      cursplit = headsplit;
      posi = tmpposi;
    }
    dvn.predposi = posi;
    dvn.anchor = curnode;
    // The node is stored on the first split that is not a stack split, which is the split reached
    // after the stack chain. Only when no stack splits were unwound is this the split that was
    // passed in.
    orinsplit.dvndone = true;
    orinsplit.dvnlocalroot.add ( dvn );
  }

  /**
   * Places modifi at posi, or flattens it into its children, and returns how many entries were
   * inserted so the caller can advance posi. A modifier with no children is always inserted as
   * itself and returns 1.
   */
  private static int AttachByProp ( LDedNode parent, LDvnNode dvn, LDedNode modifi, LSplit split, int posi )
  {
    int res = 0;
    boolean ifbyprop = false;
    if ( modifi.hasproptag != LDedNode.NOTAG 
        && parent.hasproptag != LDedNode.NOTAG 
        && modifi.children.size () != 0 )
    {
      ifbyprop = true;
      // Flattening needs every child to share a pastruct with some verb PARef of modifi. A single
      // child that fails this keeps modifi whole.
      for ( int k = 0; k < modifi.children.size (); k++ )
      {
        LDedNode comp = ( LDedNode ) modifi.children.get ( k );
        LSplit comsplit = ( LSplit ) comp.splits.get ( split.childSplit [ k ] );
        boolean ifhavecom = false;
        for ( int j = 0; j < modifi.paref.size (); j++ )
        {
          PARef tmpref1 = ( PARef ) modifi.paref.get ( j );
          if ( tmpref1.isverb == 0 )
            continue;
          for ( int j1 = 0; j1 < comp.paref.size (); j1++ )
          {
            PARef tmpref2 = ( PARef ) comp.paref.get ( j1 );
            if ( tmpref2.pastruct == tmpref1.pastruct )
            {
              ifhavecom = true;
              break;
            }
          }
        }
        if ( ifhavecom == false )
        {
          ifbyprop = false;
          break;
        }
      }
    }
    if ( ifbyprop )
    {
      for ( int k = 0; k < modifi.children.size (); k++ )
      {
        LDedNode comp = ( LDedNode ) modifi.children.get ( k );
        LSplit comsplit = ( LSplit ) comp.splits.get ( split.childSplit [ k ] );
        // posi + res keeps the children in order, because each recursive call may insert several
        // entries.
        res += AttachByProp ( parent, dvn, comp, comsplit, posi + res );
      }
    }
    else
    {
      dvn.childnode.insertElementAt ( modifi, posi );
      dvn.childsplit.insertElementAt ( split, posi );
      SetAttachType ( parent, modifi, dvn, posi );
      // The inserted modifier gets its own derivation node, built recursively.
      tightsch ( modifi, split );
      res++;
    }
    return res;
  }

  /**
   * Inserts exactly one attachment kind for child n2 of n1 at posi. The tests run in order, and
   * the first one that matches decides the kind.
   */
  private static void SetAttachType ( LDedNode n1, LDedNode n2, LDvnNode dvn, int posi )
  {
    if ( n1.hasproptag != LDedNode.NOTAG  &&  n2.hasproptag != LDedNode.NOTAG )
    {
      boolean find = false;
      PARef pf1 = null;
      for ( int j = 0; j < n1.paref.size (); j++ )
      {
        PARef tmpref1 = ( PARef ) n1.paref.get ( j );
        if ( tmpref1.isverb == 0 )
          continue;
        for ( int j1 = 0; j1 < n2.paref.size (); j1++ )
        {
          PARef tmpref2 = ( PARef ) n2.paref.get ( j1 );
          if ( tmpref2.pastruct == tmpref1.pastruct )
          {
            pf1 = tmpref2;
            find = true;
            break;
          }
        }
        if ( find == true )
          break;
      }
      if ( find == true )
      {
        // The shared argument's role label decides the kind: ARG0 or ARG1 give SUBSTI, ARGM gives
        // ADJOIN, and any other label, such as ARG2, gives AMBIGUOUS.
        String label = pf1.pastruct.arrlbl [ pf1.propidx ];
        if ( label.equals ( "ARG0" ) )
          dvn.childattach.insertElementAt ( new Integer ( LDvnNode.SUBSTI ), posi );
        else if ( label.equals ( "ARG1" ) )
          dvn.childattach.insertElementAt ( new Integer ( LDvnNode.SUBSTI ), posi );
        else if ( label.equals ( "ARGM" ) )
          dvn.childattach.insertElementAt ( new Integer ( LDvnNode.ADJOIN ), posi );
        else
          dvn.childattach.insertElementAt ( new Integer ( LDvnNode.AMBIGUOUS ), posi );
        return;
      }
    }
    // Children of a coordination are always adjoined.
    if ( n1.IsCoord () != 0 )
    {
      dvn.childattach.insertElementAt ( new Integer ( LDvnNode.ADJOIN ), posi );
      return;
    }
    // If n1 has any verb PARef but none is shared with n2, the child is treated as a modifier.
    if ( n1.hasproptag != LDedNode.NOTAG )
    {
      boolean find = false;
      for ( int j = 0; j < n1.paref.size (); j++ )
      {
        PARef tmpref1 = ( PARef ) n1.paref.get ( j );
        if ( tmpref1.isverb == 0 )
          continue;
        find = true;
        break;
      }
      if ( find == true )
      {
        dvn.childattach.insertElementAt ( new Integer ( LDvnNode.ADJOIN ), posi );
        return;
      }
    }
    // Under a label starting with S or V, a child whose second label part is SBJ, DTV, PUT or PRD
    // is substituted.
    if ( n1.getLabel ().getPrimary ().startsWith ( "S" ) || n1.getLabel ().getPrimary ().startsWith ( "V" ) )
    {
      if ( n2.getLabel ().getParts ().length > 1 )
      {
        String tmp = n2.getLabel ().getParts () [ 1 ];
        if ( tmp.equals ( "SBJ" ) || tmp.equals ( "DTV" ) || tmp.equals ( "PUT" ) || tmp.equals ( "PRD" ) )
        {
          dvn.childattach.insertElementAt ( new Integer ( LDvnNode.SUBSTI ), posi );
          return;
        }
      }
    }
    // Under PP, an NP, S or SBAR child is the object and is substituted.
    if ( n1.getLabel ().getPrimary ().equals ( "PP" ) )
    {
      String tmp = n2.getLabel ().getPrimary ();
      if ( tmp.equals ( "NP" ) || tmp.equals ( "S" ) || tmp.equals ( "SBAR" ) )
      {
        dvn.childattach.insertElementAt ( new Integer ( LDvnNode.SUBSTI ), posi );
        return;
      }
    }
    // This needs an exact S or V label. Punctuation is adjoined and any other child is AMBIGUOUS,
    // so VP does not reach this test.
    if ( n1.getLabel ().getPrimary ().equals ( "S" ) || n1.getLabel ().getPrimary ().equals ( "V" ) )
    {
      String tmp = n2.getLabel ().getPrimary ();
      if ( tmp.equals ( "." ) || tmp.equals ( "," ) || tmp.equals ( "?" ) || tmp.equals ( "'" ) || tmp.equals ( "--" ) || tmp.equals ( "``" ) || tmp.equals ( "''" ) )
        dvn.childattach.insertElementAt ( new Integer ( LDvnNode.ADJOIN ), posi );
      else
        dvn.childattach.insertElementAt ( new Integer ( LDvnNode.AMBIGUOUS ), posi );
    }
    else
    {
      // Example: under VP, an untagged NP child fails every earlier test and is marked ADJOIN
      // here.
      dvn.childattach.insertElementAt ( new Integer ( LDvnNode.ADJOIN ), posi );
      return;
    }
  }
}
