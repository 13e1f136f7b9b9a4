package com.welretra.radella.utils.billingutil;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown, call
 * {@link #getResult()}.
 */
public class IabException extends Exception {
	/**
	 * Every constructor sets this result, and its message also becomes the exception's message.
	 */
	IabResult result;

	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	/**
	 * All constructors end up here. The result must not be null, because its message is read
	 * before it is stored.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult() { return result; }
}
