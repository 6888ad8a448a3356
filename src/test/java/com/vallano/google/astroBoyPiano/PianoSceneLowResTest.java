package com.vallano.google.astroBoyPiano;

import static com.vallano.google.astroBoyPiano.PianoSceneTest.PLAY;
import static com.vallano.google.astroBoyPiano.PianoSceneTest.dots;
import static com.vallano.google.astroBoyPiano.PianoSceneTest.image;
import static com.vallano.google.astroBoyPiano.PianoSceneTest.saved;
import static com.vallano.google.astroBoyPiano.PianoSceneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one-player piano in the 480x320 layout (Robolectric's default display), as a player uses
 * it from the Welcome screen. Helpers are PianoSceneTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PianoSceneLowResTest {

	static final float KEY_Y = 250;
	static final float RECORD_X = 90, PLAY_X = 138, BUTTON_Y = 50;
	static final float SOUND_X = 359, SOUND_Y = 62, FREE_X = 191, FREE_Y = 43, QUIT_X = 402, QUIT_Y = 45, SLOT_Y = 76;

	/* Key i's middle: keys are 60 wide from x 0. */
	static float key(int i) {
		return 60 * i + 30;
	}

	/* Recording slot i's button (Record0 to Record2). */
	static float slot(int i) {
		return 79 + 37 * i;
	}

	static PianoSceneLowRes start(Host host) {
		host.advance(6);
		// The Welcome screen's one-player button, scaled by 0.375.
		host.tap(200, 130);
		assertEquals("Piano", host.activity.SCREEN_TAG);
		host.logs();
		return (PianoSceneLowRes) host.scene("Piano");
	}

	@Test
	public void aKeyPlaysShowsDownBouncesItsPetAndFloatsADot() {
		Host host = new Host(false);
		PianoSceneLowRes piano = start(host);
		host.down(key(7), KEY_Y, 0);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx08.mp3"), host.logs());
		assertEquals("Piano_Key08_Down.png", image(piano.keys[7]));
		assertEquals("music_pet008b.png", image(piano.pets[7]));
		assertEquals(1, dots(piano).size());
		host.advance(0.05f);
		assertTrue(piano.pets[7].getY() > 100);
		host.advance(0.45f);
		Sprite dot = dots(piano).get(0);
		assertTrue(dot.getAlpha() < 1 && dot.getY() < 100);
		host.up(key(7), KEY_Y, 0);
		assertEquals("Piano_Key08_Up.png", image(piano.keys[7]));
		host.advance(0.6f);
		assertEquals("music_pet008a.png", image(piano.pets[7]));
		assertEquals(93, piano.pets[7].getY(), 0);
		assertFalse(dot.isVisible());
		assertFalse(dots(piano).contains(dot));

		// A slide plays each key it enters once.
		host.down(key(1), KEY_Y, 0);
		host.move(key(1) + 20, KEY_Y, 0);
		host.move(key(2), KEY_Y, 0);
		host.move(key(2) + 20, KEY_Y, 0);
		host.move(key(3), KEY_Y, 0);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx02.mp3", PLAY + "Piano_Sfx03.mp3", PLAY + "Piano_Sfx04.mp3"), host.logs());
		assertEquals("Piano_Key02_Up.png", image(piano.keys[1]));
		assertEquals("Piano_Key03_Up.png", image(piano.keys[2]));
		assertEquals("Piano_Key04_Down.png", image(piano.keys[3]));

		// A second finger holds a second key; each lift shows its own key's up image.
		host.down(key(6), KEY_Y, 1);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx07.mp3"), host.logs());
		assertEquals("Piano_Key04_Down.png", image(piano.keys[3]));
		assertEquals("Piano_Key07_Down.png", image(piano.keys[6]));
		host.up(key(3), KEY_Y, 0);
		assertEquals("Piano_Key04_Up.png", image(piano.keys[3]));
		assertEquals("Piano_Key07_Down.png", image(piano.keys[6]));
		host.up(key(6), KEY_Y, 1);
		assertEquals("Piano_Key07_Up.png", image(piano.keys[6]));

		// A third finger, here with a high pointer id, plays and lifts its key too.
		host.down(key(0), KEY_Y, 0);
		host.down(key(2), KEY_Y, 1);
		host.down(key(4), KEY_Y, 9);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx01.mp3", PLAY + "Piano_Sfx03.mp3", PLAY + "Piano_Sfx05.mp3"), host.logs());
		assertEquals("Piano_Key05_Down.png", image(piano.keys[4]));
		host.up(key(4), KEY_Y, 9);
		assertEquals("Piano_Key05_Up.png", image(piano.keys[4]));
	}

	@Test
	public void theSoundButtonCyclesPianoAnimalKidPiano() {
		Host host = new Host(false);
		PianoSceneLowRes piano = start(host);
		String[][] steps = {{"AnimalMode", "bt_soundmode_animal.png", "Piano_Sfx01.mp3", "Animal_Sfx01.mp3"},
				{"KidMode", "bt_soundmode_kid.png", "Kid_Sfx01.mp3"},
				{"PianoMode", "bt_soundmode_piano.png", "Piano_Sfx01.mp3"}};
		for (String[] step : steps) {
			host.tap(SOUND_X, SOUND_Y);
			assertEquals(step[0], piano.musicMode.name());
			assertEquals(step[1], image(piano.spritesTable.get("MusicMode")));
			host.logs();
			host.tap(key(0), KEY_Y);
			List<String> sounds = new ArrayList<String>();
			for (int i = 2; i < step.length; i++) {
				sounds.add(PLAY + step[i]);
			}
			assertEquals(sounds, host.logs());
		}
	}

	@Test
	public void recordSavesTheTakeToTheChosenSlotAndAnEmptyTakeKeepsIt() throws Exception {
		Host host = new Host(false);
		PianoSceneLowRes piano = start(host);
		host.tap(slot(2), SLOT_Y);
		assertEquals(Arrays.asList("bt_recorder_record.png", "bt_recorder_record.png", "bt_recorder_record_used.png"),
				Arrays.asList(image(piano.recordButtons[0]), image(piano.recordButtons[1]), image(piano.recordButtons[2])));
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoSceneLowRes.GAMEMODE.Recording, piano.gameMode);
		assertEquals("bt_record_tostop.png", image(piano.spritesTable.get("Recorder")));
		host.tap(key(4), KEY_Y);
		Thread.sleep(300);
		host.tap(key(1), KEY_Y);
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoSceneLowRes.GAMEMODE.Music, piano.gameMode);
		assertEquals("bt_record_tostart.png", image(piano.spritesTable.get("Recorder")));
		// Each key is kept with the time until the next one; the last gets 400 ms.
		List<MusicNote> take = saved(host, "recordfile2");
		assertEquals(2, take.size());
		assertEquals(4, take.get(0).key);
		// About the 300 ms slept between the keys.
		assertTrue(take.get(0).interval >= 290 && take.get(0).interval < 1000);
		assertEquals(1, take.get(1).key);
		assertEquals(400, take.get(1).interval);
		assertFalse(new File(host.activity.getFilesDir(), "recordfile0").exists());

		// The free-play button ends a take and saves it too.
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(key(6), KEY_Y);
		host.tap(FREE_X, FREE_Y);
		assertEquals(PianoSceneLowRes.GAMEMODE.Music, piano.gameMode);
		assertEquals(6, saved(host, "recordfile2").get(0).key);

		// An empty take leaves the file as it was.
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(RECORD_X, BUTTON_Y);
		take = saved(host, "recordfile2");
		assertEquals(1, take.size());
		assertEquals(6, take.get(0).key);
	}

	@Test
	public void playPlaysTheSlotBackWithItsTimingAndStopsOnPlay() throws Exception {
		Host host = new Host(false);
		PianoSceneLowRes piano = start(host);
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(key(0), KEY_Y);
		Thread.sleep(700);
		host.tap(key(2), KEY_Y);
		host.tap(RECORD_X, BUTTON_Y);
		host.logs();

		List<String> heard = new ArrayList<String>();
		long pressed = System.nanoTime() / 1000000;
		host.tap(PLAY_X, BUTTON_Y);
		long first = waitFor(host, PLAY + "Piano_Sfx01.mp3", heard);
		assertEquals("bt_play_tostop.png", image(piano.spritesTable.get("Playback")));
		long second = waitFor(host, PLAY + "Piano_Sfx03.mp3", heard);
		assertTrue(first - pressed >= 950);
		// Key 2 follows after about the 700 ms recorded, not the last note's fixed 400.
		assertTrue("gap " + (second - first), second - first >= 600 && second - first < 1500);
		host.waitSeconds(0.6f);
		assertEquals(PianoSceneLowRes.GAMEMODE.Music, piano.gameMode);
		assertEquals("bt_play_tostart.png", image(piano.spritesTable.get("Playback")));
		assertEquals("Piano_Key03_Up.png", image(piano.keys[2]));

		// Play during the playback stops it before its next note.
		host.tap(PLAY_X, BUTTON_Y);
		for (int i = 0; i < 50 && piano.gameMode != PianoSceneLowRes.GAMEMODE.Playing; i++) {
			host.waitSeconds(0.02f);
		}
		host.tap(PLAY_X, BUTTON_Y);
		assertEquals("bt_play_tostart.png", image(piano.spritesTable.get("Playback")));
		host.logs();
		host.waitSeconds(1.3f);
		assertEquals(Collections.emptyList(), host.logs());
		assertEquals(PianoSceneLowRes.GAMEMODE.Music, piano.gameMode);

		// A slot never saved plays nothing, and Play then plays a saved slot.
		host.tap(slot(1), SLOT_Y);
		host.tap(PLAY_X, BUTTON_Y);
		host.waitSeconds(0.3f);
		assertEquals("bt_play_tostart.png", image(piano.spritesTable.get("Playback")));
		host.tap(slot(0), SLOT_Y);
		host.tap(PLAY_X, BUTTON_Y);
		host.logs();
		// The playback thread only keeps the time: with no engine frame, no key is pressed.
		Thread.sleep(1300);
		assertEquals(Collections.emptyList(), host.logs());
		waitFor(host, PLAY + "Piano_Sfx01.mp3", new ArrayList<String>());
	}

	@Test
	public void theShieldLocksTheButtonBoardLeftOfTheMiddleOnly() {
		Host host = new Host(false);
		PianoSceneLowRes piano = start(host);
		Sprite shield = piano.spritesTable.get("Shield");
		Sprite lock = piano.spritesTable.get("ShieldLock");
		// Let go right of the middle: back to the closed spot.
		host.down(443, 44, 0);
		host.move(300, 44, 0);
		assertEquals(300, shield.getX(), 0);
		assertEquals(292, lock.getX(), 0);
		host.up(300, 44, 0);
		host.advance(0.3f);
		assertEquals(443, shield.getX(), 0);
		assertEquals(435, lock.getX(), 0);
		// Let go left of the middle: over the board, whose buttons take no touch.
		host.down(443, 44, 0);
		host.move(200, 44, 0);
		host.up(200, 44, 0);
		host.advance(0.3f);
		assertEquals(25, shield.getX(), 0);
		assertEquals(17, lock.getX(), 0);
		host.logs();
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(SOUND_X, SOUND_Y);
		host.tap(QUIT_X, QUIT_Y);
		assertEquals(Collections.emptyList(), host.logs());
		assertEquals(PianoSceneLowRes.GAMEMODE.Music, piano.gameMode);
		assertEquals("PianoMode", piano.musicMode.name());
		assertEquals("Piano", host.activity.SCREEN_TAG);
		// Dragged back and let go right of the middle, the buttons work again.
		host.down(25, 44, 0);
		host.move(350, 44, 0);
		host.up(350, 44, 0);
		host.advance(0.3f);
		assertEquals(443, shield.getX(), 0);
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoSceneLowRes.GAMEMODE.Recording, piano.gameMode);
	}

	@Test
	public void quitReturnsToWelcome() {
		Host host = new Host(false);
		start(host);
		host.tap(QUIT_X, QUIT_Y);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
	}
}
