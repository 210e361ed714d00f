/*
 * Wraps one private SharedPreferences file, named after the app_name string, that holds the
 * rate-prompt counters and an assets-extracted flag; each setter commits at once.
 */
package dornenex.daasjs.jdian.startup;

import android.content.Context;
import android.content.SharedPreferences;

import dornenex.daasjs.jdian.R;

public  class RatePreferences {
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
/**
 * The constructor fills the static prefs and editor, so an instance must be created before any
 * static method is called.
 */
public	RatePreferences(Context c){
		 prefs = c.getSharedPreferences(  c.getString(R.string.app_name) ,
				 Context.MODE_PRIVATE
				 );
			editor = prefs.edit();		
	}
	
	public static void markAssetsExtracted(){
		editor.putBoolean("isAssetsExtract", true);
		editor.commit();
	}
	public static void setRateNever(int rn) {
		editor.putInt("rateNever", rn);
		editor.commit();
	}
	public static void setNeverRate(boolean value) {
		editor.putBoolean("isNeverRate", value);
		editor.commit();
	}
	public static void setShowRate(int sr) {
		editor.putInt("showRate", sr);
		editor.commit();
	}

	/**
	 * Keys that were never set read as false or 0.
	 */
	public static boolean isAssetsExtracted() {
		return prefs.getBoolean("isAssetsExtract", false);
	}
	public static int getRateNever() {
		return prefs.getInt("rateNever", 0);
	}
	public static int getShowRate() {
		return prefs.getInt("showRate", 0);
	}
	public static boolean isNeverRate() {
		return prefs.getBoolean("isNeverRate", false);
	}
	
	
}
