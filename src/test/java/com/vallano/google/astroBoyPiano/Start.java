/*
 * Runs its single test method through JUnit from main, so Robolectric builds the Android
 * environment, and then drives a Host with commands read from standard input. Each command that
 * succeeds is echoed, followed by any screen lines and then the host's report. The process exit
 * code says whether the whole run passed.
 */
package com.vallano.google.astroBoyPiano;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric and reads typed commands from standard input, one a line, until
 * the input ends (see README.md). Not a test: it lies here only because Robolectric's runner is
 * here. -Dlayout=large gives a 1280x800 display, else Robolectric's default small one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Going through JUnitCore, rather than calling run() directly, lets RobolectricTestRunner
		// set up the Android environment before the method body starts.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Any failure gives exit code 1, for example an IOException while reading standard input
		// or an exception from the Host constructor, and its trace is printed above.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// This is set before the Host is created, so the activity starts under these qualifiers.
		if ("large".equals(System.getProperty("layout"))) {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
		}
		Host host = new Host(true);
		print("started", host.report());
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = input.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			// After trim, a blank line splits into a single empty word, so it is skipped instead
			// of being reported as an unknown command.
			if (words[0].isEmpty()) {
				continue;
			}
			List<String> lines = new ArrayList<String>();
			// A missing argument (ArrayIndexOutOfBoundsException) or a bad number
			// (NumberFormatException) is a RuntimeException, so it prints as failed and the loop
			// goes on to the next line without a report.
			try {
				switch (words[0]) {
				case "tap":
					host.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
					break;
				case "down":
					host.down(Float.parseFloat(words[1]), Float.parseFloat(words[2]), finger(words));
					break;
				case "move":
					host.move(Float.parseFloat(words[1]), Float.parseFloat(words[2]), finger(words));
					break;
				case "up":
					host.up(Float.parseFloat(words[1]), Float.parseFloat(words[2]), finger(words));
					break;
				case "wait":
					host.waitSeconds(Float.parseFloat(words[1]));
					break;
				case "back":
					host.back();
					break;
				case "answer":
					host.answer(words[1].equals("positive"));
					break;
				case "screen":
					lines.addAll(host.screen());
					break;
				default:
					System.out.println("> " + line + "\n  unknown command; try tap, down, move, up, wait, back, answer, screen");
					// The continue skips the report, so an unknown command prints only this
					// message.
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("> " + line + "\n  failed: " + e);
				continue;
			}
			// The report comes after any screen lines, so "screen" prints the screen first and
			// then the usual report.
			lines.addAll(host.report());
			print(line, lines);
		}
	}

	private static int finger(String[] words) {
		// The finger is an optional fourth word: "down 10 20" gives 0 and "down 10 20 1" gives 1.
		// A fourth word that is not a number throws NumberFormatException, which the caller's
		// catch reports.
		return words.length > 3 ? Integer.parseInt(words[3]) : 0;
	}

	private static void print(String command, List<String> lines) {
		System.out.println("> " + command);
		for (String line : lines) {
			System.out.println("  " + line);
		}
		// Output is flushed after each command, so a reader of a piped stdout sees the result
		// before sending the next line.
		System.out.flush();
	}
}
