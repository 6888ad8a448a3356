package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Info screen's language buttons: the Info images, the lit button and the Welcome logo follow
 * the choice, which a restart keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/* Button keys in the order of AppUtil's images, and each one's image suffix. */
	private static final String[] BUTTONS = {"EN", "zh_TW", "zh_CN", "JP", "KR"};
	private static final String[] IMAGES = {"lang_en", "lang_zh", "lang_cn", "lang_jp", "lang_kr"};
	private static final String[] SUFFIXES = {"", "_zh", "_cn", "_jp", "_kr"};

	@Test
	public void eachLanguageButtonSwitchesTheImagesAndARestartKeepsItInTheSmallLayout() {
		// Each button's centre, in the order of BUTTONS.
		checkEachButton(new float[][] {{35, 25}, {90, 25}, {144, 25}, {35, 78}, {90, 78}},
				"BabyPiano_IMG/LowRes/InfoScene/", 420, 10);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void eachLanguageButtonSwitchesTheImagesAndARestartKeepsItInTheLargeLayout() {
		checkEachButton(new float[][] {{128, 63}, {264, 63}, {401, 63}, {128, 194}, {264, 194}},
				"BabyPiano_IMG/InfoScene/", 1180, 40);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void withNoChoiceTheDeviceLanguageShows() {
		Host host = new Host(false);
		assertShows(host, "BabyPiano_IMG/LowRes/InfoScene/", 4);
	}

	private static void checkEachButton(float[][] places, String folder, float infoX, float infoY) {
		Host host = new Host(false);
		assertShows(host, folder, 0);
		host.tap(infoX, infoY);
		// Backwards, so that every button changes what is shown.
		for (int i = BUTTONS.length - 1; i >= 0; i--) {
			host.tap(places[i][0], places[i][1]);
			assertShows(host, folder, i);
		}
		host.tap(places[2][0], places[2][1]);
		Host restarted = new Host(false);
		assertShows(restarted, folder, 2);
	}

	/* The Info images, the lit button and the Welcome logo of language i. */
	private static void assertShows(Host host, String folder, int i) {
		GameScene info = host.scene("Info");
		assertEquals(folder + "privacy" + SUFFIXES[i] + ".png", path(info, "Privacy"));
		assertEquals(folder + "contact" + SUFFIXES[i] + ".png", path(info, "Contact"));
		for (int b = 0; b < BUTTONS.length; b++) {
			assertEquals(BUTTONS[b], folder + IMAGES[b] + (b == i ? "" : "_grey") + ".png", path(info, BUTTONS[b]));
		}
		assertEquals("BabyPiano_IMG/WelcomeScene/bp_title" + SUFFIXES[i] + ".png", path(host.scene("Welcome"), "Logo"));
	}

	private static String path(GameScene scene, String sprite) {
		return scene.spritesTable.get(sprite).getTextureRegion().getAssetPath();
	}
}
