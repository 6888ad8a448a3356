package com.vallano.google.astroBoyPiano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Hashtable;
import java.util.Locale;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * The app's settings (language, play counter, rating) kept in its SharedPreferences, the rating
 * prompt, and the language switch of every screen.
 */
public class AppUtil {

	private static final String PREFERENCES = "settings";
	private static final String LANGUAGE = "language";
	private static final String PLAY_COUNTER = "playCounter";
	private static final String RATED = "rated";

	/* The language buttons of the Info screen, by sprite key, and their image names. */
	private static final String[] LANGUAGE_BUTTONS = {"EN", "zh_TW", "zh_CN", "JP", "KR"};
	private static final String[] LANGUAGE_IMAGES = {"lang_en", "lang_zh", "lang_cn", "lang_jp", "lang_kr"};

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The 480x320 layout is used when the display's longer side is under 800 px.
	 */
	public static boolean isLowRes(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels) < 800;
	}

	public static void increasePlayCounter(Context context) {
		getPreferences(context).edit().putInt(PLAY_COUNTER, getPlayCounter(context) + 1).commit();
	}

	public static int getPlayCounter(Context context) {
		return getPreferences(context).getInt(PLAY_COUNTER, 0);
	}

	public static boolean getRated(Context context) {
		return getPreferences(context).getBoolean(RATED, false);
	}

	/**
	 * The stored language code, else the device's locale (e.g. "ko_KR"), which JSLocalization
	 * matches by prefix.
	 */
	public static String getLanguage(Context context) {
		return getPreferences(context).getString(LANGUAGE, Locale.getDefault().toString());
	}

	public static void setLanguage(Context context, String language) {
		getPreferences(context).edit().putString(LANGUAGE, language).commit();
	}

	/**
	 * The file suffix of the current language's images, matched as JSLocalization matches its
	 * files: "" for English and any other language.
	 */
	private static String getImageSuffix(Context context) {
		String language = getLanguage(context);
		if (language.equals("zh_CN")) {
			return "_cn";
		}
		else if (language.equals("zh_TW")) {
			return "_zh";
		}
		else if (language.startsWith("ja")) {
			return "_jp";
		}
		else if (language.startsWith("ko")) {
			return "_kr";
		}
		return "";
	}

	private static String getInfoFolder(Context context) {
		return isLowRes(context) ? "BabyPiano_IMG/LowRes/InfoScene/" : "BabyPiano_IMG/InfoScene/";
	}

	/**
	 * The texture manager key of the current language's version of an Info image, e.g.
	 * "BabyPiano_IMG/InfoScene/privacy_jp.png".
	 */
	public static String getImagePath(Context context, String name) {
		return getInfoFolder(context) + name + getImageSuffix(context) + ".png";
	}

	/**
	 * Shows the current language at once: the Info screen's privacy and contact images and its
	 * language buttons (the chosen one lit, the others grey), and the Welcome screen's logo.
	 */
	public static void updateLanguage(Context context, Hashtable<String, GameScene> scenes) {
		GameScene info = scenes.get("Info");
		GameTextureManager privacy, contact, language, languageGrey;
		if (info instanceof InfoScene) {
			InfoScene infoScene = (InfoScene) info;
			privacy = infoScene.privacyTextureManager;
			contact = infoScene.contactTextureManager;
			language = infoScene.languageTextureManager;
			languageGrey = infoScene.languageGreyTextureManager;
		}
		else {
			InfoSceneLowRes infoScene = (InfoSceneLowRes) info;
			privacy = infoScene.privacyTextureManager;
			contact = infoScene.contactTextureManager;
			language = infoScene.languageTextureManager;
			languageGrey = infoScene.languageGreyTextureManager;
		}
		info.spritesTable.get("Privacy").setTextureRegion(privacy.getTextureRegionByFilename(getImagePath(context, "privacy")));
		info.spritesTable.get("Contact").setTextureRegion(contact.getTextureRegionByFilename(getImagePath(context, "contact")));

		String suffix = getImageSuffix(context);
		String chosen = suffix.length() == 0 ? "lang_en" : "lang" + suffix;
		String folder = getInfoFolder(context);
		for (int i = 0; i < LANGUAGE_BUTTONS.length; i++) {
			Sprite button = info.spritesTable.get(LANGUAGE_BUTTONS[i]);
			if (LANGUAGE_IMAGES[i].equals(chosen)) {
				button.setTextureRegion(language.getTextureRegionByFilename(folder + LANGUAGE_IMAGES[i] + ".png"));
			}
			else {
				button.setTextureRegion(languageGrey.getTextureRegionByFilename(folder + LANGUAGE_IMAGES[i] + "_grey.png"));
			}
		}

		WelcomeScene welcome = (WelcomeScene) scenes.get("Welcome");
		welcome.spritesTable.get("Logo").setTextureRegion(welcome.titleLocalizationManager
				.getTextureRegionByFilename("BabyPiano_IMG/WelcomeScene/bp_title" + suffix + ".png"));
	}

	/**
	 * Asks, on the UI thread, to rate the app. "Rate" records the rating and opens the app's store
	 * page when something resolves it; "Later" only closes the prompt.
	 */
	public static void rating(final Activity activity) {
		final JSLocalization localization = new JSLocalization(getLanguage(activity), activity);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(localization.getText("rate_title"))
						.setMessage(localization.getText("rate_message"))
						.setPositiveButton(localization.getText("rate_yes"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getPreferences(activity).edit().putBoolean(RATED, true).commit();
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + activity.getPackageName()));
								if (intent.resolveActivity(activity.getPackageManager()) != null) {
									activity.startActivity(intent);
								}
							}
						})
						.setNegativeButton(localization.getText("rate_later"), null)
						.show();
			}
		});
	}
}
