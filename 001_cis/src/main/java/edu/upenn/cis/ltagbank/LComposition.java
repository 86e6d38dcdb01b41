package edu.upenn.cis.ltagbank;

/**
 * keep a template and used operations
 */
public class LComposition
{   /**
     * reference to a template
     */
    public LTemplate template;
    /**
     * templateid
     */
    public int templateid;
    /**
     * anchor
     */
    public String lexitem;
    /**
     * head position
     */
    public int headinall;
    /**
     * Nodes where operations are implemented
     */
    public LSharedNode childnode[];
    /**
     * for each childnode, we record how the operation be applied
     */
    public byte childatch[];
    /**
     * for each childnode, we record which node in this template
     * the operation be applied
     */
    public int childaddr[];
    /**
     * reference to p1
     */
    public int p1id;
    /**
     * reference to p1sum
     */
    public int p1sumid;
    /**
     * inside value
     */
    public double in;
    /**
     * outside value
     */
    public double out;
    /**
     * best children found while decoding
     */
    public LComposition childbest[];
    /**
     * for decoding
     */
    public double max;

    /**
     * The four child arrays share one length, and index i describes the same child slot in each of
     * them.
     */
    public LComposition(int size)
    {   childnode=new LSharedNode[size];
        childaddr=new int[size];
        childatch=new byte[size];
        childbest=new LComposition[size];
    }
    /**
     * our top down assignment
     * for TopOne decoding
     */
    public void TopOne()
    {   //update stat
        // freqTemplate must already hold an Integer at templateid. This walks childbest, so Decode
        // must run first.
        int i=((Integer)LGrammar.freqTemplate.get(templateid)).intValue();
        LGrammar.freqTemplate.set(templateid,new Integer(i+1));
        LGrammar.AddLexTemp(lexitem,templateid);
        double nab=0;
        for(i=0;i<childbest.length;i++)
        {   if(childbest[i]!=null)
            {   childbest[i].TopOne();}
        }
    }
    /**
     * our top down assignment
     * for Decoding
     */
    public void Decode()
    {   //default max
        // 1 is the identity for the product over slots.
        max=1;
        for(int i=0;i<childnode.length;i++)
        {   if(childnode[i]!=null)
            {   //find a max substituend
                // Starting at 0 means only a strictly positive score picks a child. If all scores
                // are 0, childbest[i] keeps its earlier value and max becomes 0.
                double iimax=0;
                for(int j=0;j<childnode[i].compo.size();j++)
                {   LComposition iichild= (LComposition) childnode[i].compo.get(j);
                    LP2Tuple iitp2=new LP2Tuple(iichild.templateid,templateid,
                    childaddr[i],childatch[i]);
                    Integer iip2=(Integer)LGrammar.hashP2.get(iitp2);

                    // Candidates are ranked by their inside value, not by their own max.
                    double iiv=iichild.in*
                    LGrammar.p2[iip2.intValue()];
                    
                    //find max sub
                    if(iiv>iimax)
                    {   iimax=iiv;
                        childbest[i]=iichild;
                    }
                }
                //fill in P2
                max*=iimax;
                // The comparison is true only for NaN.
                if(max!=max){LDebug.println("sub NaN Detected.");}
            }
        }
        //fill in P1
        if(Test.uselex==1)max*=LGrammar.p1[p1id];
        //correct bad choice
        if(max==0)max=Double.MIN_VALUE;
    }
   /**
     * accumlate for P1 in EM training
     */
    public void MaxP1(double datasize)
    {   double v;
        // Expected count: in already includes p1 when uselex is 1, so it is divided out. Example:
        // in 0.02, out 0.5, p1 0.1, datasize 10 gives 0.01.
        if(Test.uselex==1)
        {   v=in*out/LGrammar.p1[p1id]/datasize;}
        else
        {   v=in*out/datasize;}
        // This floor keeps every seen pair counted with a nonzero value.
        if(v==0)v=Double.MIN_VALUE;
        LGrammar.newp1[p1id]+=v;
        LGrammar.p1sum[p1sumid]+=v;
    }
    /**
     * accumlate for P2 in EM training
     */
    public void MaxP2(double datasize)
    {   //for each child
        // This has the same structure as Outside, and the cost grows with the square of the slot
        // count.
        for(int i=0;i<childnode.length;i++)
        {   if(childnode[i]!=null)
            {   //calculate val resulted from concat of others
               
                double val=1;
                //for other child except this, multi
                for(int j=0;j<childnode.length;j++)if(j!=i&&childnode[j]!=null)
                {   LSharedNode nodeother= childnode[j];
                    //for possible children, sum up
                    double sum=0;
                    for(int k=0;k<nodeother.compo.size();k++)
                    {   LComposition cother=(LComposition)
                        nodeother.compo.get(k);
                        LP2Tuple tother=new LP2Tuple(cother.templateid,
                        templateid,childaddr[j],childatch[j]);
                        Integer iother=(Integer)LGrammar.hashP2.get(tother);
                        sum+=cother.in*LGrammar.p2[iother.intValue()];
                    }//end for k
                    //multi then
                    val*=sum;
                }//end for j
                if(val!=val)LDebug.println("val NaN Detected.");
                
                //accum for each possible children
                LSharedNode nodeme=childnode[i];
                for(int j=0;j<nodeme.compo.size();j++)
                {   LComposition cme=(LComposition) nodeme.compo.get(j);
                    LP2Tuple tme=new LP2Tuple(cme.templateid,templateid,
                    childaddr[i],childatch[i]);
                    int ime=((Integer)LGrammar.hashP2.get(tme)).intValue();
                    
                    LP2SumTuple tsum=new LP2SumTuple(
                    templateid,childaddr[i],childatch[i]);
                    int isum=((Integer)LGrammar.hashP2Sum.get(tsum)).intValue();
                    
                    // Example: out 0.5, val 0.2, in 0.1, p2 0.4 and datasize 2 give 0.002. The
                    // same value also goes into the slot's sum entry.
                    double v=out*val*cme.in*LGrammar.p2[ime]/datasize;
                    LGrammar.newp2[ime]+=v;
                    LGrammar.p2sum[isum]+=v;
                }//end for j
            }//end if
        }//end for i
    }
    /**
     * inside algorithm
     */
    public void Inside()  
    {   //val of this derivation is inside prob of each child
        // Bottom-up pass: every candidate child must already hold its own in. Example: slot sums
        // 0.3 and 0.5 with p1 0.2 give in = 0.3*0.5*0.2 = 0.03.
        double val=1;
        for(int i=0;i<childnode.length;i++)
        {   if(childnode[i]!=null)
            {   
                double sum=0;
                for(int j=0;j<childnode[i].compo.size();j++)
                {   LComposition ichild=(LComposition)
                    childnode[i].compo.get(j);
                    LP2Tuple tother=new LP2Tuple(ichild.templateid,
                    templateid,childaddr[i],childatch[i]);
                    // The lookup returns null unless collect registered this tuple, and intValue
                    // would then throw.
                    Integer iother=(Integer)LGrammar.hashP2.get(tother);
                    
                    sum+=ichild.in*LGrammar.p2[iother.intValue()];
                }
                //fill in child prob
                val*=sum;
                if(val!=val)LDebug.println("sub NaN Detected.");    
            }
        }
        //fill in P1
        if(Test.uselex==1)
        {   in=val * LGrammar.p1[p1id];}
        else 
        {   in=val;}
        // This floor keeps zero from spreading into later products.
        if(in==0)in=Double.MIN_VALUE;
    }
    /**
     * outside algorithm
     */
    public void Outside()
    {   //for each child
        // Top-down pass: this out must be final before the call. The result is added into each
        // child's out, so child outs must be cleared beforehand.
        for(int i=0;i<childnode.length;i++)
        {   if(childnode[i]!=null)
            {   //calculate val resulted from concat of others
               
                // val is the product, over the other filled slots, of each slot's sum of in*p2. It
                // stays 1 when this is the only filled slot.
                double val=1;
                //for other child except this, multi
                for(int j=0;j<childnode.length;j++)if(j!=i&&childnode[j]!=null)
                {   LSharedNode nodeother= childnode[j];
                    //for possible children, sum up
                    double sum=0;
                    for(int k=0;k<nodeother.compo.size();k++)
                    {   LComposition cother=(LComposition)
                        nodeother.compo.get(k);
                        LP2Tuple tother=new LP2Tuple(cother.templateid,
                        templateid,childaddr[j],childatch[j]);
                        Integer iother=(Integer)LGrammar.hashP2.get(tother);
                        sum+=cother.in*LGrammar.p2[iother.intValue()];
                    }//end for k
                    //multi then
                    val*=sum;
                }//end for j
                if(val!=val)LDebug.println("val NaN Detected.");
                
                //accum for each possible children
                LSharedNode nodeme=childnode[i];
                for(int j=0;j<nodeme.compo.size();j++)
                {   LComposition cme=(LComposition) nodeme.compo.get(j);
                    LP2Tuple tme=new LP2Tuple(cme.templateid,templateid,
                    childaddr[i],childatch[i]);
                    Integer ime=(Integer)LGrammar.hashP2.get(tme);
                    
                    //fill out of child, concat my out, my p2 childout 
                    //fill child[i].compo[j].out+=out*val*P2(me|child)
                    if(Test.uselex==1)
                    {   cme.out+=val*LGrammar.p2[ime.intValue()]*out*LGrammar.p1[cme.p1id];}
                    else 
                    {   cme.out+=val*LGrammar.p2[ime.intValue()]*out;}
                    if(cme.out==0)cme.out=Double.MIN_VALUE;
                }//end for j
            }//end if
        }//end for i
    }
    /**
     * collect stat from nodes
     * assign p1 and p2 ids
     */
    public void collect()
    {   Integer ti=(Integer)LGrammar.hashP1Sum.get(new Integer(templateid));
        if(ti==null)
        {   LGrammar.hashP1Sum.put(new Integer(templateid),
            new Integer(LGrammar.hashP1Sum.size()));
            ti=(Integer)LGrammar.hashP1Sum.get(new Integer(templateid));
        }
        p1sumid=ti.intValue();
        
        //assign p1 id
        LP1Tuple ltp1=new LP1Tuple(lexitem,templateid);
        ti=(Integer)LGrammar.hashP1.get(ltp1);
        if(ti==null)
        {   LGrammar.hashP1.put(ltp1,new Integer(LGrammar.hashP1.size()));
            ti=(Integer)LGrammar.hashP1.get(ltp1);
        }
        p1id=ti.intValue();
        
        //assign p2 id
        //for each child
        for(int i=0;i<childnode.length;i++)
        {   if(childnode[i]!=null)
            {   //collect from the child
                // The shared node's collect runs before this slot's tuples are registered.
                childnode[i].collect();
               
                //for each possible p2
                for(int j=0;j<childnode[i].compo.size();j++)
                {   LComposition cj= (LComposition)
                    childnode[i].compo.get(j);
                    
                    // A sum entry is registered only if the slot has at least one candidate. An
                    // empty slot registers nothing.
                    LP2SumTuple ltp2sum=new LP2SumTuple(templateid,
                    childaddr[i],childatch[i]);
                    ti=(Integer)LGrammar.hashP2Sum.get(ltp2sum);
                    if(ti==null)
                    {   LGrammar.hashP2Sum.put(ltp2sum,
                        new Integer(LGrammar.hashP2Sum.size()));
                        ti=(Integer)LGrammar.hashP2Sum.get(ltp2sum);
                    }
                    
                    LP2Tuple ltp2=new LP2Tuple(cj.templateid,templateid,
                    childaddr[i],childatch[i]);
                    ti=(Integer)LGrammar.hashP2.get(ltp2);
                    if(ti==null)
                    {   LGrammar.hashP2.put(ltp2,new Integer(LGrammar.hashP2.size()));
                        ti=(Integer)LGrammar.hashP2.get(ltp2);
                    }
                }
            }//end if
        }//end for i
    }
    /**
     * print out this derivation for debugging
     */
    public void printCompo()
    {   System.out.println(lexitem+" \t\t "+template);
        // Only kinds 1 and 2 print a line.
        for(int i=0;i<childnode.length;i++)
        {   String str="\t"+templateid+"("+childaddr[i]+") ";
            switch(childatch[i])
            {   case 1:
                str+="<-- "+childnode[i].root;break;
                case 2:
                str+="<-- "+childnode[i].root;break;
                case 3: //adjoining
                str+="*";break;
            }//end switch
            if(childatch[i]==1||childatch[i]==2)
            {   System.out.println(str);}
        }//end for i
        for(int i=0;i<childnode.length;i++)
        {   if(childatch[i]!=3)
            {   childnode[i].printShared();}
        }//end for i
    }
    /**
     * template register.
     * get all info from hehavior of parser
     */
    public void Register(byte type, String anchor,
    LDedNode root, LDedNode foot, LDvnNode dvnroot)
    {   //get anchor
        lexitem=anchor;
        //get head position
        headinall=dvnroot.predposi;
        //get template
        StringBuffer tstr=new StringBuffer();
        //get handle of elementary tree
        if(type==0)tstr.append(
        "=> "+root.getLabel().getPrimary()+" - ");
        else  tstr.append(foot.getLabel().getPrimary()+" <= "+
        root.getLabel().getPrimary()+" - ");
        
        //for rest children
        for(int i=0;i<childnode.length;i++)
        {   LDedNode node=(LDedNode)dvnroot.childnode.get(i);
           
            //for anchor
            if(i==dvnroot.predposi)
            {   tstr.append(dvnroot.anchor.getLabel().getPrimary());
                if(dvnroot.anchor.isEmpty())
                {   tstr.append("e");}
                tstr.append("& ");
            }
           
            //only for leaf and foot nodes
            if(childatch[i]==0)
            {   tstr.append(node.getLabel().getPrimary());
                if(node.isEmpty())
                {   tstr.append("e");}
                tstr.append(" ");
            }
            else if(childatch[i]==3)
            {   tstr.append(node.getLabel().getPrimary());
                if(node.isEmpty())
                {   tstr.append("e");}
                tstr.append("* ");
            }
        }//end for i
        
        //if anchor on the right
        if(childnode.length==dvnroot.predposi)
        {   tstr.append(dvnroot.anchor.getLabel().getPrimary());
            if(dvnroot.anchor.isEmpty())
            {   tstr.append("e");}
            tstr.append("& ");
        }
        
        String sourcestr=tstr.toString().trim();
        // The size is taken before getEleID so that an id equal to it marks a template created by
        // this call. Only then are the template fields kept; a repeated template fills a scratch
        // copy, since childaddr[] belongs to this composition and is set on every call.
        int maxid=LGrammar.baseTemplate.size();
        this.templateid=LGrammar.getEleID(sourcestr);
        LTemplate shared=(LTemplate)LGrammar.baseTemplate.get(templateid);
        template=(maxid==templateid)?shared:new LTemplate();
        {   template.xtagtype=type;
            template.baseid=templateid;
            template.handle=sourcestr;
            template.root=root.getLabel().getPrimary();
            template.anchor=dvnroot.anchor.getLabel().getPrimary();
            if(foot!=null)template.spine=foot.getLabel().getPrimary();
            //get leaves
            int mm=1;
            for(int i=0;i<childnode.length;i++)
            {   if(childatch[i]==0||childatch[i]==3)
                {   mm++;}
            }//end for i
            //set
            template.leaves=new String[mm];
            
            //set leaves
            //anchor on left
            int lex=1;
            // mc becomes 1 once the anchor is placed, which shifts later leaves right by one.
            int mc=0;
            for(int i=0;i<childnode.length;i++)
            {   if(i==dvnroot.predposi)
                {   //set head
                    template.headidx=lex-1;
                    template.leaves[lex-1]=dvnroot.anchor.getLabel().getPrimary();
                    mc=1;
                }
                //decide visitfrom
                switch(childatch[i])
                {   case 0:
                    template.leaves[lex-1+mc]=childnode[i].root;
                    // Example: with kind-0 children at slots 0 and 1 and predposi 1, the leaves
                    // are [NP, V, NP] and childaddr is [1, 3]. These are 1-based leaf positions.
                    childaddr[i]=lex+mc;lex++;
                    break;
                    case 1:
                    // Kinds 1 and 2 take no leaf. They point at the 1-based position of the leaf
                    // before them, or 0 if there is none.
                    childaddr[i]=lex-1+mc;
                    break;
                    case 2:
                    childaddr[i]=lex-1+mc;
                    break;
                    case 3: //adjoining
                    template.footidx=lex-1+mc;
                    template.leaves[lex-1+mc]=foot.getLabel().getPrimary();
                    childaddr[i]=lex+mc;
                    lex++;
                    break;
                }//end switch
            }//end for i
            if(childnode.length==dvnroot.predposi)
            {   template.headidx=lex-1;
                template.leaves[lex-1]=dvnroot.anchor.getLabel().getPrimary();}
        }
        template=shared;
        // This runs for every registration, whether or not the template is new.
        LGrammar.AddtoLex(dvnroot.anchor.getSurface(),templateid);
    }
}
