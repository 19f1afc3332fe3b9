package com.privarel.tag;

/**
 * <b>ConversationScopeException</b> extends <code>RuntimeException</code> and handles all <code>ConversationScope</code> conditions
 *
 */
public class ConversationScopeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>ConversationScopeException</code> with no parameters
	 */
	public ConversationScopeException() {
		// Unchecked, so begin, finish and the restore listener can throw it without callers having
		// to declare it.
		super();
	}

	/**
	 * Creates a new instance of <code>ConversationScopeException</code> with an error message
	 * 
	 * @param message
	 */
	public ConversationScopeException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance of <code>ConversationScopeException</code> with an exception cause
	 * 
	 * @param cause
	 */
	public ConversationScopeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates a new instance of <code>ConversationScopeException</code> with an error message and an exception cause
	 * 
	 * @param message
	 * @param cause
	 */
	public ConversationScopeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new instance of <code>ConversationScopeException</code> with an error message, an exception cause, an enable suppression flag and a write stack trace flag.
	 * 
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public ConversationScopeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		// With writableStackTrace false no stack is captured; with enableSuppression false
		// suppressed exceptions are dropped.
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
