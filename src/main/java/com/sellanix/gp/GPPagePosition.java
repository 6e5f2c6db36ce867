/*
 * Describes what a page view shows: a left and a right document, each with a start segment and a
 * segment count, plus justification, pinch and animation flags.
 */
package com.sellanix.gp;

public class GPPagePosition {

  public static String TAG = "com.sellanix.gp.GPPagePosition";

  public GPDocument l_document;
  public int l_startSegment;
  public int l_numSegments;
  
  public GPDocument r_document;
  public int r_startSegment;
  public int r_numSegments;

  /**
   * Holds one of the kJustify constants: -1 for left, 0 for centre, 1 for right.
   */
  public int justifyPagePosition;
  public final static int kJustifyPageLeft = -1;
  public final static int kJustifyPageRight = 1;
  public final static int kJustifyPageCenter = 0;

  public Boolean isPinch = false;

  public Boolean suppressAnimations = false;

  public GPPagePosition() {
    
  }
  
  /**
   * Builds a one-document position. The right side is cleared to no document, start -1 and count
   * 0, and the left side takes the given document and segment values.
   */
  static public GPPagePosition initWithDocument(GPDocument d, int firstSegmentNumber, int lastSegmentNumber) {
    GPPagePosition new_position = new GPPagePosition();
    new_position.setRightDocument(null, -1, 0);
    
    new_position.setLeftDocument(d, firstSegmentNumber, lastSegmentNumber);
    return new_position;
  }
  
  public void setLeftDocument(GPDocument d, int first, int last) {
    l_document = d;
    l_startSegment = first;
    l_numSegments = last;
  }
  
  public void setRightDocument(GPDocument d, int first, int last) {
    r_document = d;
    r_startSegment = first;
    r_numSegments = last;
  }
  
}
