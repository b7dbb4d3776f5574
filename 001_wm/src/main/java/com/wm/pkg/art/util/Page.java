package com.wm.pkg.art.util;

/**
 * One page of an admin list, as handed out by a {@link Paginator}.
 * <p>
 * The admin services keep the current page in the user session and ask
 * its paginator for the next, previous or a given page.
 */
public class Page {

	private int pageNum;

	private int totalPages;

	private int pageSize;

	private Object[] contents;

	private Paginator paginator;

	/**
	 * Create a page.
	 *
	 * @param pageNum the number of this page, starting at 1
	 * @param totalPages the number of pages of the list
	 * @param pageSize the maximum number of elements on a page
	 * @param contents the elements of this page
	 * @param paginator the paginator that made this page
	 */
	public Page(int pageNum, int totalPages, int pageSize, Object[] contents,
			Paginator paginator) {
		this.pageNum = pageNum;
		this.totalPages = totalPages;
		this.pageSize = pageSize;
		this.contents = contents;
		this.paginator = paginator;
	}

	/**
	 * @return the number of this page, starting at 1
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @return the number of pages of the list
	 */
	public int getTotalPage() {
		return totalPages;
	}

	/**
	 * @return true if this is the first page
	 */
	public boolean isFirstPage() {
		return pageNum <= 1;
	}

	/**
	 * @return true if this is the last page
	 */
	public boolean isLastPage() {
		return pageNum >= totalPages;
	}

	/**
	 * @return the elements of this page
	 */
	public Object[] getContents() {
		return contents;
	}

	/**
	 * @return the paginator that made this page
	 */
	public Paginator getPaginator() {
		return paginator;
	}

	/**
	 * The label of this page: "first - last of total", e.g. "11 - 20 of 42".
	 *
	 * @return the label
	 */
	public String displayFormat() {
		int count = (contents == null) ? 0 : contents.length;
		int total = (paginator == null) ? count : paginator.getTotalSize();
		if (count == 0) {
			return "0 - 0 of " + total;
		}
		int first = (pageNum - 1) * pageSize + 1;
		int last = first + count - 1;
		return first + " - " + last + " of " + total;
	}
}
