/*
 * Packs sprite-sheet PNG assets into one texture, stacked vertically at x 0 with a one-pixel gap,
 * and keeps each image's TiledTextureRegion under its full asset path. generateTexture reads only
 * image bounds to size a power-of-two texture, and addTiledImagestoTexture must follow it because
 * it places regions into that texture; loadTiledImagestoTexture calls both in that order.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

public class GameTiledTextureManager{
	
	Texture texture;
	/**
	 * A repeated path overwrites its earlier entry.
	 */
	private Hashtable<String, TiledTextureRegion> tiledTextureRegionsTable = new Hashtable<String, TiledTextureRegion>();
	Context context;
	
	
	public GameTiledTextureManager(Context context) {
		super();
		this.context = context;
	}


	public Texture getTexture() {
		return texture;
	}


	public void generateTexture(String filePath, String[] imgNames, TextureOptions textureOptions){
		
		int width = 0;
		int height = 0;
		
		int[] scale;
		for(int i=0; i< imgNames.length; ++i){
			scale = calOneImageScale(filePath+imgNames[i]);
			width = width>scale[0]? width:scale[0];
			// Each image reserves its height plus one row: three 64-pixel-high sheets need 195
			// rows, rounded to 256.
			height=height+scale[1]+1;
		}
		
		width = this.getNearestSuperiorPowerOf2(width);
		height = this.getNearestSuperiorPowerOf2(height);
		
		
		this.texture = new Texture(width, height, textureOptions);
		
		
		
	}
	

	
	public void addTiledImagestoTexture(String filePath, String[] imgNames, int[] columns, int[] rows){
	
		int curTop = 0;
		
		for(int i=0; i<imgNames.length; ++i){
			
			// columns[i] and rows[i] split image i into a tile grid, so both arrays must be at
			// least as long as imgNames or this throws ArrayIndexOutOfBoundsException.
			tiledTextureRegionsTable.put(filePath+imgNames[i],TextureRegionFactory.createTiledFromAsset(this.texture, context, filePath+imgNames[i], 0, curTop , columns[i], rows[i]));
			// Advances by the same height plus one that generateTexture reserved, keeping each
			// sheet inside the texture.
			curTop += calOneImageScale(filePath+imgNames[i])[1]+1;
			
		}
	
	}
	
	public void loadTiledImagestoTexture(
			String filePath, 
			String[] imgNames, 
			TextureOptions textureOptions, 
			int[] columns, 
			int[] rows){

	
		generateTexture(filePath, imgNames, textureOptions);
		addTiledImagestoTexture(filePath,imgNames,columns, rows);

	}
	

	
	/*
	 * filePath is the folder prefix joined with the image name,
	 * e.g. "BabyPiano_IMG/InfoScene/info_exit.png"
	 * */
	public TiledTextureRegion getTiledTextureRegionByFilename(String filePath){
		 
		
		return tiledTextureRegionsTable.get(filePath);		
	}
	
	
	private int[] calOneImageScale(String filePath){
		
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = context.getAssets().open(filePath);

			BitmapFactory.decodeStream(in, null, decodeOptions);
		} catch (final IOException e) {
			Debug.e("Failed loading Bitmap in AssetTextureSource. AssetPath: " + filePath, e);
		} finally {
			StreamUtils.close(in);
		}
		
		return new int[]{decodeOptions.outWidth, decodeOptions.outHeight};
	}
	
private int getNearestSuperiorPowerOf2(final int pNumber) {
		
		return (int) Math.pow(2, Math.ceil(Math.log(pNumber) / Math.log(2)));
	}

}
