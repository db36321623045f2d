package com.dalmeria.diamondguide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** Tests that drive the app as a person does, through the start's driver. */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverTest {

	protected Driver driver;
	/**
	 * One buffer serves the whole test; run() empties it first, so each call returns only its own
	 * batch's output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void startDriver() throws Exception {
		driver = new Driver(new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void stopDriver() {
		driver.stop();
	}

	/** A server row: column/value pairs, "id" among them. */
	protected static Map<String, String> row(String... pairs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Pairs are read two at a time, so an odd count of arguments throws on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/** Runs the commands and returns what they printed. */
	protected String run(String... commands) throws Exception {
		out.reset();
		for (String command : commands) {
			driver.command(command);
		}
		// Read back as UTF-8, the stream's own encoding, so Cyrillic names compare as written.
		return out.toString("UTF-8");
	}

	/** Launches the app and picks English: the cities list. */
	protected String launch() throws Exception {
		driver.launch();
		return run("tap home_lang_en");
	}
}
