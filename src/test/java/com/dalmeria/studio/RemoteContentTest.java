/*
 * Checks readXML's signed form posts against the stub server, whose address is set in Global. The
 * token depends on the salt and on the ip stored under "myIp". When the stub sees a different ip,
 * readXML stores the new ip and posts again once. A wrong salt gets a token error, and no message
 * is recorded.
 */
package com.dalmeria.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.XMLNode;
import com.dalmeria.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** readXML's signed posts: the token from the stored ip, and the retry when the server sees another ip. */
@RunWith(RobolectricTestRunner.class)
public class RemoteContentTest {

	private ServerStub server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void setUp() throws Exception {
		server = ServerStub.start();
		Global.setDebugServer(server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private XMLNode post(String salt) throws Exception {
		Record data = new Record();
		data.put("email", "ana@mail.example");
		data.put("name", "Ana");
		data.put("message", "Hello");
		// Any host works, because the debug server setting sends the request to the stub.
		return RemoteContent.readXML("http://any.example/me/forms/contact", salt, data, context);
	}

	@Test
	public void wrongStoredIpIsReplacedAndTheRetrySucceeds() throws Exception {
		prefs.edit().putString("myIp", "10.9.9.9").commit();
		XMLNode result = post("CONTACT_FORM_KEY");
		assertNull(result.read("root/meta/error"));
		assertEquals("127.0.0.1", prefs.getString("myIp", null));
		// The retry posted exactly one message.
		assertEquals(1, server.messages().size());
		assertEquals("Ana", server.messages().get(0).get("name"));
	}

	@Test
	public void wrongSaltGivesTokenErrorWithoutRetryLoop() throws Exception {
		prefs.edit().putString("myIp", "127.0.0.1").commit();
		XMLNode result = post("WRONG_KEY");
		// The stored ip is right, so the error comes from the salt alone and nothing is recorded.
		assertEquals("" + ServerStub.ERROR_TOKEN, result.read("root/meta/error"));
		assertEquals(0, server.messages().size());
		// The retry counter was reset: a good post goes through at once.
		assertNull(post("CONTACT_FORM_KEY").read("root/meta/error"));
	}
}
