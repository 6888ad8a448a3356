package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The two-player piano in the 1280x800 layout: bottom keys 0-14 left to right, top keys 15-29
 * right to left; key k and k + 15 share a sound. The helpers serve DualPianoSceneLowResTest too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class DualPianoSceneTest {

	private Host host;
	private DualPianoScene scene;

	private void open() {
		host = new Host(false);
		host.advance(6);
		host.tap(600, 640);
		assertEquals("DualPiano", host.activity.SCREEN_TAG);
		scene = (DualPianoScene) host.scene("DualPiano");
		host.logs();
	}

	/* The centre of a key: bottom key k at x 39 + 80k, top key 15 + j at x 1161 - 80j. */
	private static float[] at(int key) {
		return key < 15 ? new float[] {79 + 80 * key, 700} : new float[] {1201 - 80 * (key - 15), 100};
	}

	private void tapKey(int key) {
		host.tap(at(key)[0], at(key)[1]);
	}

	static final String SOUND = "Sound: play BabyPiano_AUDIO/";

	/** The files of the sounds played since the last call. */
	static List<String> sounds(Host host) {
		List<String> sounds = new ArrayList<String>();
		for (String line : host.logs()) {
			if (line.startsWith(SOUND)) {
				sounds.add(line.substring(SOUND.length()));
			}
		}
		return sounds;
	}

	static String piano(int sound) {
		return String.format("Piano_Sfx%02d.mp3", sound + 1);
	}

	static String image(Sprite sprite) {
		return sprite.getTextureRegion().getAssetPath();
	}

	/** The last child of the scene, which must be a floating dot. */
	static Sprite lastDot(Scene scene) {
		List<IEntity> children = scene.getChildren();
		Sprite dot = (Sprite) children.get(children.size() - 1);
		assertTrue(image(dot), image(dot).matches("BabyPiano_IMG/.*PianoScene/music_dot0[12].png"));
		return dot;
	}

	/**
	 * Runs the engine in real time until the sound is heard, and 50 ms more for the key's image;
	 * returns the seconds until it was heard.
	 */
	static float waitFor(Host host, String sound, float most) throws InterruptedException {
		long start = System.nanoTime();
		while (!sounds(host).contains(sound)) {
			assertTrue(sound + " not heard", System.nanoTime() - start < most * 1e9);
			host.waitSeconds(0.02f);
		}
		float heard = (System.nanoTime() - start) / 1e9f;
		host.waitSeconds(0.05f);
		return heard;
	}

	@After
	public void stopPlayback() throws InterruptedException {
		endPlayback();
	}

	/* The tips replay plays the whole song: end every playback thread, so none sounds in a later test. */
	static void endPlayback() throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement call : thread.getValue()) {
				if (call.getMethodName().equals("playMusicNotes")) {
					thread.getKey().interrupt();
					thread.getKey().join(2000);
					break;
				}
			}
		}
	}

	/** A recording file as "key:interval" pairs. */
	@SuppressWarnings("unchecked")
	static List<String> file(String name) throws Exception {
		ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput(name));
		List<String> notes = new ArrayList<String>();
		for (MusicNote note : (List<MusicNote>) in.readObject()) {
			notes.add(note.key + ":" + note.interval);
		}
		in.close();
		return notes;
	}

	static void save(String name, MusicNote... notes) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(name, 0));
		out.writeObject(new ArrayList<MusicNote>(Arrays.asList(notes)));
		out.close();
	}

	@Test
	public void keysOfBothRowsPlayHoldAndSlide() {
		open();
		host.down(79, 700, 0);
		assertEquals(Arrays.asList(piano(0)), sounds(host));
		assertSame(scene.keyDownTextures[0], scene.keys[0].getTextureRegion());
		assertSame(scene.petDownTextures[0], scene.pets[0].getTextureRegion());
		Sprite dot = lastDot(scene.getScene());
		assertEquals(39, dot.getX(), 0);
		// A second finger on the top row's key 15, key 0's twin, while key 0 is held.
		host.down(1201, 100, 1);
		assertEquals(Arrays.asList(piano(0)), sounds(host));
		assertSame(scene.keyDownTextures[15], scene.keys[15].getTextureRegion());
		assertTrue(scene.keys[15].getTextureRegion().isFlippedVertical());
		assertSame(scene.keyDownTextures[0], scene.keys[0].getTextureRegion());
		host.up(1201, 100, 1);
		assertSame(scene.keyUpTextures[15], scene.keys[15].getTextureRegion());
		assertSame(scene.keyDownTextures[0], scene.keys[0].getTextureRegion());
		host.up(79, 700, 0);
		assertSame(scene.keyUpTextures[0], scene.keys[0].getTextureRegion());
		// The character bounces and then stands up again; the dot fades.
		host.advance(0.1f);
		assertNotEquals(441, scene.pets[0].getY(), 0.5);
		host.advance(1);
		assertEquals(441, scene.pets[0].getY(), 0);
		assertSame(scene.petUpTextures[0], scene.pets[0].getTextureRegion());
		assertFalse(dot.isVisible());
		assertFalse(scene.getScene().getChildren().contains(dot));
		// A slide plays each key once, releases the one left and the last one off the edge.
		host.down(at(12)[0], 700, 0);
		host.move(at(13)[0], 700, 0);
		host.move(at(13)[0] + 10, 700, 0);
		assertSame(scene.keyUpTextures[12], scene.keys[12].getTextureRegion());
		host.move(at(14)[0], 700, 0);
		assertSame(scene.keyDownTextures[14], scene.keys[14].getTextureRegion());
		host.move(1290, 700, 0);
		host.up(1290, 700, 0);
		assertEquals(Arrays.asList(piano(12), piano(13), piano(14)), sounds(host));
		assertSame(scene.keyUpTextures[14], scene.keys[14].getTextureRegion());
		// A third finger, here with a high pointer id, plays and lifts its key too.
		host.down(at(0)[0], 700, 0);
		host.down(at(2)[0], 700, 1);
		host.down(at(4)[0], 700, 9);
		assertEquals(Arrays.asList(piano(0), piano(2), piano(4)), sounds(host));
		assertSame(scene.keyDownTextures[4], scene.keys[4].getTextureRegion());
		host.up(at(4)[0], 700, 9);
		assertSame(scene.keyUpTextures[4], scene.keys[4].getTextureRegion());
	}

	@Test
	public void soundSetButtonTurnsBetweenPianoAndAnimal() {
		open();
		host.tap(936, 434);
		assertEquals(DualPianoScene.MUSICMODE.AnimalMode, scene.musicMode);
		assertEquals("BabyPiano_IMG/PianoScene/bt_soundmode_animal.png", image(scene.spritesTable.get("MusicMode")));
		sounds(host);
		tapKey(20);
		assertEquals(Arrays.asList(piano(5), "Animal_Sfx06.mp3"), sounds(host));
		host.tap(936, 434);
		assertEquals("BabyPiano_IMG/PianoScene/bt_soundmode_piano.png", image(scene.spritesTable.get("MusicMode")));
		sounds(host);
		tapKey(20);
		assertEquals(Arrays.asList(piano(5)), sounds(host));
	}

	@Test
	public void recordKeepsTheKeysWithTheirTimingInTheChosenSlot() throws Exception {
		open();
		host.tap(332, 451);
		assertEquals(1, scene.currentRecorder);
		assertEquals("BabyPiano_IMG/PianoScene/bt_recorder_record.png", image(scene.recordButtons[0]));
		assertEquals("BabyPiano_IMG/PianoScene/bt_recorder_record_used.png", image(scene.recordButtons[1]));
		host.tap(264, 376);
		assertEquals("BabyPiano_IMG/PianoScene/bt_record_tostop.png", image(scene.spritesTable.get("Recorder")));
		tapKey(2);
		// Takes are timed by the wall clock.
		Thread.sleep(300);
		tapKey(25);
		host.tap(264, 376);
		assertEquals("BabyPiano_IMG/PianoScene/bt_record_tostart.png", image(scene.spritesTable.get("Recorder")));
		// Each note keeps the wait after it; the last one 400 ms.
		List<String> take = file("dual_recordfile1");
		assertEquals(2, take.size());
		long wait = Long.parseLong(take.get(0).substring(2));
		assertTrue(take.get(0), take.get(0).startsWith("2:") && wait >= 300 && wait < 2000);
		assertEquals("25:400", take.get(1));
		// An empty take leaves the file; a mode button saves a take too.
		host.tap(264, 376);
		host.tap(264, 376);
		assertEquals(take, file("dual_recordfile1"));
		host.tap(264, 376);
		tapKey(7);
		host.tap(521, 368);
		assertEquals(Arrays.asList("7:400"), file("dual_recordfile1"));
		assertEquals(DualPianoScene.GAMEMODE.Music, scene.gameMode);
	}

	@Test
	public void playPlaysTheChosenSlotBackWithItsTimingAndStops() throws Exception {
		open();
		save("dual_recordfile0", new MusicNote(600, 1), new MusicNote(600, 17), new MusicNote(600, 3));
		// A slot never saved plays nothing, and Play is ready again.
		host.tap(426, 451);
		host.tap(384, 376);
		host.waitSeconds(0.2f);
		assertEquals(Arrays.asList("Switch.mp3", "Switch.mp3"), sounds(host));
		assertEquals("BabyPiano_IMG/PianoScene/bt_play_tostart.png", image(scene.spritesTable.get("Playback")));
		host.tap(238, 451);
		host.tap(384, 376);
		waitFor(host, piano(1), 2);
		assertEquals("BabyPiano_IMG/PianoScene/bt_play_tostop.png", image(scene.spritesTable.get("Playback")));
		assertSame(scene.keyDownTextures[1], scene.keys[1].getTextureRegion());
		// The second note comes 600 ms after the first.
		assertTrue(waitFor(host, piano(2), 2) > 0.3);
		assertSame(scene.keyUpTextures[1], scene.keys[1].getTextureRegion());
		assertSame(scene.keyDownTextures[17], scene.keys[17].getTextureRegion());
		// Play again stops it before the next note.
		host.tap(384, 376);
		assertEquals("BabyPiano_IMG/PianoScene/bt_play_tostart.png", image(scene.spritesTable.get("Playback")));
		host.waitSeconds(0.9f);
		assertEquals(Arrays.asList("Switch.mp3"), sounds(host));
		assertSame(scene.keyUpTextures[17], scene.keys[17].getTextureRegion());
		assertEquals(DualPianoScene.GAMEMODE.Music, scene.gameMode);
		// The playback thread only keeps the time: with no engine frame, no key is pressed.
		host.tap(384, 376);
		sounds(host);
		Thread.sleep(1300);
		assertTrue(sounds(host).isEmpty());
		waitFor(host, piano(1), 2);
	}

	@Test
	public void shieldLeftOfTheMiddleLocksTheButtonsAndRightFreesThem() {
		open();
		Sprite shield = scene.spritesTable.get("Shield");
		Sprite handle = scene.spritesTable.get("ShieldLock");
		host.down(1145, 368, 0);
		host.move(700, 368, 0);
		assertEquals(700, shield.getX(), 0);
		assertEquals(685, handle.getX(), 0);
		host.up(600, 368, 0);
		host.advance(0.3f);
		assertEquals(130, shield.getX(), 0);
		assertEquals(115, handle.getX(), 0);
		host.tap(936, 434);
		host.tap(1044, 386);
		assertEquals(Arrays.asList(), host.logs());
		assertEquals(DualPianoScene.MUSICMODE.PianoMode, scene.musicMode);
		assertEquals("DualPiano", host.activity.SCREEN_TAG);
		host.down(135, 368, 0);
		host.move(800, 368, 0);
		host.up(800, 368, 0);
		host.advance(0.3f);
		assertEquals(1140, shield.getX(), 0);
		assertEquals(1125, handle.getX(), 0);
		host.tap(936, 434);
		assertEquals(DualPianoScene.MUSICMODE.AnimalMode, scene.musicMode);
	}

	@Test
	public void tipsBlinkTheNextKeyOnBothRowsAndTheRightKeyOfEitherRowMovesOn() throws Exception {
		open();
		host.tap(668, 368);
		assertEquals(DualPianoScene.GAMEMODE.Piano, scene.gameMode);
		Song song = scene.songs.songlist[scene.songs.currentsong];
		assertTrue(scene.songTitle.isVisible());
		assertEquals(song.getSongname(host.activity), scene.songTitle.getText());
		assertFalse(scene.songTitle.getText().isEmpty());
		int key = song.musicnotes.get(0).key;
		host.advance(0.5f);
		assertSame(scene.keyLightTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyLightTextures[key + 15], scene.keys[key + 15].getTextureRegion());
		host.advance(0.5f);
		assertSame(scene.keyUpTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyUpTextures[key + 15], scene.keys[key + 15].getTextureRegion());
		host.advance(0.5f);
		tapKey((key + 1) % 8 + 15);
		assertEquals(0, song.currentnote);
		assertSame(scene.keyLightTextures[key], scene.keys[key].getTextureRegion());
		tapKey(key + 15);
		assertEquals(1, song.currentnote);
		// Its release puts out the light on both rows.
		assertSame(scene.keyUpTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyUpTextures[key + 15], scene.keys[key + 15].getTextureRegion());
		tapKey(song.musicnotes.get(1).key);
		assertEquals(2, song.currentnote);
		// The last note ends the game with Finish, then the song plays.
		song.currentnote = song.musicnotes.size() - 1;
		sounds(host);
		tapKey(song.musicnotes.get(song.currentnote).key + 15);
		assertEquals(DualPianoScene.GAMEMODE.Music, scene.gameMode);
		waitFor(host, "Finish.mp3", 1);
		assertTrue(waitFor(host, piano(song.musicnotes.get(0).key), 2) > 0.5);
	}

	@Test
	public void babyPlaysTheSongsNextNoteOnAnyKeyThenFreePlay() {
		open();
		host.tap(807, 368);
		assertEquals(DualPianoScene.GAMEMODE.Baby, scene.gameMode);
		assertTrue(scene.songTitle.isVisible());
		Song song = scene.songs.songlist[scene.songs.currentsong];
		sounds(host);
		tapKey(14);
		tapKey(29);
		assertEquals(Arrays.asList(piano(song.musicnotes.get(0).key), piano(song.musicnotes.get(1).key)), sounds(host));
		song.currentnote = song.musicnotes.size() - 1;
		tapKey(3);
		assertEquals(Arrays.asList(piano(song.musicnotes.get(song.currentnote - 1).key)), sounds(host));
		tapKey(3);
		assertEquals(Arrays.asList(), sounds(host));
		assertEquals(DualPianoScene.GAMEMODE.Music, scene.gameMode);
		assertFalse(scene.songTitle.isVisible());
		assertEquals("BabyPiano_IMG/PianoScene/bp_btn1b_ipad.png", image(scene.spritesTable.get("MusicGameMode")));
		tapKey(3);
		assertEquals(Arrays.asList(piano(3)), sounds(host));
	}
}
