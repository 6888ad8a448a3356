/*
 * Drives the whole activity through Host, in the default small display and in a 1280x800 one, and
 * checks which screen SCREEN_TAG names and which scene the engine shows after taps, timed advances
 * and back-key presses. The tap points are the Welcome buttons' places in the 1280x800 layout, or
 * those places times 0.375 in the small one. For example, Dual Piano at (600, 640) becomes (225,
 * 240).
 */
package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, the Welcome screen's buttons, Quit and the back key, as the activity joins the
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Test
	public void startShowsWelcomeScaledInTheSmallLayout() {
		// The default test display's longer side is under 800 px, so isLowRes is true and the
		// three low-res screens are built.
		Host host = new Host(false);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
		assertTrue(host.scene("Piano") instanceof PianoSceneLowRes);
		assertTrue(host.scene("DualPiano") instanceof DualPianoSceneLowRes);
		assertTrue(host.scene("Info") instanceof InfoSceneLowRes);
		// The large welcome screen is scaled to 480/1280, so its info button lies at 1109 * 0.375.
		host.tap(420, 10);
		assertEquals("Info", host.activity.SCREEN_TAG);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void startShowsWelcomeInTheLargeLayout() {
		Host host = new Host(false);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
		assertTrue(host.scene("Piano") instanceof PianoScene);
		assertTrue(host.scene("DualPiano") instanceof DualPianoScene);
		assertTrue(host.scene("Info") instanceof InfoScene);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void modeButtonsTakeTouchesOnlyOnceTheIntroHasShownThem() {
		Host host = new Host(false);
		// At 5.5 s a tap on the Piano button is ignored, and 0.5 s later the same tap opens Piano.
		// The buttons start taking touches between 5.5 s and 6 s.
		host.advance(5.5f);
		host.tap(600, 400);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		host.advance(0.5f);
		host.tap(600, 400);
		assertEquals("Piano", host.activity.SCREEN_TAG);
		assertSame(host.scene("Piano").getScene(), host.shown());
	}

	@Test
	public void welcomeKeysAreSweptOneAfterTheOtherAtTheStart() {
		Host host = new Host(false);
		GameScene welcome = host.scene("Welcome");
		// At 0.15 s Key1 is down. By 0.25 s it is up and Key2 is down, so only one key is pressed
		// at a time.
		host.advance(0.15f);
		assertEquals("BabyPiano_IMG/PianoScene/Piano_Key01_Down.png", welcome.spritesTable.get("Key1").getTextureRegion().getAssetPath());
		host.advance(0.1f);
		assertEquals("BabyPiano_IMG/PianoScene/Piano_Key01_Up.png", welcome.spritesTable.get("Key1").getTextureRegion().getAssetPath());
		assertEquals("BabyPiano_IMG/PianoScene/Piano_Key02_Down.png", welcome.spritesTable.get("Key2").getTextureRegion().getAssetPath());
		// By 1.15 s the sweep has passed all eight keys.
		host.advance(0.9f);
		for (int i = 1; i <= 8; i++) {
			assertEquals(String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Up.png", i),
					welcome.spritesTable.get("Key" + i).getTextureRegion().getAssetPath());
		}
		// The sweep ends after Key8: no key is pressed again later.
		host.advance(1);
		assertEquals("BabyPiano_IMG/PianoScene/Piano_Key01_Up.png", welcome.spritesTable.get("Key1").getTextureRegion().getAssetPath());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void eachWelcomeButtonReachesItsScreenAndQuitReturns() {
		Host host = new Host(false);
		host.advance(6);
		host.tap(600, 640);
		assertEquals("DualPiano", host.activity.SCREEN_TAG);
		assertSame(host.scene("DualPiano").getScene(), host.shown());
		// The dual piano's Quit button lies at (1040, 380).
		host.tap(1040, 380);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		// The same spot opens Info from Welcome and leaves Info again.
		host.tap(1180, 40);
		assertEquals("Info", host.activity.SCREEN_TAG);
		assertSame(host.scene("Info").getScene(), host.shown());
		host.tap(1180, 40);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
		host.tap(600, 400);
		// The single piano's Quit lies higher, at (1040, 100).
		host.tap(1040, 100);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
	}

	@Test
	public void backReturnsToWelcomeAndLeavesFromIt() {
		Host host = new Host(false);
		host.advance(6);
		// The Piano button at (600, 400) scaled by 0.375 lies near (225, 150).
		host.tap(200, 130);
		assertEquals("Piano", host.activity.SCREEN_TAG);
		// Back on Piano resets the screen before Welcome is shown, and the activity stays open.
		host.back();
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
		assertFalse(host.activity.isFinishing());
		host.tap(420, 10);
		host.back();
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertFalse(host.activity.isFinishing());
		// On Welcome, onKeyDown hands the key to the base class, which finishes the activity.
		host.back();
		assertTrue(host.activity.isFinishing());
	}
}
