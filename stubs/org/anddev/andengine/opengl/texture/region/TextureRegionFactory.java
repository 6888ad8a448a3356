/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

/**
 * Makes regions at a given place on a texture, sized by the asset image's own width and height.
 */
public class TextureRegionFactory {

	/**
	 * Only the image's width and height are read, and nothing is put on the texture, whereas the
	 * engine's factory also places the asset's image on the texture at the given position.
	 */
	public static TextureRegion createFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final int[] size = readSize(pContext, pAssetPath);
		return new TextureRegion(pTexture, pAssetPath, pTexturePositionX, pTexturePositionY, size[0], size[1]);
	}

	public static TiledTextureRegion createTiledFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY, final int pTileColumns, final int pTileRows) {
		final int[] size = readSize(pContext, pAssetPath);
		return new TiledTextureRegion(pTexture, pAssetPath, pTexturePositionX, pTexturePositionY, size[0], size[1], pTileColumns, pTileRows);
	}

	private static int[] readSize(final Context pContext, final String pAssetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = pContext.getAssets().open(pAssetPath);
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			Debug.e("Failed loading Bitmap in AssetTextureSource. AssetPath: " + pAssetPath, e);
		} finally {
			StreamUtils.close(in);
		}
		return new int[] {Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
	}
}
