package com.privarel.tag;

/**
 * Selects which map IncludeCache stores its cached content in.
 */
public enum CacheScope {

	/**
	 * Store content in application instance scope
	 */
	APPLICATION,
	
	/**
	 * Store content in user session
	 */
	SESSION,
	
	/**
	 * Store content in JSF view root scope
	 */
	VIEW,
	
	/**
	 * Store content in request scope
	 */
	REQUEST;
}
