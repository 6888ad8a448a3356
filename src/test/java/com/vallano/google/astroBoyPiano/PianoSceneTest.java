package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The one-player piano in the 1280x800 layout, as a player uses it from the Welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class PianoSceneTest {

	static final String PLAY = "Sound: play BabyPiano_AUDIO/";
	static final float KEY_Y = 600;
	static final float RECORD_X = 260, PLAY_X = 380, BUTTON_Y = 100;
	static final float SOUND_X = 930, SOUND_Y = 150, FREE_X = 520, FREE_Y = 90, QUIT_X = 1040, SLOT_Y = 175;

	/* Key i's middle: keys are 149 wide from x 44. */
	static float key(int i) {
		return 44 + 149 * i + 74;
	}

	/* Recording slot i's button (Record0 to Record2). */
	static float slot(int i) {
		return 235 + 94 * i;
	}

	static String image(Sprite sprite) {
		String path = sprite.getTextureRegion().getAssetPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	static PianoScene start(Host host) {
		host.advance(6);
		// The Welcome screen's one-player button.
		host.tap(600, 400);
		assertEquals("Piano", host.activity.SCREEN_TAG);
		host.logs();
		return (PianoScene) host.scene("Piano");
	}

	static List<Sprite> dots(GameScene piano) {
		List<Sprite> dots = new ArrayList<Sprite>();
		for (IEntity child : piano.getScene().getChildren()) {
			if (child instanceof Sprite && image((Sprite) child).startsWith("music_dot")) {
				dots.add((Sprite) child);
			}
		}
		return dots;
	}

	@SuppressWarnings("unchecked")
	static List<MusicNote> saved(Host host, String name) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(host.activity.getFilesDir(), name)));
		try {
			return (List<MusicNote>) in.readObject();
		} finally {
			in.close();
		}
	}

	/* Runs the engine in real time until the line is among those heard; returns the moment in ms. */
	static long waitFor(Host host, String line, List<String> heard) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			heard.addAll(host.logs());
			if (heard.contains(line)) {
				return System.nanoTime() / 1000000;
			}
			host.waitSeconds(0.02f);
		}
		throw new AssertionError(line + " not heard in " + heard);
	}

	@Test
	public void aKeyPlaysShowsDownBouncesItsPetAndFloatsADot() {
		Host host = new Host(false);
		PianoScene piano = start(host);
		host.down(key(0), KEY_Y, 0);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx01.mp3"), host.logs());
		assertEquals("Piano_Key01_Down.png", image(piano.keys[0]));
		assertEquals("music_pet001b.png", image(piano.pets[0]));
		assertEquals(1, dots(piano).size());
		host.advance(0.05f);
		assertTrue(piano.pets[0].getY() > 260);
		host.advance(0.45f);
		Sprite dot = dots(piano).get(0);
		assertTrue(dot.getAlpha() < 1 && dot.getY() < 250);
		host.up(key(0), KEY_Y, 0);
		assertEquals("Piano_Key01_Up.png", image(piano.keys[0]));
		host.advance(0.6f);
		assertEquals("music_pet001a.png", image(piano.pets[0]));
		assertEquals(256, piano.pets[0].getY(), 0);
		assertFalse(dot.isVisible());

		// A slide plays each key it enters once.
		host.down(key(1), KEY_Y, 0);
		host.move(key(1) + 40, KEY_Y, 0);
		host.move(key(2), KEY_Y, 0);
		host.move(key(2) + 40, KEY_Y, 0);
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

		// A finger with a high pointer id plays and lifts its key too.
		host.down(key(4), KEY_Y, 9);
		assertEquals(Arrays.asList(PLAY + "Piano_Sfx05.mp3"), host.logs());
		assertEquals("Piano_Key05_Down.png", image(piano.keys[4]));
		host.up(key(4), KEY_Y, 9);
		assertEquals("Piano_Key05_Up.png", image(piano.keys[4]));
	}

	@Test
	public void theSoundButtonCyclesPianoAnimalKidPiano() {
		Host host = new Host(false);
		PianoScene piano = start(host);
		String[][] steps = {{"AnimalMode", "bt_soundmode_animal.png", "Piano_Sfx05.mp3", "Animal_Sfx05.mp3"},
				{"KidMode", "bt_soundmode_kid.png", "Kid_Sfx05.mp3"},
				{"PianoMode", "bt_soundmode_piano.png", "Piano_Sfx05.mp3"}};
		for (String[] step : steps) {
			host.tap(SOUND_X, SOUND_Y);
			assertEquals(step[0], piano.musicMode.name());
			assertEquals(step[1], image(piano.spritesTable.get("MusicMode")));
			host.logs();
			host.tap(key(4), KEY_Y);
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
		PianoScene piano = start(host);
		host.tap(slot(1), SLOT_Y);
		assertEquals(Arrays.asList("bt_recorder_record.png", "bt_recorder_record_used.png", "bt_recorder_record.png"),
				Arrays.asList(image(piano.recordButtons[0]), image(piano.recordButtons[1]), image(piano.recordButtons[2])));
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoScene.GAMEMODE.Recording, piano.gameMode);
		assertEquals("bt_record_tostop.png", image(piano.spritesTable.get("Recorder")));
		host.tap(key(0), KEY_Y);
		Thread.sleep(300);
		host.tap(key(3), KEY_Y);
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoScene.GAMEMODE.Music, piano.gameMode);
		assertEquals("bt_record_tostart.png", image(piano.spritesTable.get("Recorder")));
		// Each key is kept with the time until the next one; the last gets 400 ms.
		List<MusicNote> take = saved(host, "recordfile1");
		assertEquals(2, take.size());
		assertEquals(0, take.get(0).key);
		// About the 300 ms slept between the keys.
		assertTrue(take.get(0).interval >= 290 && take.get(0).interval < 1000);
		assertEquals(3, take.get(1).key);
		assertEquals(400, take.get(1).interval);
		assertFalse(new File(host.activity.getFilesDir(), "recordfile0").exists());

		// The free-play button ends a take and saves it too.
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(key(5), KEY_Y);
		host.tap(FREE_X, FREE_Y);
		assertEquals(PianoScene.GAMEMODE.Music, piano.gameMode);
		assertEquals(5, saved(host, "recordfile1").get(0).key);

		// An empty take leaves the file as it was.
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(RECORD_X, BUTTON_Y);
		take = saved(host, "recordfile1");
		assertEquals(1, take.size());
		assertEquals(5, take.get(0).key);
	}

	@Test
	public void playPlaysTheSlotBackWithItsTimingAndStopsOnPlay() throws Exception {
		Host host = new Host(false);
		PianoScene piano = start(host);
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
		assertEquals(PianoScene.GAMEMODE.Music, piano.gameMode);
		assertEquals("bt_play_tostart.png", image(piano.spritesTable.get("Playback")));
		assertEquals("Piano_Key03_Up.png", image(piano.keys[2]));

		// Play during the playback stops it before its next note.
		host.tap(PLAY_X, BUTTON_Y);
		for (int i = 0; i < 50 && piano.gameMode != PianoScene.GAMEMODE.Playing; i++) {
			host.waitSeconds(0.02f);
		}
		host.tap(PLAY_X, BUTTON_Y);
		assertEquals("bt_play_tostart.png", image(piano.spritesTable.get("Playback")));
		host.logs();
		host.waitSeconds(1.3f);
		assertEquals(Collections.emptyList(), host.logs());
		assertEquals(PianoScene.GAMEMODE.Music, piano.gameMode);

		// A slot never saved plays nothing, and Play then plays a saved slot.
		host.tap(slot(2), SLOT_Y);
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
		PianoScene piano = start(host);
		Sprite shield = piano.spritesTable.get("Shield");
		Sprite lock = piano.spritesTable.get("ShieldLock");
		// Let go right of the middle: back to the closed spot.
		host.down(1145, 90, 0);
		host.move(700, 90, 0);
		assertEquals(700, shield.getX(), 0);
		assertEquals(685, lock.getX(), 0);
		host.up(700, 90, 0);
		host.advance(0.3f);
		assertEquals(1140, shield.getX(), 0);
		assertEquals(1125, lock.getX(), 0);
		// Let go left of the middle: over the board, whose buttons take no touch.
		host.down(1145, 90, 0);
		host.move(600, 90, 0);
		host.up(600, 90, 0);
		host.advance(0.3f);
		assertEquals(130, shield.getX(), 0);
		assertEquals(115, lock.getX(), 0);
		host.logs();
		host.tap(RECORD_X, BUTTON_Y);
		host.tap(SOUND_X, SOUND_Y);
		host.tap(QUIT_X, BUTTON_Y);
		assertEquals(Collections.emptyList(), host.logs());
		assertEquals(PianoScene.GAMEMODE.Music, piano.gameMode);
		assertEquals("PianoMode", piano.musicMode.name());
		assertEquals("Piano", host.activity.SCREEN_TAG);
		// Dragged back and let go right of the middle, the buttons work again.
		host.down(135, 90, 0);
		host.move(900, 90, 0);
		host.up(900, 90, 0);
		host.advance(0.3f);
		assertEquals(1140, shield.getX(), 0);
		host.tap(RECORD_X, BUTTON_Y);
		assertEquals(PianoScene.GAMEMODE.Recording, piano.gameMode);
	}
}
