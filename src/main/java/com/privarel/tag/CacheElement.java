package com.privarel.tag;

import java.io.Serializable;

/**
 * <b>CacheElement</b> holds the content fetched by an <code>IncludeCache</code> and the time it was fetched
 *
 */
public class CacheElement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>CacheElement</code> created now
	 * 
	 * @param content
	 */
	public CacheElement(String content) {
		this.content = content;
	}

	private final String content;

	public String getContent() {
		return content;
	}

	private final long creationTime = System.currentTimeMillis();

	public long getCreationTime() {
		return creationTime;
	}
}
