/*
 * Maps one row of the config table to an object and back. create inserts the given settings and
 * reads the row back; getByAppId and getAll read rows through fromCursor; update overwrites a
 * stored row with another model's settings; compare tells whether two models hold the same
 * settings. All database access goes through Database.getInstance().getDatabase(). Rows are found
 * by app id, not by the _id column, which only fromCursor reads. A model's fields never change
 * after construction; writes go only to the table.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * The conference's settings from the configuration's "app" object (table config, one row per app
 * id): names, logo, login type, layout colours, feature flags and the beacon cloud's token and
 * app id.
 */
public class ConfigModel {

	/**
	 * Table name used in every query and write below.
	 */
	public static final String TABLE_NAME = "config";
	/**
	 * Row id column; create and update never write it, and compare ignores it.
	 */
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "name";
	/**
	 * Column that getByAppId and update select rows by. Nothing here keeps it unique, so several
	 * rows may share one value.
	 */
	public static final String COLUMN_NAME_APP_ID = "app_id";
	public static final String COLUMN_NAME_LOGO_URL = "logo_url";
	public static final String COLUMN_NAME_WEBSITE = "website";
	public static final String COLUMN_NAME_ICON_URL = "icon_url";
	public static final String COLUMN_NAME_LOGIN_TYPE = "login_type";
	public static final String COLUMN_NAME_TIMEZONE = "timezone";
	public static final String COLUMN_NAME_TEXT_COLOR = "text_color";
	public static final String COLUMN_NAME_MASTER_COLOR = "master_color";
	public static final String COLUMN_NAME_SECONDARY_COLOR = "secondary_color";
	public static final String COLUMN_NAME_SELECT_COLOR = "select_color";
	public static final String COLUMN_NAME_SELECT_TEXT_COLOR = "select_text_color";
	public static final String COLUMN_NAME_APP_LOGIN = "app_login";
	public static final String COLUMN_NAME_HASHTAG = "hashtag";
	/**
	 * This column and the next two hold integer flags; of the three, only this one is interpreted
	 * here, by isAccessCodeRequired.
	 */
	public static final String COLUMN_NAME_CODE_AUTHORIZATION_REQUIRED = "code_authorization_required";
	public static final String COLUMN_NAME_SOCIAL_LOGIN = "social_login";
	public static final String COLUMN_NAME_BOOKING_FEATURE = "booking_feature";
	public static final String COLUMN_NAME_ESTIMOTE_TOKEN = "estimote_token";
	public static final String COLUMN_NAME_ESTIMOTE_APP_ID = "estimote_app_id";

	private int id;
	private String name;
	private String appId;
	private String logoUrl;
	private String website;
	private String iconUrl;
	private String loginType;
	private String timezone;
	private String textColor;
	private String masterColor;
	private String secondaryColor;
	private String selectColor;
	private String selectTextColor;
	private String appLogin;
	private String hashtag;
	/**
	 * Stored as raw ints; isAccessCodeRequired counts only 1 as true, so 0, 2 or -1 all mean
	 * false.
	 */
	private int codeAuthorizationRequired;
	private int socialLogin;
	private int bookingFeature;
	private String estimoteToken;
	private String estimoteAppId;

	/**
	 * Takes every column, id included, in the order fromCursor reads them; it only stores the
	 * values and checks none.
	 */
	public ConfigModel(int id, String name, String appId, String logoUrl, String website, String iconUrl, String loginType, String timezone, String textColor, String masterColor, String secondaryColor, String selectColor, String selectTextColor, String appLogin, String hashtag, int codeAuthorizationRequired, int socialLogin, int bookingFeature, String estimoteToken, String estimoteAppId) {
		this.id = id;
		this.name = name;
		this.appId = appId;
		this.logoUrl = logoUrl;
		this.website = website;
		this.iconUrl = iconUrl;
		this.loginType = loginType;
		this.timezone = timezone;
		this.textColor = textColor;
		this.masterColor = masterColor;
		this.secondaryColor = secondaryColor;
		this.selectColor = selectColor;
		this.selectTextColor = selectTextColor;
		this.appLogin = appLogin;
		this.hashtag = hashtag;
		this.codeAuthorizationRequired = codeAuthorizationRequired;
		this.socialLogin = socialLogin;
		this.bookingFeature = bookingFeature;
		this.estimoteToken = estimoteToken;
		this.estimoteAppId = estimoteAppId;
	}

