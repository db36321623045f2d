package com.dalmeria.studio;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Global.validURL, with and without the server setting. */
@RunWith(RobolectricTestRunner.class)
public class GlobalUrlTest {

	@After
	public void noServer() {
		// Cleared after each test so that the redirect does not reach other tests.
		Global.setDebugServer(null);
	}

	@Test
	public void validUrlCleansLinks() {
		Global.setDebugServer(null);
		assertEquals("", Global.validURL(null));
		assertEquals("", Global.validURL(" ab "));
		assertEquals("http://www.place.example/a", Global.validURL("  www.place.example/a "));
		assertEquals("https://place.example/a", Global.validURL("https://place.example/a\n"));
		// The inner newline is removed, joining "a" and "b".
		assertEquals("http://place.example/ab", Global.validURL("http://place.example/a\nb"));
	}

	@Test
	public void serverSettingRedirectsOnlyTheHost() {
		Global.setDebugServer("http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/me/sync/time:1?x=1",
				Global.validURL("https://mobileapp.example/me/sync/time:1?x=1"));
		// Only the outer host is replaced; the host inside the src parameter stays.
		assertEquals("http://127.0.0.1:8123/?src=http://mobileapp.example/me/files/logo.png",
				Global.validURL("http://resizer.example/?src=http://mobileapp.example/me/files/logo.png"));
		// A host with no path becomes the server address alone, with no trailing slash.
		assertEquals("http://127.0.0.1:8123", Global.validURL("place.example"));
	}
}
