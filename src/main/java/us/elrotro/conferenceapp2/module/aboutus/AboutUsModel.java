/*
 * Stores and reads the single About row in SQLite through Database's shared connection. create
 * writes a whole row and reads it back with get. A caller holding a stored copy checks a newer
 * copy with compare and, only when they differ, passes it to update, which writes just the changed
 * columns. Loaded objects are plain snapshots that nothing writes back into, so after update the
 * row must be read again with get to see the new values.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import us.elrotro.conferenceapp2.database.Database;

/**
 * Row model for the about_model table: the About page of the app (description, contact and social
 * links), one row keyed by the app id, written by JSONParser from the configuration.
 */
public class AboutUsModel {

    /**
     * These names must match the columns of the about_model table, because get looks up each one
     * by name and create and update write through them.
     */
    public static final String TABLE_NAME = "about_model";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ABOUT = "about";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_LOGO_URL = "logo_url";
    public static final String COLUMN_NAME_FACEBOOK_URL = "facebook_url";
    public static final String COLUMN_NAME_GOOGLE_PLUS_URL = "google_plus_url";
    public static final String COLUMN_NAME_LINKEDIN_URL = "linkedin_url";
    public static final String COLUMN_NAME_TWITTER_URL = "twitter_url";
    public static final String COLUMN_NAME_YOUTUBE_URL = "youtube_url";
    public static final String COLUMN_NAME_INSTAGRAM_URL = "instagram_url";
    public static final String COLUMN_NAME_EMAIL = "email";

    private String id;
    private String about;
    private String website;
    private String phone;
    private String logoUrl;
    private String facebookUrl;
    private String googlePlusUrl;
    private String linkedinUrl;
    private String twitterUrl;
    private String youtubeUrl;
    private String instagramUrl;
    private String email;

    /**
     * Keeps the values as given; nothing checks them, and any of them may be null.
     */
    public AboutUsModel(String id, String about, String website, String phone, String logoUrl, String facebookUrl, String googlePlusUrl, String linkedinUrl, String twitterUrl, String youtubeUrl, String instagramUrl, String email) {
        this.id = id;
        this.about = about;
        this.website = website;
        this.phone = phone;
        this.logoUrl = logoUrl;
        this.facebookUrl = facebookUrl;
        this.googlePlusUrl = googlePlusUrl;
        this.linkedinUrl = linkedinUrl;
        this.twitterUrl = twitterUrl;
        this.youtubeUrl = youtubeUrl;
        this.instagramUrl = instagramUrl;
        this.email = email;
    }

    /**
     * Inserts the row, replacing any row with the same app id, and reads it back.
     */
    public static AboutUsModel create(String id, String about, String website, String phone, String logoUrl, String facebookUrl, String googlePlusUrl, String linkedinUrl, String twitterUrl, String youtubeUrl, String instagramUrl, String email) {
        // Every column is put, null ones included, so a replaced row keeps no earlier value that
        // is not passed in again.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ID, id);
        contentValues.put(COLUMN_NAME_ABOUT, about);
        contentValues.put(COLUMN_NAME_WEBSITE, website);
        contentValues.put(COLUMN_NAME_PHONE, phone);
        contentValues.put(COLUMN_NAME_LOGO_URL, logoUrl);
        contentValues.put(COLUMN_NAME_FACEBOOK_URL, facebookUrl);
        contentValues.put(COLUMN_NAME_GOOGLE_PLUS_URL, googlePlusUrl);
        contentValues.put(COLUMN_NAME_LINKEDIN_URL, linkedinUrl);
        contentValues.put(COLUMN_NAME_TWITTER_URL, twitterUrl);
        contentValues.put(COLUMN_NAME_YOUTUBE_URL, youtubeUrl);
        contentValues.put(COLUMN_NAME_INSTAGRAM_URL, instagramUrl);
        contentValues.put(COLUMN_NAME_EMAIL, email);
        // With CONFLICT_REPLACE a conflicting row is deleted before the insert instead of the
        // insert failing. The insert's result is not checked, and the method returns whatever get
        // then reads, which is null when no row has the id.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return get(id);
    }

