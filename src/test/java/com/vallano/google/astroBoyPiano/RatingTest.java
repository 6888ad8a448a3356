/*
 * Tests that drive the Welcome screen through Host, pressing its mode buttons with a back after
 * each, and check that a rating dialog appears on the fifth and tenth presses. Its four texts are
 * compared with the localization asset of the chosen language. With a Host built with true, Rate
 * starts a view intent for the store; with false, it starts nothing. After Rate, later presses
 * return the same dismissed dialog, so no new prompt is made.
 */
package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rating prompt every fifth press of a Welcome mode button, in the current language, until
 * the app is rated.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	@Test
	public void theFifthPressAsksAndRateOpensTheStoreAndEndsTheAsking() throws Exception {
		Host host = new Host(true);
		host.advance(6);
		// Four presses show nothing; the single press after them is the fifth, which brings the
		// prompt.
		press(host, 4);
		assertNull(host.dialog());
		press(host, 1);
		AlertDialog prompt = host.dialog();
		assertPrompt(host, "locale_en", prompt);
		host.answer(true);
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.vallano.google.astroBoyPiano", store.getDataString());
		// Five more presses reach the tenth, yet the rated app makes no new dialog.
		press(host, 5);
		assertSame(prompt, host.dialog());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void laterAsksAgainOnTheTenthAndRateWithNoStoreStartsNothing() throws Exception {
		Host host = new Host(false);
		// Korean, chosen on the Info screen.
		host.tap(420, 10);
		host.tap(90, 78);
		host.back();
		host.advance(6);
		press(host, 5);
		AlertDialog first = host.dialog();
		assertPrompt(host, "locale_kr", first);
		host.answer(false);
		assertFalse(first.isShowing());
		// Presses six to nine after Later make no new dialog; the tenth makes a second one.
		press(host, 4);
		assertSame(first, host.dialog());
		press(host, 1);
		AlertDialog second = host.dialog();
		assertNotSame(first, second);
		assertPrompt(host, "locale_kr", second);
		host.answer(true);
		// Rate here starts no activity, unlike the first test's Host built with true.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		press(host, 5);
		assertSame(second, host.dialog());
	}

	/* Presses the 1-player and 2-players buttons in turn, back to Welcome after each. */
	private static void press(Host host, int times) {
		for (int i = 0; i < times; i++) {
			// Even i taps y 130 and odd i taps 250; for example, times 5 taps 130, 250, 130, 250,
			// 130, restarting at 130 on each call.
			host.tap(200, i % 2 == 0 ? 130 : 250);
			host.back();
		}
	}

	private static void assertPrompt(Host host, String file, AlertDialog prompt) throws Exception {
		Properties texts = new Properties();
		// Read as UTF-8 because Properties.load on a plain stream assumes ISO-8859-1, which would
		// garble the Korean texts.
		Reader reader = new InputStreamReader(host.activity.getAssets().open("localization/" + file), "UTF-8");
		texts.load(reader);
		reader.close();
		assertTrue(prompt.isShowing());
		// Read through the shadow, because AlertDialog has no getters for its title or message.
		assertEquals(texts.getProperty("rate_title"), shadowOf(prompt).getTitle());
		assertEquals(texts.getProperty("rate_message"), shadowOf(prompt).getMessage());
		assertEquals(texts.getProperty("rate_yes"), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(texts.getProperty("rate_later"), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}
}
