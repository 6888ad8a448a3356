package com.vallano.google.astroBoyPiano;

import android.content.Context;

/**
 * Implementations receive their Context through Constuct rather than a constructor.
 */
public interface ITextureManager {
	
	public void Constuct(Context context);
	
}
