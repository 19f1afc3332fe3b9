/*
 * Loads the include cache page twice and compares its regions by their fetch numbers. Cached and
 * default regions repeat the same number, the refreshed one changes, and a failed fetch renders
 * empty.
 */
package com.privarel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.htmlunit.html.HtmlPage;
import org.junit.Test;

public class IncludeCacheIT extends Example {

	@Test
	public void keepsTheContentUntilRefreshAndWritesNothingForAFailedFetch() throws Exception {
		HtmlPage first = open("includeCache.xhtml");
		HtmlPage second = open("includeCache.xhtml");
		assertTrue(text(first, "kept").startsWith("fetch number "));
		assertEquals(text(first, "kept"), text(second, "kept"));
		assertTrue(text(first, "fresh").startsWith("fetch number "));
		assertNotEquals(text(first, "fresh"), text(second, "fresh"));
		// The text of the freshly fetched page also reports that the session cookie reached it.
		assertTrue(text(first, "fresh").endsWith(", session cookie passed"));
		assertTrue(text(first, "foreign").matches("fetch number \\d+"));
		assertTrue(text(first, "defaults").startsWith("fetch number "));
		assertEquals(text(first, "defaults"), text(second, "defaults"));
		assertEquals("", text(first, "failed"));
	}
}
