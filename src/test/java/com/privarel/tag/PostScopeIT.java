/*
 * Opens the post scope page twice: the second request gets a new PostCounter number and reports
 * the first request's bean as the last destroyed.
 */
package com.privarel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.htmlunit.html.HtmlPage;
import org.junit.Test;

public class PostScopeIT extends Example {

	@Test
	public void eachRequestGetsANewBeanAndTheOneBeforeIsDestroyed() throws Exception {
		HtmlPage first = open("postScope.xhtml");
		HtmlPage second = open("postScope.xhtml");
		assertNotEquals(text(first, "number"), text(second, "number"));
		assertEquals(text(first, "number"), text(second, "destroyed"));
	}
}
