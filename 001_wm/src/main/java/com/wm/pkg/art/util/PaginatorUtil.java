package com.wm.pkg.art.util;

/**
 * A utility class for the display of the Pagination function
 * in ART.
 * 
 */
public class PaginatorUtil 
{

	/**
	 * This method helps to determine and print the full 
	 * range of pages available for a given set of parameters.
	 * It displays the current page along with previous and next pages.
	 * In addition, it defaults to display a maximum range of 12 numbers
	 * for each display of page links, where 12 = 5 (previous pages) + 1 (current) + 
	 * 5 (next pages) + 2 (two links for start and last pages), 
	 * 
	 * 
	 * @param totalNumberOfPages the total number of pages
	 * @param pageNum the page num to reflect the links
	 */
	public static String[] getPages(int totalNumberOfPages, int pageNum)
	{
		int pageSize = 10;
		int startPageNumber = 1;
		int pageValue;
		int i = 0;
		int j;
		String pages[] = null;
		boolean noEnd = true;		
	
		if(totalNumberOfPages> pageSize)
		{
		 int startPageIndex=0;
			
			pages = new String[pageSize+1];
			if(pageNum > 5)
			{
				startPageNumber = pageNum -5;
				if(totalNumberOfPages - pageNum <= 5)
				{
					int pageDiff = (totalNumberOfPages - pageNum);
					startPageNumber = totalNumberOfPages - ((pageDiff)+(10 - pageDiff));
				}
					pages = new String [pageSize+2];
					pages[startPageIndex]=Integer.toString(startPageIndex+1);
					pages[startPageIndex+1]="...";
					startPageIndex+=2;									
	
			}
			
			for(i=startPageIndex;i< pages.length-2;i++)
			{
				pageValue=startPageNumber + i;
				pages[i] = Integer.toString(pageValue);			
				if(pageValue>= (totalNumberOfPages-1))
				{
				  pages[++i] = Integer.toString(startPageNumber+i);
				  noEnd = false;
				  break;
				}
			}
			
			if(noEnd)
			{
			  pages[i]="...";
			  pages[i+1] = Integer.toString(totalNumberOfPages);
			}
			else
			{
				String[] arr = new String[i+1];
				for(j=0;j<arr.length;j++)
				arr [j]= pages[j];						  			 
				return arr;
			}							
		}
		else
		{
		  pages = new String[totalNumberOfPages];
		  for(i=0;i<totalNumberOfPages;i++)
		  {
			pages[i] = Integer.toString(i+1);						
		  }
		}
		
		return pages;
	}
	

}
