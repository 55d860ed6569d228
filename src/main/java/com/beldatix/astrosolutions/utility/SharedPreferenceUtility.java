/*
 * Keeps user fields, counters and timestamps as key/value pairs in the private preferences file
 * "pref_satoriology", reached through the one instance that getInstance returns. Each setter opens
 * that file from the caller's Context, writes one key and commits. Each getter reads the same key
 * back, with a fixed default when the key was never written or after removeAllPreferences wiped
 * the file. The object holds no state of its own between calls, so values written through any
 * Context of the app are visible to every later read. A setter and its getter must name the same
 * key constant and value type, because the file stores only the key string and the value.
 */
package com.beldatix.astrosolutions.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {

	private final String LOCATION_DATA_PREFERENCES = "location_data_preferences";
	private static final String SATORIOLOGY_DATA_PREFERENCES = "pref_satoriology";

	/**
	 * Created lazily by getInstance on first use; package-visible and static, so every caller
	 * shares it.
	 */
	static SharedPreferenceUtility sharedPreferenceUtilObj;

	/**
	 * These strings are the names written to disk; changing one leaves values saved under the old
	 * name unreachable, though they stay in the file until removeAllPreferences.
	 */
	private static final String SP_KEY_USER_ID = "user_id";
	private static final String SP_KEY_NAME = "name";
	/**
	 * Holds a boolean, read back with default true by getGenderStatus.
	 */
	private static final String SP_KEY_GENDER = "isMale";
	private static final String SP_KEY_TIME_ACCURACY = "timeAccuracyStatus";
	private static final String SP_KEY_CONTACT_NUM = "contact";
	private static final String SP_KEY_EMAIL = "email";
	private static final String SP_KEY_CITY = "city";
	private static final String SP_KEY_COUNTRY = "country";
	private static final String SP_KEY_PUSH_TOKEN = "pushToken";
	private static final String SP_KEY_FREE_MSG_COUNT = "freeMsgCount";
	private static final String SP_KEY_AVAILABLE_MSG_COUNT = "availMsgCount";


	private static final String SP_KEY_AVAILABLE_PHOTOS_COUNT = "availPhotosCount";
	private static final String SP_KEY_MAX_TEXT_COUNT = "maxTextCount";

	private static final String SP_KEY_DOB = "dob";
	private static final String SP_KEY_TOB = "tob";

	/**
	 * Both timestamp keys store strings rather than numbers, and their getters fall back to "0".
	 */
	private static final String SP_KEY_TIME = "timeStamp";

	private static final String SP_KEY_TIME_PRODUCTS = "ProductstimeStamp";

	/**
	 * The on-disk key is "countryIsoCode", yet it stores a boolean; any other code reading that
	 * name must read it as a boolean.
	 */
	private static final String SP_KEY_IS_INDIA = "countryIsoCode";


	/**
	 * The instance needs no Context of its own because every method receives one from its caller.
	 */
	public static SharedPreferenceUtility getInstance() {

		if (sharedPreferenceUtilObj == null) {
			sharedPreferenceUtilObj = new SharedPreferenceUtility();
		}

		return sharedPreferenceUtilObj;
	}

	public void updateUserId(Context pContext, String pUserId) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		// Passing null here removes the key, as SharedPreferences.Editor treats a null string as
		// remove, so getUserId then returns null again.
		myWriter.putString(SP_KEY_USER_ID, pUserId);
		// commit() writes to disk synchronously before returning, unlike apply(), so the value is
		// stored once this method ends.
		myWriter.commit();
	}

	public String getUserId(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Null until updateUserId has run with a non-null value, and again after
		// removeAllPreferences.
		return myReader.getString(SP_KEY_USER_ID, null);
	}

	public void updateFullName(Context pContext, String pFullName) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_NAME, pFullName);
		myWriter.commit();
	}

	public String getFullName(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_NAME, null);
	}

	public void setGenderStatus(Context pContext, boolean status) {
		SharedPreferences pref = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		pref.edit().putBoolean(SP_KEY_GENDER, status).commit();
	}

	public boolean getGenderStatus(Context pContext) {
		SharedPreferences pref = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns true when the key was never written.
		return pref.getBoolean(SP_KEY_GENDER, true);
	}

	public void setTimeAccuracyStatus(Context pContext, boolean status) {
		SharedPreferences pref = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		pref.edit().putBoolean(SP_KEY_TIME_ACCURACY, status).commit();
	}

	public boolean getTimeAccuracyStatus(Context pContext) {
		SharedPreferences pref = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns false when the key was never written, the opposite default from getGenderStatus.
		return pref.getBoolean(SP_KEY_TIME_ACCURACY, false);
	}

	public void updateContactNumber(Context pContext, String contactNum) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);

		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_CONTACT_NUM, contactNum);
		myWriter.commit();
	}

	public String getContactNumber(Context pContext) {

		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Stored as a string, so leading zeros and a "+" prefix are kept exactly as given.
		return myReader.getString(SP_KEY_CONTACT_NUM, null);
	}

	public void updateEmail(Context pContext, String pUserEmail) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_EMAIL, pUserEmail);
		myWriter.commit();
	}

	public String getEmail(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_EMAIL, null);
	}

	public void updateCity(Context pContext, String pCity) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_CITY, pCity);
		myWriter.commit();
	}

	public String getCity(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_CITY, null);
	}

	public void updateCountry(Context pContext, String pCountry) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_COUNTRY, pCountry);
		myWriter.commit();
	}

	public String getCountry(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_COUNTRY, null);
	}

	public void savePushToken(Context pContext, String pGoogleCloudId) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_PUSH_TOKEN, pGoogleCloudId);
		myWriter.commit();
	}

	public String getPushToken(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_PUSH_TOKEN, null);
	}

	public void removeAllPreferences(Context context) {

		// Clears every key in this file, counters and timestamps included; afterwards getUserId
		// returns null, the counts return 0, getTime returns "0", and getGenderStatus and
		// getIsIndianPack return true.
		context.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE).edit()
				.clear().commit();

	}

	public int getFreeMessagesCount(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved, the same as a saved count of 0.
		return pref.getInt(SP_KEY_FREE_MSG_COUNT, 0);
	}

	public void updateFreeMessagesCount(Context pContext, int count) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// The count is stored as given, with no range check, so a negative value is kept and read
		// back unchanged.
		pref.edit().putInt(SP_KEY_FREE_MSG_COUNT, count).commit();
	}

	public int getAvailableQuestionsCount(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Reads the key "availMsgCount"; default 0 when never written.
		return pref.getInt(SP_KEY_AVAILABLE_MSG_COUNT, 0);
	}

	public void updateAvailableQuestionsCount(Context pContext, int count) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		pref.edit().putInt(SP_KEY_AVAILABLE_MSG_COUNT, count).commit();
	}

	public void saveDOB(Context pContext, String pDOB) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		// The date string is stored without any format check and read back exactly as given.
		myWriter.putString(SP_KEY_DOB, pDOB);
		myWriter.commit();
	}

	public String getDOB(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_DOB, null);
	}

	public void saveTOB(Context pContext, String pTOB) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_TOB, pTOB);
		myWriter.commit();
	}

	public String getTOB(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return myReader.getString(SP_KEY_TOB, null);
	}

	public void saveTime(Context pContext, String pTime) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_TIME, pTime);
		myWriter.commit();
	}

	public String getTime(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Defaults to the string "0", so a caller parsing it as a number gets 0 before saveTime
		// has ever run.
		return myReader.getString(SP_KEY_TIME, "0");
	}

	public void saveProductsTime(Context pContext, String pTime) {
		SharedPreferences myPrefs = pContext
				.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myWriter = myPrefs.edit();
		myWriter.putString(SP_KEY_TIME_PRODUCTS, pTime);
		myWriter.commit();
	}

	public String getProductsTime(Context pContext) {
		SharedPreferences myReader = pContext.getSharedPreferences(
				SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Uses its own key, separate from getTime, so the two timestamps are saved and read
		// independently; default "0".
		return myReader.getString(SP_KEY_TIME_PRODUCTS, "0");
	}

	public int getAvailablePhotosCount(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		return pref.getInt(SP_KEY_AVAILABLE_PHOTOS_COUNT, 0);
	}

	public void updateAvailablePhotosCount(Context pContext, int count) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		pref.edit().putInt(SP_KEY_AVAILABLE_PHOTOS_COUNT, count).commit();
	}

	public int getMaxTextCount(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved.
		return pref.getInt(SP_KEY_MAX_TEXT_COUNT, 0);
	}

	public void updateMaxTextCount(Context pContext, int count) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES, Context.MODE_PRIVATE);
		pref.edit().putInt(SP_KEY_MAX_TEXT_COUNT, count).commit();
	}

	public void setIsIndianPack(Context pContext, boolean status) {
		SharedPreferences pref = pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES,Context.MODE_PRIVATE);
		pref.edit().putBoolean(SP_KEY_IS_INDIA,status).commit();
	}

	public boolean getIsIndianPack(Context pContext) {
		SharedPreferences pref =  pContext.getSharedPreferences(SATORIOLOGY_DATA_PREFERENCES,Context.MODE_PRIVATE);
		// Returns true when the key was never written.
		return pref.getBoolean(SP_KEY_IS_INDIA,true);
	}

}
