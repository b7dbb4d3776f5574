package com.wm.adk.error;

/**
 * Interface to specify the keys for adapter exceptions.  See {@link AdapterException}
 */
public interface AdapterExceptionConstants
{
	/**
     * The message of the exception.  Can <b>not</b> be localized.
	 */
    public final static String MESSAGE_KEY = "message";
    public final static String DETAIL_KEY = "detail";
	public final static String REASON_KEY = "reason";
	public final static String EXCEPTION_CLASS_KEY = "exceptionClass";
	public final static String STACK_KEY = "stack";
	public final static String EXCEPTIONDETAIL_KEY = "exceptionDetail";
	public final static String DATE_KEY = "date";
}
