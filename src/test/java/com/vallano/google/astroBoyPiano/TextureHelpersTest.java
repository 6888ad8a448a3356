/*
 * Loads real PNG assets through GameTextureManager and GameTiledTextureManager, using the activity
 * of a fresh Host. It checks the power-of-two texture sizes, each region's place and size, and
 * tile sizes. A third test switches a Sprite between two regions through GameSprite.
 */
package com.vallano.google.astroBoyPiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first commit's texture helpers, which no scene calls yet, called with the activity's
 * context on real asset images: bt_play_tostart 110x80, bt_recorder_record 86x60,
 * bt_shield_slide 40x120 and music_pet001a 310x126.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureHelpersTest {

	/**
	 * Regions are looked up by DIR plus the file name, so the lookup keys include the folder.
	 */
	static final String DIR = "BabyPiano_IMG/PianoScene/";
	/**
	 * The expected positions below follow this order, since both layouts place the images one
	 * after another.
	 */
	static final String[] NAMES = {"bt_play_tostart.png", "bt_recorder_record.png", "bt_shield_slide.png"};

	/* Place and size of a region: x, y, width, height. */
	static void assertRegion(int[] expected, TextureRegion region) {
		// This checks the region's place on the texture, not a sprite's place in the scene.
		assertEquals(expected[0], region.getTexturePositionX());
		assertEquals(expected[1], region.getTexturePositionY());
		assertEquals(expected[2], region.getWidth());
		assertEquals(expected[3], region.getHeight());
	}

	@Test
	public void textureManagerStacksOrLinesUpImagesOnAPowerOfTwoTexture() {
		BabyPianoFullActivity activity = new Host(false).activity;
		GameTextureManager stacked = new GameTextureManager(activity);
		stacked.loadImagestoTexture(DIR, NAMES, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Widest 110 gives 128; 80+1 + 60+1 + 120+1 = 263 gives 512.
		assertEquals(128, stacked.getTexture().getWidth());
		assertEquals(512, stacked.getTexture().getHeight());
		// Each next y is the previous y plus its height plus 1: 0, then 0+80+1=81, then
		// 81+60+1=142, which leaves a one-pixel gap between images.
		assertRegion(new int[] {0, 0, 110, 80}, stacked.getTextureRegionByFilename(DIR + NAMES[0]));
		assertRegion(new int[] {0, 81, 86, 60}, stacked.getTextureRegionByFilename(DIR + NAMES[1]));
		assertRegion(new int[] {0, 142, 40, 120}, stacked.getTextureRegionByFilename(DIR + NAMES[2]));
		// Every region shares the manager's single texture.
		assertSame(stacked.getTexture(), stacked.getTextureRegionByFilename(DIR + NAMES[2]).getTexture());

		GameTextureManager lined = new GameTextureManager(activity);
		lined.loadImagestoTexturebyWidth(DIR, NAMES, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 110 + 86 + 40 = 236 gives 256; tallest 120 gives 128.
		assertEquals(256, lined.getTexture().getWidth());
		assertEquals(128, lined.getTexture().getHeight());
		assertRegion(new int[] {0, 0, 110, 80}, lined.getTextureRegionByFilename(DIR + NAMES[0]));
		// Here x runs 0, 0+110=110, 110+86=196 with no gap, unlike the stacked layout's one-pixel
		// spacing.
		assertRegion(new int[] {110, 0, 86, 60}, lined.getTextureRegionByFilename(DIR + NAMES[1]));
		assertRegion(new int[] {196, 0, 40, 120}, lined.getTextureRegionByFilename(DIR + NAMES[2]));
	}

	@Test
	public void tiledTextureManagerCutsEachImageIntoItsColumnsAndRows() {
		GameTiledTextureManager tiled = new GameTiledTextureManager(new Host(false).activity);
		// The two int arrays give columns {2, 1} and rows {1, 2} for each image, in file order, as
		// the tile sizes asserted below show.
		tiled.loadTiledImagestoTexture(DIR, new String[] {"music_pet001a.png", "bt_play_tostart.png"},
				TextureOptions.BILINEAR_PREMULTIPLYALPHA, new int[] {2, 1}, new int[] {1, 2});
		// Widest 310 gives 512; 126+1 + 80+1 = 208 gives 256.
		assertEquals(512, tiled.getTexture().getWidth());
		assertEquals(256, tiled.getTexture().getHeight());
		TiledTextureRegion pet = tiled.getTiledTextureRegionByFilename(DIR + "music_pet001a.png");
		assertRegion(new int[] {0, 0, 310, 126}, pet);
		// 310 / 2 columns = 155, and 126 / 1 row = 126.
		assertEquals(155, pet.getTileWidth());
		assertEquals(126, pet.getTileHeight());
		TiledTextureRegion play = tiled.getTiledTextureRegionByFilename(DIR + "bt_play_tostart.png");
		// This sits below the pet at 126 + 1 = 127, the same one-pixel gap as the untiled manager.
		assertRegion(new int[] {0, 127, 110, 80}, play);
		assertEquals(110, play.getTileWidth());
		// 80 / 2 rows = 40.
		assertEquals(40, play.getTileHeight());
		assertSame(tiled.getTexture(), play.getTexture());
	}

	@Test
	public void gameSpriteSwitchesItsSpriteBetweenNamedRegions() {
		GameTextureManager manager = new GameTextureManager(new Host(false).activity);
		manager.loadImagestoTexture(DIR, NAMES, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion play = manager.getTextureRegionByFilename(DIR + NAMES[0]);
		TextureRegion record = manager.getTextureRegionByFilename(DIR + NAMES[1]);
		Sprite sprite = new Sprite(0, 0, play);
		Hashtable<String, TextureRegion> regions = new Hashtable<String, TextureRegion>();
		regions.put("play", play);
		// changeTexture looks the name up in the table that addTexture extends, and sets that
		// region on the wrapped sprite.
		GameSprite button = new GameSprite(sprite, regions, "play");
		button.addTexture("record", record);
		button.changeTexture("record");
		// assertSame is used, not assertEquals, because the sprite must hold the exact region
		// object from the manager.
		assertSame(record, sprite.getTextureRegion());
		button.changeTexture("play");
		assertSame(play, sprite.getTextureRegion());
	}
}
