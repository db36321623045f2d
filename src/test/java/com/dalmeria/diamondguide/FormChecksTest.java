/*
 * Drives the contact, get-listed and place contact forms through the harness, filling fields one
 * at a time so that each send fails on a single check. Each step asserts the toast for the first
 * failing check and that the server still holds no message. The order of the steps therefore pins
 * down the order in which each form runs its checks, and the last test has every field valid but
 * the server stopped.
 */
package com.dalmeria.diamondguide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The forms' checks in order, each with its toast and nothing posted, and the failed send. */
public class FormChecksTest extends DriverTest {

	/**
	 * Matching "toast: " plus the text plus a newline keeps a toast that only begins with the
	 * expected words from passing. The screen and the message list are the assertion messages, so
	 * a failure prints what was actually shown or posted.
	 */
	private void sendShows(String toast) throws Exception {
		String screen = run("tap send");
		assertTrue(screen, screen.contains("toast: " + toast + "\n"));
		assertTrue(driver.server.messages().toString(), driver.server.messages().isEmpty());
	}

	@Test
	public void contactFormReportsFirstFaultOnly() throws Exception {
		launch();
		// An invalid email is typed while the name is still empty, yet the name toast comes first.
		run("menu Info", "tap contact_us", "type email_text_field not-an-address");
		sendShows("Please enter your name");
		// A command with nothing after the field name empties the field, so the email presence
		// check now fails.
		run("type name_text_field Ann", "type email_text_field ");
		sendShows("Please enter your email address");
		run("type email_text_field ann@mail", "type message Hi");
		sendShows("The email address is not valid");
		run("type email_text_field ann@mail.example", "type message ");
		sendShows("Please enter a message");
		// With every field valid, turning the network off leaves connectivity as the only failing
		// check.
		run("type message Hi", "net off");
		sendShows("No network connection");
	}

	@Test
	public void getListedChecksPhonePlaceAndLocationAfterMessage() throws Exception {
		launch();
		run("tap item 1", "menu Info", "tap get_listed", "type name_text_field Cy", "type email_text_field cy@mail.example");
		sendShows("Please enter a message");
		run("type message List us");
		sendShows("Please enter a phone number");
		run("type phone_text_field 067 123");
		sendShows("Please enter the place name");
		// The location is emptied here because get-listed fills it with the current city's name.
		run("type place_name_text_field Sea Bar", "type location_text_field ");
		sendShows("Please enter the location");
	}

	@Test
	public void placeContactFormChecksEmailBeforeMessage() throws Exception {
		launch();
		run("tap item 1", "tap fine_dining_category", "tap item 1", "tap email", "type name_text_field Bo",
				"type email_text_field bo at mail");
		// No message has been typed, so on this form the email check runs before the message
		// check.
		sendShows("The email address is not valid");
		run("net off");
		// The email is still invalid, yet the network toast wins, so this form checks connectivity
		// ahead of the email.
		sendShows("No network connection");
	}

	@Test
	public void unreachableServerGivesSendingError() throws Exception {
		launch();
		run("menu Info", "tap contact_us", "type name_text_field Ann", "type email_text_field ann@mail.example",
				"type message Hi");
		driver.server.stop();
		sendShows("The message could not be sent");
	}
}
