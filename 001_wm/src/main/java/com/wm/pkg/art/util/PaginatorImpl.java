package com.wm.pkg.art.util;

import java.lang.reflect.Array;

/**
 * The Class PaginatorImpl.
 * 
 */
public class PaginatorImpl implements Paginator {

	/**
	 * The array is kept by reference and not copied, so later changes to it show up in pages built
	 * afterwards. null is allowed and yields no pages.
	 */
	private Object[] originalList;

	private int pagesize;

	public PaginatorImpl(Object[] originalList, int pagesize)
			throws IllegalArgumentException {
                super();
		// Rejecting a size of zero or less keeps getTotalPage from dividing by zero.
		if (pagesize <= 0)
			throw new IllegalArgumentException(INVALID_PAGESIZE);
		this.originalList = originalList;
		this.pagesize = pagesize;
	}

	private static final String INVALID_PAGESIZE = "Pagesize must be a positive integer.";

	/**
	 * Utility method to retrieve the first page.
	 * 
	 * @return the first page
	 */
	public Page getFirstPage() {

		Page result = null;
		if (originalList != null && originalList.length > 0) {
			result = new Page(1, getTotalPage(), pagesize, iterateFrom(0),this);
		}

		return result;
	}

	/**
	 * Utility method to retrieve the last page.
	 * 
	 * @return the last page
	 */
	public Page getLastPage() {
		Page result = null;
		if (originalList != null && originalList.length > 0) {
			int totalPage = getTotalPage();

			// Pages are numbered from 1. For example, 25 items with size 10 give totalPage 3,
			// startIndex 20, and a last page of 5 items.
			int startIndex = (totalPage - 1) * pagesize;
			result = new Page(totalPage, totalPage, pagesize,
					iterateFrom(startIndex),this);

		}
		return result;
	}

	/**
	 * Utility method to retrieve the next page.
	 * 
	 * @param currentPage the current page
	 * 
	 * @return the next page
	 */
	public Page getNextPage(Page currentPage) {
		if (currentPage == null)
			return getFirstPage();
		else if (currentPage.isLastPage())
			return currentPage;

		Page result = null;
		if (originalList != null) {
			// Page n starts at index (n-1)*pagesize, so the next page starts at pageNum*pagesize.
			result = new Page(currentPage.getPageNum() + 1, currentPage
					.getTotalPage(), pagesize,
					iterateFrom(currentPage.getPageNum() * pagesize),this);
		}

		return result;
	}

	/**
	 * Utility method to retrieve the previous page.
	 * 
	 * @param currentPage the current page
	 * 
	 * @return the previous page
	 */
	public Page getPrevPage(Page currentPage) {
		if (currentPage == null)
			return getFirstPage();
		else if (currentPage.isFirstPage())
			return currentPage;

		Page result = null;
		if (originalList != null) {
			result = new Page(currentPage.getPageNum() - 1, currentPage
					.getTotalPage(), pagesize, iterateFrom((currentPage
					.getPageNum() - 2) * pagesize),this);
		}

		return result;

	}

	/**
	 * This method is used to retrieve
	 * part of the array depending on the start index.
	 *
	 * @param startIndex the index of the first element
	 *
	 * @return Object[] the elements of one page
	 */
	private Object[] iterateFrom(int startIndex) {
		int totalSize = originalList.length;
		int endIndex = startIndex + pagesize;
		if(endIndex>totalSize)
			endIndex = totalSize;
		// The new array is built with the source's component type so the cast to Object[] keeps
		// that runtime type; a String[] source yields String[] pages.
		Object subList = Array.newInstance(
				originalList.getClass().getComponentType(), endIndex - startIndex);
		System.arraycopy(originalList, startIndex, subList, 0, endIndex - startIndex);
		return (Object[]) subList;
	}

	/**
	 * Utility method to retrieve the total page.
	 * 
	 * @return the total page
	 */
	private int getTotalPage() {
		if (originalList != null && originalList.length > 0) {
			int totalSize = originalList.length;
			// This is a ceiling division: 20 items with size 10 give 2 pages, and 21 items give 3.
			return (totalSize - 1) / pagesize + 1;
		}
		return 0;
	}
	
	/**
	 * Utility method to retrieve a given page for a given page num.
	 * 
	 * @return the page
	 */
	public Page getPage(Page currentPage, int pageNumber) {
		
		// With no current page, pageNumber is ignored and the first page is returned.
		if(currentPage == null){
			return getFirstPage(); 
		}
		
		// The range is checked against the total stored in currentPage, not recomputed from the
		// list.
		if(pageNumber <= 0 || pageNumber > currentPage.getTotalPage()){
			throw new IllegalArgumentException("Page number is not valid.");
		}
		
		Page result = null;
		if (pageNumber>0 && null != currentPage && originalList != null) {
			
			result = new Page(pageNumber, currentPage
					.getTotalPage(), pagesize, iterateFrom((pageNumber-1) * pagesize),this);
		}

		return result;
	}
	
	/**
	 * Utility method to retrieve the original total size.
	 * 
	 * @return The original total size
	 */
	public int getTotalSize() {
		if (originalList != null && originalList.length > 0) {
			int totalSize = originalList.length;
			return totalSize;
		}
		return 0;
	}

}