	/**
	 * Inserts a new row without looking for one with the same app id, so calling it twice leaves
	 * two rows. insert returns -1 on failure, which gives null. Otherwise the row is read back by
	 * app id, so the returned model carries the id SQLite assigned. When older rows share the app
	 * id, the read-back returns the last row the cursor yields.
	 */
	public static ConfigModel create(String name, String appId, String logoUrl, String website, String iconUrl, String loginType, String timezone, String textColor, String masterColor, String secondaryColor, String selectColor, String selectTextColor, String appLogin, String hashtag, int codeAuthorizationRequired, int socialLogin, int bookingFeature, String estimoteToken, String estimoteAppId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_NAME, name);
		values.put(COLUMN_NAME_APP_ID, appId);
		values.put(COLUMN_NAME_LOGO_URL, logoUrl);
		values.put(COLUMN_NAME_WEBSITE, website);
		values.put(COLUMN_NAME_ICON_URL, iconUrl);
		values.put(COLUMN_NAME_LOGIN_TYPE, loginType);
		values.put(COLUMN_NAME_TIMEZONE, timezone);
		values.put(COLUMN_NAME_TEXT_COLOR, textColor);
		values.put(COLUMN_NAME_MASTER_COLOR, masterColor);
		values.put(COLUMN_NAME_SECONDARY_COLOR, secondaryColor);
		values.put(COLUMN_NAME_SELECT_COLOR, selectColor);
		values.put(COLUMN_NAME_SELECT_TEXT_COLOR, selectTextColor);
		values.put(COLUMN_NAME_APP_LOGIN, appLogin);
		values.put(COLUMN_NAME_HASHTAG, hashtag);
		values.put(COLUMN_NAME_CODE_AUTHORIZATION_REQUIRED, codeAuthorizationRequired);
		values.put(COLUMN_NAME_SOCIAL_LOGIN, socialLogin);
		values.put(COLUMN_NAME_BOOKING_FEATURE, bookingFeature);
		values.put(COLUMN_NAME_ESTIMOTE_TOKEN, estimoteToken);
		values.put(COLUMN_NAME_ESTIMOTE_APP_ID, estimoteAppId);

