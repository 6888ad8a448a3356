/*
 * Packs PNG assets into one texture per load call and keeps a lookup from each image's full asset
 * path to its TextureRegion. Each load first reads only the image bounds to size a power-of-two
 * texture, then places the images either stacked vertically at x 0 with a one-pixel gap or side by
 * side at y 0 with no gap. A generate step must run before its matching add step, because add
 * places regions into the texture field that generate sets; the load methods call them in that
 * order. The caller still hands getTexture() to the engine's texture manager.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

public class GameTextureManager{
	
	Texture texture;
	/**
	 * Keys are prefix plus file name; a repeated name overwrites the earlier entry, whose region
	 * may point into an older texture.
	 */
	private Hashtable<String, TextureRegion> textureRegionsTable = new Hashtable<String, TextureRegion>();
	Context context;
	
	
	public GameTextureManager(Context context) {
		super();
		this.context = context;
	}


	public Texture getTexture() {
		return texture;
	}


	/**
	 * Example: images 100x50 and 80x30 give width max 100 and height 51 + 31 = 82, both rounded up
	 * to 128.
	 */
	public void generateTexture(String filePath, String[] imgNames, TextureOptions textureOptions){
		
		int width = 0;
		int height = 0;
		
		int[] scale;
		for(int i=0; i< imgNames.length; ++i){
			scale = calOneImageScale(filePath+imgNames[i]);
			width = width>scale[0]? width:scale[0];
			height=height+scale[1]+1;
		}
		
		width = this.getNearestSuperiorPowerOf2(width);
		height = this.getNearestSuperiorPowerOf2(height);
		
		
		this.texture = new Texture(width, height, textureOptions);
		
		
		
	}
	

	
	public void addImagestoTexture(String filePath, String[] imgNames){
	
		int curTop = 0;
		
		for(int i=0; i<imgNames.length; ++i){
			
			textureRegionsTable.put(filePath+imgNames[i],TextureRegionFactory.createFromAsset(this.texture, context, filePath+imgNames[i], 0, curTop ));
			// Uses the same height plus one as generateTexture, so the second image of that
			// example lands at y 51, inside the 82 rows reserved.
			curTop += calOneImageScale(filePath+imgNames[i])[1]+1;
			
		}
	
	}
	
	public void loadImagestoTexture(String filePath, String[] imgNames, TextureOptions textureOptions){

	
		generateTexture(filePath, imgNames, textureOptions);
		addImagestoTexture(filePath,imgNames);

	}
	
	public void generateTexturebyWidth(String filePath, String[] imgNames, TextureOptions textureOptions){
		
		int width = 0;
		int height = 0;
		
		int[] scale;
		for(int i=0; i< imgNames.length; ++i){
			scale = calOneImageScale(filePath+imgNames[i]);
			// Widths are summed with no gap and the height is the tallest image: 100x50 and 80x30
			// give 180 by 50, rounded to 256 by 64.
			width += scale[0];
			height = (height > scale[1] ? height : scale[1]);
		}
		
		width = this.getNearestSuperiorPowerOf2(width);
		height = this.getNearestSuperiorPowerOf2(height);
		
		
		this.texture = new Texture(width, height, textureOptions);
		
		
		
	}
	
	public void addImagestoTexturebyWidth(String filePath, String[] imgNames){
		
		int curLeft = 0;
		
		for(int i=0; i<imgNames.length; ++i){
			
			textureRegionsTable.put(filePath+imgNames[i],TextureRegionFactory.createFromAsset(this.texture, context, filePath+imgNames[i], curLeft, 0 ));
			curLeft += calOneImageScale(filePath+imgNames[i])[0];
			
		}
	
	}
	
	public void loadImagestoTexturebyWidth(String filePath, String[] imgNames, TextureOptions textureOptions){

	
		generateTexturebyWidth(filePath, imgNames, textureOptions);
		addImagestoTexturebyWidth(filePath,imgNames);

	}
	
	public void loadImgDirtoTexture(String path, TextureOptions textureOptions){
		
		try {
			// Each entry the asset directory lists is appended directly to path; on IOException
			// the trace is printed and no texture is built.
			loadImagestoTexture(path,context.getAssets().list(path),textureOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/*
	 * filePath is the folder prefix joined with the image name,
	 * e.g. "BabyPiano_IMG/InfoScene/info_exit.png"
	 * */
	public TextureRegion getTextureRegionByFilename(String filePath){
		 
		
		return textureRegionsTable.get(filePath);		
	}
	
	
	private int[] calOneImageScale(String filePath){
		
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// Only the image's width and height are decoded; no pixel data is loaded.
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
		
		// Smallest power of two at or above pNumber: 300 gives log2 about 8.2, ceiling 9, so 512;
		// 0 gives 0, since the log of 0 is negative infinity.
		return (int) Math.pow(2, Math.ceil(Math.log(pNumber) / Math.log(2)));
	}

}
