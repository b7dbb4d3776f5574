package com.wm.pkg.art.util;

/**
 * The Interface Paginator.
 *
 */
public interface Paginator {

	/**
	 * Utility method to retrieve the first page.
	 * 
	 * @return the first page
	 */
	public Page getFirstPage();

	/**
	 * Utility method to retrieve the last page.
	 * 
	 * @return the last page
	 */
	public Page getLastPage();

	/**
	 * Utility method to retrieve the next page.
	 * 
	 * @param currentPage the current page
	 * 
	 * @return the next page
	 */
	public Page getNextPage(Page currentPage);
	
	/**
	 * Utility method to retrieve the previous page.
	 * 
	 * @param currentPage the current page
	 * 
	 * @return the previous page
	 */
	public Page getPrevPage(Page currentPage);
	
	/**
	 * Utility method to retrieve a given page. 
	 * 
	 * @param currentPage the current page
	 * @param pageNumber the number of the page to retrieve
	 * @return the requested page
	 */
	public Page getPage(Page currentPage, int pageNumber);
	
	/**
	 * Utility method to retrieve the original total size.
	 * 
	 * @return The original total size
	 */
	public int getTotalSize();

}