		SQLiteDatabase db = Database.getInstance().getDatabase();
		long rowId = db.insert(TABLE_NAME, null, values);
		return rowId == -1 ? null : getByAppId(appId);
	}

	/**
	 * The row stored for the app id, the latest one when there are several; null when none.
	 */
	public static ConfigModel getByAppId(String appId) {
		SQLiteDatabase db = Database.getInstance().getDatabase();
		// The app id is bound as a parameter rather than pasted into the SQL, so quotes in it need
		// no escaping.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_APP_ID + " = ?", new String[] { appId });
		ConfigModel config = null;
		// Each row replaces the previous result, so the last row returned wins; with no rows,
		// config stays null.
		while (cursor.moveToNext()) {
			config = fromCursor(cursor);
		}
		cursor.close();
		return config;
	}

	public static List<ConfigModel> getAll() {
		// Starts empty and is returned as is when the table has no rows, so callers get an empty
		// list, never null.
		List<ConfigModel> configs = new ArrayList<ConfigModel>();
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		while (cursor.moveToNext()) {
			// Rows come in the order SQLite returns them; no ORDER BY is given.
			configs.add(fromCursor(cursor));
		}
		cursor.close();
		return configs;
	}

	private static ConfigModel fromCursor(Cursor cursor) {
		// Each column is found by name, so the table's column order does not matter, but every
		// named column must be in the cursor, as it is with SELECT *.
		return new ConfigModel(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APP_ID)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO_URL)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEBSITE)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON_URL)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGIN_TYPE)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMEZONE)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEXT_COLOR)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MASTER_COLOR)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SECONDARY_COLOR)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SELECT_COLOR)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SELECT_TEXT_COLOR)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APP_LOGIN)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HASHTAG)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CODE_AUTHORIZATION_REQUIRED)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SOCIAL_LOGIN)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BOOKING_FEATURE)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ESTIMOTE_TOKEN)),
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ESTIMOTE_APP_ID)));
	}

	/**
	 * True when every setting equals the other model's; the row id is not compared.
	 */
	public boolean compare(ConfigModel other) {
		// A null other gives false. Strings go through equal, so two nulls match but null and the
		// empty string do not. Models differing only in id compare true; changing only hashtag
		// from "#a" to "#b" gives false.
		return other != null
				&& equal(name, other.name)
				&& equal(appId, other.appId)
				&& equal(logoUrl, other.logoUrl)
				&& equal(website, other.website)
				&& equal(iconUrl, other.iconUrl)
				&& equal(loginType, other.loginType)
				&& equal(timezone, other.timezone)
				&& equal(textColor, other.textColor)
				&& equal(masterColor, other.masterColor)
				&& equal(secondaryColor, other.secondaryColor)
				&& equal(selectColor, other.selectColor)
				&& equal(selectTextColor, other.selectTextColor)
				&& equal(appLogin, other.appLogin)
				&& equal(hashtag, other.hashtag)
				&& codeAuthorizationRequired == other.codeAuthorizationRequired
				&& socialLogin == other.socialLogin
				&& bookingFeature == other.bookingFeature
				&& equal(estimoteToken, other.estimoteToken)
				&& equal(estimoteAppId, other.estimoteAppId);
	}

	private static boolean equal(String a, String b) {
		// Null-aware equality: true for two nulls, false when only one is null, otherwise
		// String.equals.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Writes the other model's settings into this app's row.
	 */
	public Boolean update(ConfigModel changingModel) {
		// Every column is written from changingModel, app_id included; a null string in it stores
		// NULL over the old value.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_NAME, changingModel.name);
		values.put(COLUMN_NAME_APP_ID, changingModel.appId);
		values.put(COLUMN_NAME_LOGO_URL, changingModel.logoUrl);
		values.put(COLUMN_NAME_WEBSITE, changingModel.website);
		values.put(COLUMN_NAME_ICON_URL, changingModel.iconUrl);
		values.put(COLUMN_NAME_LOGIN_TYPE, changingModel.loginType);
		values.put(COLUMN_NAME_TIMEZONE, changingModel.timezone);
		values.put(COLUMN_NAME_TEXT_COLOR, changingModel.textColor);
		values.put(COLUMN_NAME_MASTER_COLOR, changingModel.masterColor);
		values.put(COLUMN_NAME_SECONDARY_COLOR, changingModel.secondaryColor);
		values.put(COLUMN_NAME_SELECT_COLOR, changingModel.selectColor);
		values.put(COLUMN_NAME_SELECT_TEXT_COLOR, changingModel.selectTextColor);
		values.put(COLUMN_NAME_APP_LOGIN, changingModel.appLogin);
		values.put(COLUMN_NAME_HASHTAG, changingModel.hashtag);
		values.put(COLUMN_NAME_CODE_AUTHORIZATION_REQUIRED, changingModel.codeAuthorizationRequired);
		values.put(COLUMN_NAME_SOCIAL_LOGIN, changingModel.socialLogin);
		values.put(COLUMN_NAME_BOOKING_FEATURE, changingModel.bookingFeature);
		values.put(COLUMN_NAME_ESTIMOTE_TOKEN, changingModel.estimoteToken);
		values.put(COLUMN_NAME_ESTIMOTE_APP_ID, changingModel.estimoteAppId);

		SQLiteDatabase db = Database.getInstance().getDatabase();
		// Rows are selected by this model's app id, not changingModel's, so a changed app id
		// re-keys the row. Every row with the old app id is overwritten, and this object's own
		// fields stay as they were.
		int updatedRecords = db.update(TABLE_NAME, values, COLUMN_NAME_APP_ID + " = ?", new String[] { appId });
		// True when at least one row changed; false when no row had this app id. The result is
		// boxed but never null here.
		return updatedRecords > 0;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getWebsite() {
		return website;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getMasterColor() {
		return masterColor;
	}

	public String getSecondaryColor() {
		return secondaryColor;
	}

	public String getSelectColor() {
		return selectColor;
	}

	public String getSelectTextColor() {
		return selectTextColor;
	}

	public String getAppLogin() {
		return appLogin;
	}

	public String getHashtag() {
		return hashtag;
	}

	/**
	 * Raw stored value; isAccessCodeRequired gives the boolean reading of it.
	 */
	public int getCodeAuthorizationRequired() {
		return codeAuthorizationRequired;
	}

	public int getSocialLogin() {
		return socialLogin;
	}

	public int getBookingFeature() {
		return bookingFeature;
	}

	public String getEstimoteToken() {
		return estimoteToken;
	}

	public String getEstimoteAppId() {
		return estimoteAppId;
	}

	public boolean isAccessCodeRequired() {
		return codeAuthorizationRequired == 1;
	}
}
