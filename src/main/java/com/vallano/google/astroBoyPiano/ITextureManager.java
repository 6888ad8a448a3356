package com.vallano.google.astroBoyPiano;

import android.content.Context;

/**
 * Implementations receive their Context through Construct rather than a constructor.
 */
public interface ITextureManager {
	
	public void Construct(Context context);
	
}
