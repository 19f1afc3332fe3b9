package com.privarel.tag;

import java.io.IOException;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.After;

/**
 * <b>Example</b> opens the pages of the example web app, which the build serves in Jetty, in HtmlUnit
 *
 */
abstract class Example {

	protected final WebClient client = new WebClient();

	@After
	public void close() {
		client.close();
	}

	protected HtmlPage open(String page) throws IOException {
		return client.getPage("http://localhost:8080/" + page);
	}

	protected static HtmlPage click(HtmlPage page, String id) throws IOException {
		return page.<HtmlElement> getHtmlElementById(id).click();
	}

	protected static String text(HtmlPage page, String id) {
		return page.getHtmlElementById(id).getTextContent().trim();
	}
}
