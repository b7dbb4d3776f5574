package com.wm.pkg.art.util;

import java.util.Calendar;

/**
 * A very simple retry iterator implementation.
 *
 */
public class RetryIterator {

	private int _maxFailures;
	private int _failureTimeInterval;

	private int _failures = 0;
	private boolean _done;
	private boolean _succeeded;
	private boolean _failed;
        
	private long _timeOfLastFailure;
	
	public RetryIterator(int maxFailures, int failureTimeInterval) {

		_maxFailures = maxFailures;
		_timeOfLastFailure = 0;
		_failureTimeInterval = failureTimeInterval * 1000;

		_succeeded = false;
		_failed = false;
		_done = false;
	}

	/**
	 * The retry iterator is done iterating if it tried too many times, or if it
	 * succeeded.
	 *
	 * @return Is the retry iterator done iterating.
	 */
	public boolean isDone() {
		return (_done);
	}

	/**
	 * Did the retry iterator fail.
	 *
	 * @return Did the retry iterator fail.
	 */
	public boolean failed() {
		return _failed;
	}

	/**
	 * Did the retry iterator succeed.
	 *
	 * @return Did the retry iterator succeed.
	 */
	public boolean succeeded() {
		return _succeeded;
	}

	/**
	 * Call this method to indicate that the iterator succeeded.
	 */
	public void markAsSuccess() {
		_done = true;
		_succeeded = true;
	}

	/**
	 * Call this method to indicate that the iterator failed. If the failure
	 * count reaches maxFailures, the iterator is considered done, and failed.
	 * The count restarts when the previous failure is older than the failure
	 * time interval.
	 */
	public void markAsFailure() {

            long now = (Calendar.getInstance().getTime()).getTime();
        
            if(_timeOfLastFailure > 0 && ( (now - _timeOfLastFailure) > (_failureTimeInterval)) )
            {
                    _failures = 1; //reset it to 1;
            }
            else
            {
                    _failures++ ;
            }

            if ( _failures >= _maxFailures) {

                    _done = true;
                    _failed = true;
            }
            _timeOfLastFailure = now;
	}

}
