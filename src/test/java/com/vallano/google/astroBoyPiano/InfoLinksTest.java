/*
 * Checks that each Info screen link starts its intent only when an app can handle it, in both
 * layouts, and that leaving the screen logs the chosen language. Every test taps the same six
 * places in order, taken from the layout's coordinate table.
 */
package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Info screen's links (privacy page, mail, support page) and its exit, which reports the
 * language.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoLinksTest {

	/* The layouts' places: Info button, Privacy, Contact, URL, Japanese button, Exit. */
	private static final float[] SMALL = {420, 10, 80, 170, 385, 170, 170, 260, 35, 78, 450, 20};
	/**
	 * The pairs follow SMALL's order, with place i at indexes 2i and 2i + 1; here the Info button
	 * and Exit share 1180,40.
	 */
	private static final float[] LARGE = {1180, 40, 260, 423, 1020, 423, 460, 644, 128, 194, 1180, 40};

	@Test
	public void linksStartTheirIntentsAndExitReportsTheLanguageInTheSmallLayout() {
		checkLinks(new Host(true), SMALL);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void linksStartTheirIntentsAndExitReportsTheLanguageInTheLargeLayout() {
		checkLinks(new Host(true), LARGE);
	}

	@Test
	public void linksStartNothingWhenNoAppResolvesThemInTheSmallLayout() {
		checkNoApps(SMALL);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void linksStartNothingWhenNoAppResolvesThemInTheLargeLayout() {
		checkNoApps(LARGE);
	}

	private static void checkLinks(Host host, float[] at) {
		ShadowActivity activity = shadowOf(host.activity);
		host.tap(at[0], at[1]);
		host.tap(at[2], at[3]);
		// Started intents come back one at a time in start order; the null check after the last
		// link shows that no other intent was started.
		Intent privacy = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.studio.example/about-2/privacy-policy-android/", privacy.getDataString());
		host.tap(at[4], at[5]);
		// Mail goes through a chooser; the mail intent itself is its EXTRA_INTENT.
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		host.tap(at[6], at[7]);
		Intent support = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals("http://www.publisher.example/en/support/", support.getDataString());
		assertNull(activity.getNextStartedActivity());
		// Japanese, then the exit.
		host.tap(at[8], at[9]);
		// Clears earlier lines, so the next check sees only what the exit logged.
		host.logs();
		host.tap(at[10], at[11]);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertTrue(host.logs().contains("AppEvents: Information Screen {Language=ja}"));
	}

	private static void checkNoApps(float[] at) {
		Host host = new Host(false);
		host.tap(at[0], at[1]);
		host.tap(at[2], at[3]);
		host.tap(at[4], at[5]);
		host.tap(at[6], at[7]);
		assertEquals("Info", host.activity.SCREEN_TAG);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}
}
