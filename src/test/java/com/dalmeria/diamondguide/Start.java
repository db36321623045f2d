package com.dalmeria.diamondguide;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's start here: Robolectric hosts it, the launcher activity is started (after any leading
 * "net" lines) and one command a line is read from stdin (see README), the screen printed after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// Running this class under JUnit lets Robolectric's runner host the app, since main has no
		// Android environment of its own.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exits with 1 on any failure, after the traces are printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Driver driver = new Driver(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		boolean launched = false;
		// The loop also goes round once at end of input if nothing was launched, so an empty or
		// net-only input still launches and prints.
		for (String line; (line = in.readLine()) != null || !launched;) {
			// "net" lines before the first other command set the device up before the launch
			if (!launched && (line == null || !line.trim().startsWith("net"))) {
				driver.launch();
				driver.print();
				launched = true;
			}
			if (line == null) {
				break;
			}
			try {
				driver.command(line);
			} catch (Exception e) {
				// A bad command prints its error and the session goes on.
				System.out.println("error: " + e);
			}
		}
		driver.stop();
	}
}
