/*
 * Wraps one Sprite together with a table of named texture regions so the sprite's look can be
 * swapped by key: addTexture stores a region under a key and changeTexture applies the one stored
 * under that key. The constructor keeps the caller's table itself rather than a copy, so later
 * additions appear in both.
 */
package com.vallano.google.astroBoyPiano;

import java.util.Hashtable;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class GameSprite {
	
	Hashtable<String, TextureRegion> textureBox = new Hashtable<String, TextureRegion>();
	String defaultKey;

	private Sprite sprite;
	
	
	public GameSprite(Sprite sprite,Hashtable<String, TextureRegion> textureBox, String defaultKey) {
		super();
		this.defaultKey = defaultKey;
		this.sprite = sprite;
		this.textureBox = textureBox;
	}

	public void changeTexture( String textureKey ){
		
		sprite.setTextureRegion(textureBox.get(textureKey));
	}
	
	public void addTexture( String textureKey ,TextureRegion textureRegion){
		
		textureBox.put(textureKey, textureRegion);
	}

	public void setDefaultKey(String defaultKey) {
		this.defaultKey = defaultKey;
	}
	

	public Sprite getSprite() {
		return sprite;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
}
