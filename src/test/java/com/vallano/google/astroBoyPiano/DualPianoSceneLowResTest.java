/*
 * Plays the low-res two-player piano through Host taps and pointer events. It checks key textures,
 * sounds, touch dots, the sound-set and mode buttons, the record and play slots with their files,
 * and the shield lock. Shared helpers come from DualPianoSceneTest. sounds(host) is sometimes
 * called only to empty the list, so that the next assertion sees just what follows. Every test
 * starts with open(), and endPlayback runs after each one.
 */
package com.vallano.google.astroBoyPiano;

import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.file;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.image;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.lastDot;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.piano;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.save;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.sounds;
import static com.vallano.google.astroBoyPiano.DualPianoSceneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-player piano in the 480x320 layout: bottom keys 0-7 left to right, top keys 8-15 right
 * to left; key i + 8 is key i's twin.
 */
@RunWith(RobolectricTestRunner.class)
public class DualPianoSceneLowResTest {

	/**
	 * The folder of the 480x320 button images whose asset paths the tests compare.
	 */
	private static final String IMG = "BabyPiano_IMG/LowRes/PianoScene/";

	private Host host;
	private DualPianoSceneLowRes scene;

	private void open() {
		host = new Host(false);
		host.advance(6);
		// Dual Piano's (600, 640) on the scaled Welcome screen is (225, 240).
		host.tap(220, 240);
		assertEquals("DualPiano", host.activity.SCREEN_TAG);
		scene = (DualPianoSceneLowRes) host.scene("DualPiano");
		// Reading the logs here leaves later reads with only the entries made after the screen
		// opened.
		host.logs();
	}

	/* The centre of a key: bottom key i at x 60i, top key 8 + j at x 420 - 60j. */
	private void tapKey(int key) {
		// For example, key 2 is tapped at (150, 270), and key 9, key 1's twin on the top row, at
		// 450 - 60 = 390, y 50.
		host.tap(key < 8 ? 30 + 60 * key : 450 - 60 * (key - 8), key < 8 ? 270 : 50);
	}

	@After
	public void stopPlayback() throws InterruptedException {
		DualPianoSceneTest.endPlayback();
	}

	@Test
	public void keysOfBothRowsPlayHoldAndSlide() {
		open();
		// The dot's y tells the rows apart: 220 for the bottom row and 100 for the top.
		host.down(30, 270, 0);
		assertEquals(Arrays.asList(piano(0)), sounds(host));
		assertSame(scene.keyDownTextures[0], scene.keys[0].getTextureRegion());
		assertEquals(220, lastDot(scene.getScene()).getY(), 0);
		// A second finger on the top row's key 8, key 0's twin, while key 0 is held.
		host.down(450, 50, 1);
		// The list was emptied at the check before, so piano(0) here is key 8's own sound, the
		// same note as its twin key 0.
		assertEquals(Arrays.asList(piano(0)), sounds(host));
		assertSame(scene.keyDownTextures[8], scene.keys[8].getTextureRegion());
		assertTrue(scene.keys[8].getTextureRegion().isFlippedVertical());
		assertEquals(100, lastDot(scene.getScene()).getY(), 0);
		// Each pointer keeps its own key, so lifting finger 1 leaves key 0 down under finger 0.
		host.up(450, 50, 1);
		assertSame(scene.keyUpTextures[8], scene.keys[8].getTextureRegion());
		assertSame(scene.keyDownTextures[0], scene.keys[0].getTextureRegion());
		host.up(30, 270, 0);
		assertSame(scene.keyUpTextures[0], scene.keys[0].getTextureRegion());
		// The dot fades and is taken off the scene.
		Sprite dot = lastDot(scene.getScene());
		host.advance(1.1f);
		assertFalse(scene.getScene().getChildren().contains(dot));
		// A slide plays each key once, releases the one left and the last one off the edge.
		host.down(330, 270, 0);
		host.move(390, 270, 0);
		host.move(400, 270, 0);
		assertSame(scene.keyUpTextures[5], scene.keys[5].getTextureRegion());
		host.move(450, 270, 0);
		assertSame(scene.keyDownTextures[7], scene.keys[7].getTextureRegion());
		host.move(490, 270, 0);
		host.up(490, 270, 0);
		assertEquals(Arrays.asList(piano(5), piano(6), piano(7)), sounds(host));
		assertSame(scene.keyUpTextures[7], scene.keys[7].getTextureRegion());
		// A third finger, here with a high pointer id, plays and lifts its key too.
		host.down(30, 270, 0);
		host.down(150, 270, 1);
		// The pointer id 9 need not follow ids 0 and 1 for its key to be tracked.
		host.down(270, 270, 9);
		assertEquals(Arrays.asList(piano(0), piano(2), piano(4)), sounds(host));
		assertSame(scene.keyDownTextures[4], scene.keys[4].getTextureRegion());
		host.up(270, 270, 9);
		assertSame(scene.keyUpTextures[4], scene.keys[4].getTextureRegion());
	}

