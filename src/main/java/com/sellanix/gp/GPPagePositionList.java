package com.sellanix.gp;

import Helpers.Helper;

import android.util.Log;

import java.util.ArrayList;

public class GPPagePositionList
{
	public ArrayList<GPPagePosition> pagePositions;
	public int pageCount;
	public int specialPageCount;
	public int shortcutPageCount;
	public int pinchPageCount;
	public int currentPage;
	public int orientation;
	public GPPagePosition currentDocument;
	
	public static final int UIInterfaceOrientationPortrait = 1;
	public static final int UIInterfaceOrientationUpsideDown = 4;
	public static final int UIInterfaceOrientationLandscapeLeft = 2;
	public static final int UIInterfaceOrientationLandscapeRight = 3;
	
	public static Boolean UIInterfaceOrientationIsPortrait (int inOrientation) {
		return (inOrientation == 1 /*portrait*/ || inOrientation == 4 /*upside down*/);
	}
	public static Boolean UIInterfaceOrientationIsLandscape (int inOrientation) {
		return (inOrientation == 2 /*landscape left*/ || inOrientation == 3 /*landscape right*/);
	}
	
	public static GPPagePositionList initWithInterfaceOrientation (int inOrientation, GPEdition issue) {
		Boolean inLandscape = UIInterfaceOrientationIsLandscape(inOrientation);
		GPPagePositionList positionList = new GPPagePositionList();
		positionList.build(inLandscape, issue);
		return positionList;
	}
	
	public GPPagePositionList () {
		pagePositions = new ArrayList<GPPagePosition>();
	}
	
	
	public GPPagePosition pagePositionAtIndex(int thisIndex) {
		if (thisIndex >= pagePositions.size()) {
			Helper.oppLog (Log.ERROR, "GPPagePositionList", "Page Position out of range");
			return null;
		}
		return pagePositions.get(thisIndex);
		
	}
	
	public ArrayList<GPPagePosition> allPositions() {
		return pagePositions;
	}
	
	
	public GPPagePosition findPagePositionForDocument(GPDocument doInfo)
	{
		for(GPPagePosition pagePos : pagePositions)
		{
			if(pagePos.l_document == doInfo || pagePos.r_document == doInfo)
			{
				return pagePos;
			}
		}
		
		return null;
	}
	
	public int findPageIndexForDocument(GPDocument doInfo, int segNo)
	{
		int returnIndex = 0;
		for(GPPagePosition pagePos : pagePositions)
		{
			if((pagePos.l_document != null && pagePos.l_document == doInfo && pagePos.l_startSegment == segNo) ||
					(pagePos.r_document != null && pagePos.r_document == doInfo && pagePos.r_startSegment == segNo))
			{
				return returnIndex;
			}
			
			returnIndex++;
		}
		
		return -1;
		
	}
	
	public int pageCountForNthPage (int pageIndex) {
		int returnCount = 1;
		for(GPPagePosition pagePos : pagePositions)
		{
			if ((pagePos.l_document != null && (--pageIndex == -1))  
						|| (pagePos.r_document != null && (--pageIndex == -1))) {
				return returnCount;
			}
			returnCount++;
		}
		return -1;
	}
	/**
	 * 
	 * @return count of items in the page positions list
	 */
	public int count() {
		return pagePositions.size();
	}
	
