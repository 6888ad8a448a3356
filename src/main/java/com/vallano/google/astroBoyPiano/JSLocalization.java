/*
 * Loads one language's key/value strings from an asset properties file and serves lookups from
 * them. The constructor maps a language code to an asset path and loads it at once. getText and
 * GetProperties return null until a load has succeeded.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class JSLocalization {

	Properties properties;
	String lang_file;
	Context context;

	public String getText(String fieldname) {
		String ret = null;
		// Returns null both when no file is loaded and when the key is absent, and each call logs
		// the value it looked up.
		if (this.properties != null) {
			Log.v("localization",fieldname+" = "+properties.getProperty(fieldname));
			ret = properties.getProperty(fieldname);
		}
		return ret;
	}
	
	public boolean loadLocalizationFile() {
		boolean ret = false;
		if (lang_file != null) {
			Resources resources = context.getResources();
			AssetManager assetManager = resources.getAssets();
			try {
				InputStream inputStream = assetManager.open(lang_file);
				// Reading through a UTF-8 reader keeps non-Latin text intact, where
				// Properties.load on a raw stream would assume ISO-8859-1. If load throws,
				// properties may already be a new, partly filled set.
				InputStreamReader input = new InputStreamReader(inputStream, "UTF-8");
				properties = new Properties();
				properties.load(input);
				input.close();
				inputStream.close();
				Log.v("Config", "The locolization file is now loaded");
				ret = true;
			} catch (IOException e) {
				Log.e("Config", "Failed to open localization file");
				e.printStackTrace();
			}
			
		}
		return ret;
	}
	
	public Properties GetProperties() {
		Properties ret = null;
		if (this.properties != null) {
			ret = this.properties;
		}
		return ret;
	}

	public JSLocalization(String lang, Context context) {
		// context must be set first, because loadLocalizationFile opens the asset through it.
		this.context = context;
		
		lang_file = getLocalizationFile(lang);
		loadLocalizationFile();
	}
	
	private String getLocalizationFile(String lang) {
		String ret = "localization/locale_en";
		// Example: "en_US" and "fr" both give locale_en, and "ko_KR" gives locale_kr. A plain "zh"
		// matches neither full Chinese code, so it also falls back to English.
		if (lang.startsWith("en")) {
			ret = "localization/locale_en";
		}
		else if (lang.equals("zh_CN")) {
			ret = "localization/locale_zh_CN";
		}
		else if (lang.equals("zh_TW")) {
			ret = "localization/locale_zh_TW";
		}
		else if (lang.startsWith("ko")) {
			ret = "localization/locale_kr";
		}
		else if (lang.startsWith("ja")) {
			ret = "localization/locale_jp";
		}
		else {
			ret = "localization/locale_en";
		}
		return ret;
	}

}