	@Test
	public void soundSetButtonTurnsBetweenPianoAndAnimal() {
		open();
		// The sound-set button at (359, 170) turns the mode to Animal and swaps its image.
		host.tap(359, 170);
		assertEquals(DualPianoSceneLowRes.MUSICMODE.AnimalMode, scene.musicMode);
		assertEquals(IMG + "bt_soundmode_animal.png", image(scene.spritesTable.get("MusicMode")));
		sounds(host);
		tapKey(9);
		// In Animal mode a key plays its piano note and an animal sound as well; after the second
		// turn, back in Piano mode, only the piano note plays.
		assertEquals(Arrays.asList(piano(1), "Animal_Sfx02.mp3"), sounds(host));
		host.tap(359, 170);
		assertEquals(IMG + "bt_soundmode_piano.png", image(scene.spritesTable.get("MusicMode")));
		sounds(host);
		tapKey(9);
		assertEquals(Arrays.asList(piano(1)), sounds(host));
	}

	@Test
	public void recordKeepsTheKeysWithTheirTimingInTheChosenSlot() throws Exception {
		open();
		// The second slot button picks slot 1, whose take goes to dual_recordfile1. The other
		// buttons then show the used image.
		host.tap(116, 184);
		assertEquals(IMG + "bt_recorder_record.png", image(scene.recordButtons[0]));
		assertEquals(IMG + "bt_recorder_record_used.png", image(scene.recordButtons[1]));
		// The Recorder button at (90, 149) starts a take and turns to its stop image.
		host.tap(90, 149);
		assertEquals(IMG + "bt_record_tostop.png", image(scene.spritesTable.get("Recorder")));
		tapKey(2);
		// Takes are timed by the wall clock.
		Thread.sleep(300);
		tapKey(10);
		host.tap(90, 149);
		assertEquals(IMG + "bt_record_tostart.png", image(scene.spritesTable.get("Recorder")));
		List<String> take = file("dual_recordfile1");
		assertEquals(2, take.size());
		// Each line is "key:ms". The first key's ms is the wall-clock wait before key 10, at least
		// the 300 ms slept, and the last key gets 400.
		long wait = Long.parseLong(take.get(0).substring(2));
		assertTrue(take.get(0), take.get(0).startsWith("2:") && wait >= 300 && wait < 2000);
		assertEquals("10:400", take.get(1));
		// An empty take leaves the file; a mode button saves a take too.
		host.tap(90, 149);
		host.tap(90, 149);
		assertEquals(take, file("dual_recordfile1"));
		host.tap(90, 149);
		tapKey(7);
		// A tap on the Tips button while recording saves the take, replacing the file with the
		// single line "7:400".
		host.tap(191, 151);
		assertEquals(Arrays.asList("7:400"), file("dual_recordfile1"));
	}