	public boolean isEven(int value) {
		return (1 & ~value) != 0;
	}
	/**
	 * build iterates through the documentList of the given edition.
	 * A new pagePosition object is created from the information therein and added
	 * to the pagePositions list.
	 * 
	 * Building the landscape objects pages are paired: a pagePosition is kept as
	 * the left record, and the next document (or pinch segment) is added as the
	 * right document of that left record, after which the left record is cleared.
	 * 
	 * The last step is to update the model elements for control access to the data.
	 * 
	 * @param isLandscape
	 * @param issue
	 */
	public void build(Boolean isLandscape, GPEdition issue)
	{
		ArrayList<GPPagePosition> newPagePositions = new ArrayList<GPPagePosition>();
		int numInCol = 0;
		int shortcutPageCount = 0;
		int specialPageCount = 0;
		int pinchPageCount = 0;
		int storyIndex = 0;
		GPPagePosition leftRecord = null;
		int previousJustify = 0;
		
		for(GPDocument doInfo : issue.documentList)
		{
			if (issue.orientation == GPEdition.eSupportsHalf) {
				GPPagePosition pP;
				if ((doInfo.docType == GPDocument.INDESIGN_PLANNED) || (doInfo.docType == GPDocument.INDESIGN_SHORTCUT)) {
					storyIndex++;
				}
				
				// right side position (left null)
				if (isLandscape && isEven(storyIndex) && storyIndex > 2) {
					
					if (leftRecord != null)
					{
						leftRecord.setRightDocument(doInfo, 0, doInfo.numSegments);
						leftRecord = null;
					}
					else
					{
						pP =  GPPagePosition.initWithDocument(doInfo, 0, doInfo.numSegments );
						newPagePositions.add(pP);
						if ((doInfo.docType == GPDocument.INDESIGN_PLANNED) || (doInfo.docType == GPDocument.INDESIGN_SHORTCUT))
							numInCol++;
						else
							specialPageCount++;
						previousJustify = 0;
					}
				}
				else if ((doInfo.docType == GPDocument.INDESIGN_PLANNED) || (doInfo.docType == GPDocument.INDESIGN_SHORTCUT)) {//left position (right null)
					pP =  GPPagePosition.initWithDocument(doInfo, 0, doInfo.numSegments );
					newPagePositions.add(pP);
					numInCol++;
					leftRecord = null;
					if (doInfo.docType == GPDocument.INDESIGN_SHORTCUT)
						shortcutPageCount ++;
					previousJustify = 0;
					if (storyIndex > 2) {
						leftRecord = pP;
					}
				}
				else { // special page
					pP =  GPPagePosition.initWithDocument(doInfo, 0, doInfo.numSegments );
					newPagePositions.add(pP);
					specialPageCount++;
					leftRecord = null;
					previousJustify = 0;
				}
			}
			else if (doInfo.docType == GPDocument.INDESIGN_PINCHPAGE) 
			{
				for (int i=0; i< doInfo.numSegments; i++) {
					pinchPageCount++;
					if (leftRecord != null && leftRecord.r_document == null)
					{
						// Since we're pairing pages we don't want to include one pagePosition
						// and much of another.
						leftRecord.setRightDocument(doInfo, i, 1);
						leftRecord = null;	
					}
					else
					{
						leftRecord = null;	
						GPPagePosition pP = GPPagePosition.initWithDocument(doInfo, i, 1);
						newPagePositions.add(pP);
						pP.isPinch = true;
						int justifyPagePosition = 0;
						if (!isLandscape && numInCol > 0) {
							justifyPagePosition = (previousJustify == 1) ? -1 : 1;
						}
						
						pP.justifyPagePosition = justifyPagePosition;
						previousJustify = justifyPagePosition;
						numInCol++;
						
						if (isLandscape && isEven(pinchPageCount))
						{
							// Set left only to create a pair.
							leftRecord = pP;
						}
					}
				}
			}
			else if ((doInfo.docType == GPDocument.INDESIGN_PLANNED) || (doInfo.docType == GPDocument.INDESIGN_SHORTCUT)) {
				GPPagePosition pP =  GPPagePosition.initWithDocument(doInfo, 0, doInfo.numSegments );
				newPagePositions.add(pP);
				numInCol++;
				leftRecord = null;	
				
				if (doInfo.docType == GPDocument.INDESIGN_SHORTCUT)
					shortcutPageCount ++;
				previousJustify = 0;	
				
			}
			else {
				GPPagePosition pP =  GPPagePosition.initWithDocument(doInfo, 0, doInfo.numSegments );
				newPagePositions.add(pP);
				specialPageCount++;
				leftRecord = null;	
				previousJustify = 0;
			}
		}
		
		// At this point we have built, now update our local variables.
		
		// save items
		pageCount = numInCol;
		this.specialPageCount = specialPageCount;
		this.shortcutPageCount = shortcutPageCount;
		this.pinchPageCount = pinchPageCount;
		pagePositions = newPagePositions;
		
	}
	
}
