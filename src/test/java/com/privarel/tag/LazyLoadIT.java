/*
 * Checks lazy loading. The first response holds only the temporal facets' text, and the real
 * children arrive after onload through background POSTs. Parts sharing a global refresh are
 * expected to travel in one request.
 */
package com.privarel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.Test;

public class LazyLoadIT extends Example {

	@Test
	public void writesTheTemporalFacetThenTheChildrenAfterOnload() throws Exception {
		final AtomicInteger refreshes = new AtomicInteger();
		// The wrapper installs itself as the client's connection, so every later request passes
		// through it and each POST is counted as a refresh.
		new WebConnectionWrapper(client) {

			@Override
			public WebResponse getResponse(WebRequest request) throws IOException {
				if (request.getHttpMethod() == HttpMethod.POST) {
					refreshes.incrementAndGet();
				}
				return super.getResponse(request);
			}
		};
		HtmlPage page = open("lazyLoad.xhtml");
		// This is the raw response, read before any script has run, so none of the loaded text may
		// appear in it yet.
		String full = page.getWebResponse().getContentAsString();
		assertTrue(full.contains("Loading the first shared part...") && full.contains("Loading its own part..."));
		assertFalse(full.contains("part loaded"));

		// Waits up to 10000 ms for the onload requests and their DOM updates to finish before the
		// regions are read.
		client.waitForBackgroundJavaScript(10000);
		assertEquals("First shared part loaded", text(page, "form:first"));
		assertEquals("Second shared part loaded", text(page, "form:second"));
		assertEquals("Own part loaded", text(page, "form:own"));
		// the global ones share one request, the other has its own
		assertEquals(2, refreshes.get());
	}
}