    public static AboutUsModel get(String id) {
        // The id is bound as a ? argument rather than joined into the SQL text.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        AboutUsModel res = null;
        // Each matching row overwrites res, so if several rows matched, the last one read wins;
        // with no match the method returns null.
        while (cursor.moveToNext()) {
            // The id argument is reused rather than read from the cursor. getColumnIndex gives -1
            // for an unknown column, which makes getString throw, so every column named here must
            // exist in the table.
            res = new AboutUsModel(id,
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ABOUT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEBSITE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_YOUTUBE_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INSTAGRAM_URL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL)));
        }
        // The cursor is closed before returning, whether or not a row was found.
        cursor.close();
        return res;
    }

    /**
     * True when every field equals the item's.
     */
    public boolean compare(AboutUsModel item) {
        // item must not be null. The id is not compared, so rows of different apps with the same
        // content count as equal. TextUtils.equals treats two nulls as equal, but null and an
        // empty string as different.
        if (!TextUtils.equals(about, item.about))
            return false;
        if (!TextUtils.equals(website, item.website))
            return false;
        if (!TextUtils.equals(phone, item.phone))
            return false;
        if (!TextUtils.equals(logoUrl, item.logoUrl))
            return false;
        if (!TextUtils.equals(facebookUrl, item.facebookUrl))
            return false;
        if (!TextUtils.equals(googlePlusUrl, item.googlePlusUrl))
            return false;
        if (!TextUtils.equals(linkedinUrl, item.linkedinUrl))
            return false;
        if (!TextUtils.equals(twitterUrl, item.twitterUrl))
            return false;
        if (!TextUtils.equals(youtubeUrl, item.youtubeUrl))
            return false;
        if (!TextUtils.equals(instagramUrl, item.instagramUrl))
            return false;
        if (!TextUtils.equals(email, item.email))
            return false;
        return true;
    }

    /**
     * Writes only the columns that differ from the item. Callers check compare first, since an
     * update with no columns is rejected.
     */
    public Boolean update(AboutUsModel item) {
        ContentValues contentValues = new ContentValues();
        // Each column is added only when the item's value differs. For example, if only the phone
        // changed from "111" to "222", the update sets just phone = "222" and leaves the other
        // columns untouched.
        if (!TextUtils.equals(about, item.about))
            contentValues.put(COLUMN_NAME_ABOUT, item.about);
        if (!TextUtils.equals(website, item.website))
            contentValues.put(COLUMN_NAME_WEBSITE, item.website);
        if (!TextUtils.equals(phone, item.phone))
            contentValues.put(COLUMN_NAME_PHONE, item.phone);
        if (!TextUtils.equals(logoUrl, item.logoUrl))
            contentValues.put(COLUMN_NAME_LOGO_URL, item.logoUrl);
        if (!TextUtils.equals(facebookUrl, item.facebookUrl))
            contentValues.put(COLUMN_NAME_FACEBOOK_URL, item.facebookUrl);
        if (!TextUtils.equals(googlePlusUrl, item.googlePlusUrl))
            contentValues.put(COLUMN_NAME_GOOGLE_PLUS_URL, item.googlePlusUrl);
        if (!TextUtils.equals(linkedinUrl, item.linkedinUrl))
            contentValues.put(COLUMN_NAME_LINKEDIN_URL, item.linkedinUrl);
        if (!TextUtils.equals(twitterUrl, item.twitterUrl))
            contentValues.put(COLUMN_NAME_TWITTER_URL, item.twitterUrl);
        if (!TextUtils.equals(youtubeUrl, item.youtubeUrl))
            contentValues.put(COLUMN_NAME_YOUTUBE_URL, item.youtubeUrl);
        if (!TextUtils.equals(instagramUrl, item.instagramUrl))
            contentValues.put(COLUMN_NAME_INSTAGRAM_URL, item.instagramUrl);
        if (!TextUtils.equals(email, item.email))
            contentValues.put(COLUMN_NAME_EMAIL, item.email);
        // Matches on this object's id, not on the item's. The result is true when at least one row
        // changed, and it is never null.
        return Database.getInstance().getDatabase().update(TABLE_NAME, contentValues, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public String getAbout() {
        return about;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getEmail() {
        return email;
    }
}
