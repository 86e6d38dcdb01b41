package edu.upenn.cis.ltagbank;

public class LStackSplit extends LSplit
{
    public LDedNode trainNode;		// either S or main VP
    public int trainSplitID;

    public LDedNode mainNode;		// main VP
    public int mainSplitID;		// id of VP's split
    public LDedNode mainTermNode;	// terminal node of main VP, for
					// multiple SIUs settings

    public LStackSplit(LDedNode headChild, int headChildid, int []child, LDedNode term)
    {
	super(headChild,headChildid,child,term);

	splitType = STACK_SPLIT;
    }

    /**
     * splitid must index trainNode.splits.
     */
    public void setMain(LDedNode train, int splitid){
        // don't forget trainNode and trainSplitID, use them for mainNode
        trainNode = train;
        trainSplitID = splitid;
        
        LSplit train_split = (LSplit)trainNode.splits.get(splitid);

	if(train_split.splitType == LSplit.NORMAL_SPLIT){
	    mainNode = trainNode;
	    mainSplitID = splitid;

	    mainTermNode = ((LNormalSplit)train_split).termNode;
	}else{
	    // A stacked train split passes on its already resolved main, so mainNode never points at a
	    // stack split's train.
	    mainNode = ((LStackSplit)train_split).mainNode;
	    mainSplitID = ((LStackSplit)train_split).mainSplitID;

	    mainTermNode = ((LStackSplit)train_split).mainTermNode;
	}

    }
}