	@Test
	public void playPlaysTheChosenSlotBackWithItsTimingAndStops() throws Exception {
		open();
		// Slot 0 gets three 600-ms notes: key 1, key 12 (the twin of key 4) and key 3.
		save("dual_recordfile0", new MusicNote(600, 1), new MusicNote(600, 12), new MusicNote(600, 3));
		// A slot never saved plays nothing, and Play is ready again.
		host.tap(153, 184);
		// Play at (138, 149) on the unsaved slot picked at (153, 184) gives two Switch.mp3 sounds
		// and leaves Play showing its start image.
		host.tap(138, 149);
		host.waitSeconds(0.2f);
		assertEquals(Arrays.asList("Switch.mp3", "Switch.mp3"), sounds(host));
		assertEquals(IMG + "bt_play_tostart.png", image(scene.spritesTable.get("Playback")));
		// Picks slot 0.
		host.tap(79, 184);
		host.tap(138, 149);
		waitFor(host, piano(1), 2);
		assertEquals(IMG + "bt_play_tostop.png", image(scene.spritesTable.get("Playback")));
		assertSame(scene.keyDownTextures[1], scene.keys[1].getTextureRegion());
		// The second note comes 600 ms after the first.
		assertTrue(waitFor(host, piano(4), 2) > 0.3);
		assertSame(scene.keyUpTextures[1], scene.keys[1].getTextureRegion());
		assertSame(scene.keyDownTextures[12], scene.keys[12].getTextureRegion());
		// Play again stops it before the next note.
		host.tap(138, 149);
		assertEquals(IMG + "bt_play_tostart.png", image(scene.spritesTable.get("Playback")));
		// In 0.9 s, longer than a 600-ms step, only the stop's Switch.mp3 plays, and key 12 is let
		// go.
		host.waitSeconds(0.9f);
		assertEquals(Arrays.asList("Switch.mp3"), sounds(host));
		assertSame(scene.keyUpTextures[12], scene.keys[12].getTextureRegion());
		assertEquals(DualPianoSceneLowRes.GAMEMODE.Music, scene.gameMode);
		// The playback thread only keeps the time: with no engine frame, no key is pressed.
		host.tap(138, 149);
		sounds(host);
		Thread.sleep(1300);
		// 1.3 s of real time pass without advancing Host, and no note plays; once frames run, the
		// first note follows.
		assertTrue(sounds(host).isEmpty());
		waitFor(host, piano(1), 2);
	}

	@Test
	public void shieldLocksTheButtonsAndQuitReturnsToWelcome() {
		open();
		Sprite shield = scene.spritesTable.get("Shield");
		Sprite handle = scene.spritesTable.get("ShieldLock");
		host.down(443, 149, 0);
		// The shield follows the finger to x 200, with its handle 8 to the left at 192.
		host.move(200, 149, 0);
		assertEquals(200, shield.getX(), 0);
		assertEquals(192, handle.getX(), 0);
		host.up(200, 149, 0);
		// After release the shield slides to the locked end, x 25 (handle at 17), within 0.3 s.
		host.advance(0.3f);
		assertEquals(25, shield.getX(), 0);
		assertEquals(17, handle.getX(), 0);
		host.tap(359, 170);
		// While locked, taps on sound set and Quit change nothing and log nothing.
		host.tap(402, 153);
		assertEquals(Arrays.asList(), host.logs());
		assertEquals(DualPianoSceneLowRes.MUSICMODE.PianoMode, scene.musicMode);
		assertEquals("DualPiano", host.activity.SCREEN_TAG);
		host.down(25, 149, 0);
		// Dragging from 25 to 300 and letting go sends the shield back to 443, and the buttons
		// answer again.
		host.move(300, 149, 0);
		host.up(300, 149, 0);
		host.advance(0.3f);
		assertEquals(443, shield.getX(), 0);
		assertEquals(435, handle.getX(), 0);
		host.tap(359, 170);
		assertEquals(DualPianoSceneLowRes.MUSICMODE.AnimalMode, scene.musicMode);
		host.tap(402, 153);
		assertEquals("Welcome", host.activity.SCREEN_TAG);
		assertSame(host.scene("Welcome").getScene(), host.shown());
	}

