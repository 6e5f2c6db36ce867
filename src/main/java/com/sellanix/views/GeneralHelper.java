/*
 * Helpers for plain strings. TildeSplit splits a '^'- or '|'-delimited record into fields,
 * cleanName cuts a name at " - iPad", and removeChars drops every character that appears in a
 * given array, using contains to test each one.
 */
package com.sellanix.views;

import java.util.ArrayList;

public class GeneralHelper
{
  
  public static String TAG = "com.sellanix.views.GaleryHelper";
  


  /**
   * Input must be non-empty and is assumed to start and end with a delimiter. For example, "^a|b^"
   * becomes "^a^b" once the last character is dropped, splits to "", "a", "b", and returns [a, b]
   * after the first element is skipped.
   */
  public static ArrayList<String> TildeSplit(String input)
  {
    input = input.replace('|', '^');
    
    // '^' is a regex anchor, so it has to be escaped to split on the literal character
    String[] ret = input.substring(0, input.length()-1).split("\\^");
    ArrayList<String>  retList = new ArrayList<String>();
    for (int i = 1; i < ret.length; i++)
    {
      retList.add(ret[i]);
    }
    return retList;
  }

  static public String cleanName( String in)
  {
    String out = in;
    if (out != null)
    {
      int pos = out.indexOf(" - iPad");
      if (pos != -1)
      {
        out = out.substring(0, pos);
      }
    }
    return out;
  }
  
  public static String removeChars(String str, char[] charsRemove)
  {
      StringBuffer strBuff = new StringBuffer();
      for(int i=0; i<str.length(); i++) 
      {
          if (!contains(str.charAt(i), charsRemove))
          {
              strBuff.append(str.charAt(i));
          }  
      }
      
      return strBuff.toString();
  }

  public static boolean contains(char c, char[] charsRemove)
  {    
      for (int i=0; i<charsRemove.length; i++)
      {
          if (c==charsRemove[i])
          {
              return true;
          }
      }
      
      return false;
  }
  

  
}
