/*
 * Submits the validateGroup form with matching, differing and missing e-mails. It checks where
 * messages appear, whether the register action ran, and whether the name reached the model.
 */
package com.privarel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;

public class ValidateGroupIT extends Example {

	/**
	 * Each call opens a fresh page, fills both e-mail inputs and a valid name, then submits.
	 */
	private HtmlPage register(String email, String confirm) throws IOException {
		HtmlPage page = open("validateGroup.xhtml");
		page.<HtmlInput> getHtmlElementById("form:email").setValue(email);
		page.<HtmlInput> getHtmlElementById("form:confirm").setValue(confirm);
		page.<HtmlInput> getHtmlElementById("form:name").setValue("Ann");
		return click(page, "form:register");
	}

	@Test
	public void matchingInputsPassAndTheActionRuns() throws Exception {
		HtmlPage page = register("ann@example.com", "ann@example.com");
		assertEquals("Registered ann@example.com", text(page, "form:result"));
		assertEquals("", text(page, "form:groupMessage"));
	}

	@Test
	public void aMismatchShowsTheValidatorsMessageUnderTheGroupAndStopsTheAction() throws Exception {
		HtmlPage page = register("ann@example.com", "bob@example.com");
		assertEquals("The e-mail addresses differ", text(page, "form:groupMessage"));
		assertEquals("", text(page, "form:result"));
		// Even the valid name never reaches the model, since a validation failure skips updating
		// model values, and the page reports the failed validation.
		assertEquals("Name in the model: , validation failed: true", text(page, "form:model"));
	}

	@Test
	public void anEmptyRequiredInputStopsTheGroupValidator() throws Exception {
		// The empty required input fails on its own, so the group check never runs and its message
		// stays empty.
		HtmlPage page = register("", "bob@example.com");
		assertTrue(text(page, "form:emailMessage").contains("Value is required"));
		assertEquals("", text(page, "form:groupMessage"));
		assertEquals("", text(page, "form:result"));
	}
}