	@Test
	public void tipsBlinkTheNextKeyOnBothRowsAndTheRightKeyOfEitherRowMovesOn() throws Exception {
		open();
		// The Tips button at (250, 151) starts Piano mode with a song title shown.
		host.tap(250, 151);
		assertEquals(DualPianoSceneLowRes.GAMEMODE.Piano, scene.gameMode);
		Song song = scene.songs.songlist[scene.songs.currentsong];
		assertTrue(scene.songTitle.isVisible());
		assertEquals(song.getSongname(host.activity), scene.songTitle.getText());
		assertFalse(scene.songTitle.getText().isEmpty());
		int key = song.musicnotes.get(0).key;
		// The first note's key and its twin light at 0.5 s and go out at 1.0 s.
		host.advance(0.5f);
		assertSame(scene.keyLightTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyLightTextures[key + 8], scene.keys[key + 8].getTextureRegion());
		host.advance(0.5f);
		assertSame(scene.keyUpTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyUpTextures[key + 8], scene.keys[key + 8].getTextureRegion());
		host.advance(0.5f);
		// A wrong key stays on note 0. For example, for key 7 it taps (7 + 1) % 8 + 8 = 8.
		tapKey((key + 1) % 8 + 8);
		assertEquals(0, song.currentnote);
		assertSame(scene.keyLightTextures[key], scene.keys[key].getTextureRegion());
		// The right key's twin on the top row (key + 8) moves the song on, as the key itself does.
		tapKey(key + 8);
		assertEquals(1, song.currentnote);
		// Its release puts out the light on both rows.
		assertSame(scene.keyUpTextures[key], scene.keys[key].getTextureRegion());
		assertSame(scene.keyUpTextures[key + 8], scene.keys[key + 8].getTextureRegion());
		tapKey(song.musicnotes.get(1).key);
		assertEquals(2, song.currentnote);
		// The last note ends the game with Finish, then the song plays.
		song.currentnote = song.musicnotes.size() - 1;
		sounds(host);
		tapKey(song.musicnotes.get(song.currentnote).key + 8);
		assertEquals(DualPianoSceneLowRes.GAMEMODE.Music, scene.gameMode);
		waitFor(host, "Finish.mp3", 1);
		// Finish.mp3 comes first, and the song's first note sounds more than 0.5 s later.
		assertTrue(waitFor(host, piano(song.musicnotes.get(0).key), 2) > 0.5);
	}

	@Test
	public void babyPlaysTheSongsNextNoteOnAnyKeyThenFreePlay() {
		open();
		// The Baby button at (306, 151) starts Baby mode.
		host.tap(306, 151);
		assertEquals(DualPianoSceneLowRes.GAMEMODE.Baby, scene.gameMode);
		assertTrue(scene.songTitle.isVisible());
		Song song = scene.songs.songlist[scene.songs.currentsong];
		sounds(host);
		tapKey(7);
		tapKey(15);
		// Keys 7 and 15 play the song's notes 0 and 1, whatever key is touched.
		assertEquals(Arrays.asList(piano(song.musicnotes.get(0).key), piano(song.musicnotes.get(1).key)), sounds(host));
		song.currentnote = song.musicnotes.size() - 1;
		tapKey(3);
		// From the last note, the first tap plays it and steps currentnote past the end.
		assertEquals(Arrays.asList(piano(song.musicnotes.get(song.currentnote - 1).key)), sounds(host));
		tapKey(3);
		// The next tap plays nothing, leaves for Music mode, hides the title and resets the mode
		// button's image.
		assertEquals(Arrays.asList(), sounds(host));
		assertEquals(DualPianoSceneLowRes.GAMEMODE.Music, scene.gameMode);
		assertFalse(scene.songTitle.isVisible());
		assertEquals(IMG + "bp_btn1b_ipad.png", image(scene.spritesTable.get("MusicGameMode")));
		tapKey(3);
		// In free play, key 3 plays its own note again.
		assertEquals(Arrays.asList(piano(3)), sounds(host));
	}
}
