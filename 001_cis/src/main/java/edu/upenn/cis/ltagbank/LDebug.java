/*
 * Prints debug messages to standard error with a fixed prefix; every type takes the default
 * branch.
 */
package edu.upenn.cis.ltagbank;

public class LDebug
{   private static int LD_GENERAL;
    
    public static void println(String str)
    {   println(str,LD_GENERAL);}
    public static void println(String str,int type)
    {   switch(type)
        {   default:
            System.err.println("MyDebug: "+str);
        }
    }
}
