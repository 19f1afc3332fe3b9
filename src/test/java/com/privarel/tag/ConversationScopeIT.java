/*
 * Drives the conversation example pages in HtmlUnit against the running app. One test follows a
 * counter bean from begin, through postbacks and a plain GET, to finish and a fresh begin. The
 * other checks that each misuse is answered with an HTTP 500 naming ConversationScopeException and
 * its message.
 */
package com.privarel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.htmlunit.FailingHttpStatusCodeException;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ConversationScopeIT extends Example {

	@Test
	public void aBeanLivesFromBeginToFinishAcrossPostbacksAndRequestsCarryingTheId() throws Exception {
		HtmlPage page = click(open("conversation.xhtml"), "form:begin");
		assertEquals("0", text(page, "form:count"));
		page = click(click(page, "form:increment"), "form:increment");
		assertEquals("2", text(page, "form:count"));
		// open() already prefixes a base URL ending in a slash, so the href's first character is
		// dropped; this GET still sees count 2, so the id in the link carries the conversation.
		HtmlPage carried = open(page.getHtmlElementById("form:carry").getAttribute("href").substring(1));
		assertEquals("2", text(carried, "count"));

		page = click(page, "form:finish");
		// The message comes from ConversationCounter's PreDestroy, so finishing destroyed the bean
		// with its count of 2.
		assertEquals("Conversation finished at count 2", text(page, "form:messages"));
		assertNull(page.getElementById("form:count"));
		page = click(page, "form:begin");
		assertEquals("0", text(page, "form:count"));
	}

	@Test
	public void refusesAMissingConversationABeginTwiceAFinishWithNoneAndUnknownIds() throws Exception {
		// A page that uses the bean, opened with no conversation and no id, is refused.
		assertRefused(() -> open("conversationNext.xhtml"), "no conversation active");
		final HtmlPage page = open("conversation.xhtml");
		assertRefused(() -> click(page, "form:finish"), "conversation already inactive");
		final HtmlPage begun = click(page, "form:begin");
		assertRefused(() -> click(begun, "form:begin"), "conversation already active");
		// 42 is numeric but names no active conversation, while x1 is not a number, so each gets
		// its own message.
		assertRefused(() -> open("conversationNext.xhtml?conversationScopeId=42"), "conversation 42 is inactive");
		assertRefused(() -> open("conversationNext.xhtml?conversationScopeId=x1"), "unknown conversationScopeId x1");
	}

	/**
	 * Passes only if the request fails with status 500 and the body contains the class name, a
	 * colon and the message, the way Throwable.toString joins them.
	 */
	private static void assertRefused(ThrowingRunnable request, String message) {
		FailingHttpStatusCodeException e = assertThrows(FailingHttpStatusCodeException.class, request);
		assertEquals(500, e.getStatusCode());
		assertTrue(e.getResponse().getContentAsString().contains(ConversationScopeException.class.getName() + ": " + message));
	}
}
