package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The songs of the one-player piano: tips mode lights the next key and plays the song when it is
 * done, baby mode plays the song's next note on any key, and the title follows the language.
 */
@RunWith(RobolectricTestRunner.class)
public class SongModesTest {

	/* The layouts' places: 1-player, Music, Tips and Baby buttons, key 0's centre and the key step. */
	private static final float[] SMALL = {200, 130, 190, 40, 250, 40, 305, 40, 30, 310, 60};
	private static final float[] LARGE = {600, 400, 521, 92, 668, 92, 807, 92, 118, 700, 149};

	@Test
	public void tipsModeLightsTheNextKeyAndPlaysTheSongWhenDoneInTheSmallLayout() throws Exception {
		playTips(SMALL);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void tipsModeLightsTheNextKeyAndPlaysTheSongWhenDoneInTheLargeLayout() throws Exception {
		playTips(LARGE);
	}

	@Test
	public void babyModePlaysTheSongOnAnyKeyThenFreePlayInTheSmallLayout() throws Exception {
		playBaby(SMALL);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void babyModePlaysTheSongOnAnyKeyThenFreePlayInTheLargeLayout() throws Exception {
		playBaby(LARGE);
	}

	@Test
	public void theTitleIsInTheLanguageChosenOnInfo() throws Exception {
		Host host = new Host(false);
		host.tap(420, 10);
		host.tap(90, 25);
		host.back();
		host.advance(6);
		host.tap(SMALL[0], SMALL[1]);
		GameScene piano = host.scene("Piano");
		host.tap(SMALL[4], SMALL[5]);
		assertEquals(title("locale_zh_TW", piano), this.<ChangeableText>field(piano, "songTitle").getText());
		host.back();
		host.tap(420, 10);
		host.tap(90, 78);
		host.back();
		host.tap(SMALL[0], SMALL[1]);
		host.tap(SMALL[6], SMALL[7]);
		assertEquals(title("locale_kr", piano), this.<ChangeableText>field(piano, "songTitle").getText());
	}

	private void playTips(float[] at) throws Exception {
		Host host = new Host(false);
		host.advance(6);
		host.tap(at[0], at[1]);
		GameScene piano = host.scene("Piano");
		Songs songs = field(piano, "songs");
		// Enters tips mode again until it draws Hot Cross Buns, the shortest song, so that its
		// playback ends within the test.
		host.tap(at[4], at[5]);
		for (int tries = 0; songs.currentsong != 4 && tries < 200; tries++) {
			host.tap(at[2], at[3]);
			host.advance(0.6f);
			host.tap(at[4], at[5]);
		}
		Song song = songs.songlist[4];
		ChangeableText title = field(piano, "songTitle");
		assertTrue(title.isVisible());
		assertEquals(title("locale_en", piano), title.getText());
		// The first note's key (2) blinks every 0.5 s.
		Sprite[] keys = field(piano, "keys");
		TextureRegion[] up = field(piano, "keyUpTextures");
		TextureRegion[] light = field(piano, "keyLightTextures");
		host.advance(0.3f);
		assertSame(up[2], keys[2].getTextureRegion());
		host.advance(0.3f);
		assertSame(light[2], keys[2].getTextureRegion());
		host.advance(0.5f);
		assertSame(up[2], keys[2].getTextureRegion());
		// A wrong key sounds but does not move the song on; the right one does.
		host.logs();
		tapKey(host, at, 0);
		assertEquals(sounds("Piano_Sfx01"), sounds(host.logs()));
		assertEquals(0, song.currentnote);
		tapKey(host, at, 2);
		assertEquals(1, song.currentnote);
		host.advance(0.5f);
		assertSame(light[1], keys[1].getTextureRegion());
		int count = song.musicnotes.size();
		for (int i = 1; i < count - 1; i++) {
			tapKey(host, at, song.musicnotes.get(i).key);
		}
		assertEquals("Piano", field(piano, "gameMode").toString());
		assertFalse(host.logs().contains("Sound: play BabyPiano_AUDIO/Finish.mp3"));
		// The last note sounds, then Finish.mp3, and after 1 s the whole song.
		tapKey(host, at, song.musicnotes.get(count - 1).key);
		assertEquals("Music", field(piano, "gameMode").toString());
		List<String> expected = sounds("Piano_Sfx01", "Finish");
		for (MusicNote note : song.musicnotes) {
			expected.add(sounds("Piano_Sfx0" + (note.key + 1)).get(0));
		}
		// The playback takes 7.4 s; waits until all is heard, at most 12 s.
		List<String> heard = new ArrayList<String>();
		for (int i = 0; i < 24 && heard.size() < expected.size(); i++) {
			host.waitSeconds(0.5f);
			heard.addAll(sounds(host.logs()));
		}
		assertEquals(expected, heard);
	}

	private void playBaby(float[] at) throws Exception {
		Host host = new Host(false);
		host.advance(6);
		host.tap(at[0], at[1]);
		GameScene piano = host.scene("Piano");
		host.tap(at[6], at[7]);
		assertEquals("Baby", field(piano, "gameMode").toString());
		Songs songs = field(piano, "songs");
		host.logs();
		// Key 5 again and again plays the song's notes.
		List<String> expected = new ArrayList<String>();
		for (MusicNote note : songs.songlist[songs.currentsong].musicnotes) {
			tapKey(host, at, 5);
			expected.add(sounds("Piano_Sfx0" + (note.key + 1)).get(0));
		}
		assertEquals(expected, sounds(host.logs()));
		assertEquals("Baby", field(piano, "gameMode").toString());
		// Past the end it returns to free play, where a key plays itself.
		tapKey(host, at, 5);
		assertEquals("Music", field(piano, "gameMode").toString());
		assertFalse(this.<ChangeableText>field(piano, "songTitle").isVisible());
		host.logs();
		tapKey(host, at, 5);
		assertEquals(sounds("Piano_Sfx06"), sounds(host.logs()));
	}

	private static void tapKey(Host host, float[] at, int key) {
		host.tap(at[8] + at[10] * key, at[9]);
	}

	/* The title of the scene's current song in the given localization file. */
	private String title(String file, GameScene piano) throws Exception {
		Properties texts = new Properties();
		Reader reader = new InputStreamReader(piano.context.getAssets().open("localization/" + file), "UTF-8");
		texts.load(reader);
		reader.close();
		Songs songs = field(piano, "songs");
		return texts.getProperty("song" + songs.currentsong);
	}

	/* The log lines of the given sounds, or the sound lines among the given log lines. */
	private static List<String> sounds(String... names) {
		List<String> lines = new ArrayList<String>();
		for (String name : names) {
			lines.add("Sound: play BabyPiano_AUDIO/" + name + ".mp3");
		}
		return lines;
	}

	private static List<String> sounds(List<String> logs) {
		List<String> lines = new ArrayList<String>();
		for (String line : logs) {
			if (line.startsWith("Sound: ")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/* A field of PianoScene or PianoSceneLowRes, which share no type. */
	@SuppressWarnings("unchecked")
	private <T> T field(GameScene scene, String name) throws Exception {
		Field field = scene.getClass().getDeclaredField(name);
		return (T) field.get(scene);
	}
}
