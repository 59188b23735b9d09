/*
 * Stores the people of the networking module in a local SQLite table named user and converts each
 * person between three forms: a UserModel object, a database row, and an Android Parcel. Every
 * static method reaches the database through Database.getInstance().getDatabase(). The create
 * method upserts a row and then reads it back through get. The save method rewrites the row that
 * already has this object's id. The query methods each turn cursor rows into objects through the
 * long constructor. MainUserModel.getInstance().getId() is the shared reference point:
 * getActiveUsers and getAllUsers filter it out of their results, and the isConnectedTo checks
 * compare against it. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;

public class UserModel implements Parcelable {

    /**
     * The table name is used in three forms: the plain name for statements, the prefix for the
     * result aliases in getInboxUsers, and the dotted qualifier for columns inside that query's
     * join.
     */
    public static final String TABLE_NAME = 			"user";
    public static final String TABLE_NAME_PREFIX = 		"user_";
    public static final String TABLE_NAME_RECALL = 		TABLE_NAME + ".";

    /**
     * Column names are shared by the schema, the ContentValues keys in create and save, and the
     * cursor lookups in every query, so renaming one here renames it in all of those places.
     */
    public static final String COLUMN_NAME_ID = 			"_id";
    public static final String COLUMN_NAME_NAME = 			"name";
    public static final String COLUMN_NAME_BIO = 			"bio";
    public static final String COLUMN_NAME_GROUP_NAME = 	"group_name";
    public static final String COLUMN_NAME_PHOTO_URL = 		"photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL =		"photo_thumb_url";
    public static final String COLUMN_NAME_STATUS = 		"status";
    public static final String COLUMN_NAME_ROLE = 			"role";
    public static final String COLUMN_NAME_COLOR = 			"color";
    public static final String COLUMN_NAME_EMAIL = 	"email";
    public static final String COLUMN_NAME_ORGANIZATION = 	"organization";
    public static final String COLUMN_NAME_FACEBOOK_PROFILE_URL = 	"facebook_profile_url";
    public static final String COLUMN_NAME_LINKEDIN_PROFILE_URL = 	"linkedin_profile_url";
    public static final String COLUMN_NAME_TWITTER_PROFILE_URL = 	"twitter_profile_url";
    public static final String COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL = 	"google_plus_profile_url";
    public static final String COLUMN_NAME_FACEBOOK_ID = 			"facebook_id";
    public static final String COLUMN_NAME_LINKEDIN_ID = 			"linkedin_id";
    public static final String COLUMN_NAME_TWITTER_ID = 			"twitter_id";
    public static final String COLUMN_NAME_GOOGLE_PLUS_ID = 			"google_plus_id";
    public static final String COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER = 			"facebook_friends_counter";
    public static final String COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER = 			"linkedin_connections_counter";
    public static final String COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER = 			"twitter_followers_counter";
    public static final String COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER = 			"google_plus_friends_counter";
    public static final String COLUMN_NAME_IS_ONLINE = 	"is_online";
    public static final String COLUMN_NAME_IS_BLOCKED = 	"is_blocked";

    /**
     * The _id column is a TEXT primary key, so a lookup by id matches at most one row, and an
     * insert with CONFLICT_REPLACE overwrites an existing person instead of adding a second row.
     * Counters are stored as INTEGER, and so are the two flags, written as 1 or 0.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_PHOTO_URL + " TEXT," +
                    COLUMN_NAME_STATUS + " TEXT," +
                    COLUMN_NAME_ROLE + " TEXT," +
                    COLUMN_NAME_COLOR + " TEXT," +
                    COLUMN_NAME_EMAIL + " TEXT," +
                    COLUMN_NAME_ORGANIZATION + " TEXT," +
                    COLUMN_NAME_BIO + " TEXT," +
                    COLUMN_NAME_GROUP_NAME + " TEXT," +
                    COLUMN_NAME_FACEBOOK_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_LINKEDIN_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_TWITTER_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_FACEBOOK_ID + " TEXT," +
                    COLUMN_NAME_LINKEDIN_ID + " TEXT," +
                    COLUMN_NAME_TWITTER_ID + " TEXT," +
                    COLUMN_NAME_GOOGLE_PLUS_ID + " TEXT," +
                    COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," + " TEXT," +
                    COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER + " INTEGER," +
                    COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER + " INTEGER," +
                    COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER + " INTEGER," +
                    COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER + " INTEGER," +
                    COLUMN_NAME_IS_ONLINE + " INTEGER," +
                    COLUMN_NAME_IS_BLOCKED + " INTEGER" +
                    ")";

    /**
     * IF EXISTS lets this statement run even when the table has never been created.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Holds the value stored in the _id column; save and delete use it as the key that identifies
     * the row.
     */
    private String id;
    private String mail;
    private String name;
    private String bio;
    private String group;
    private String photoUrl;
    private String photoThumbUrl;
    private String status;
    private String role;
    private String organization;
    private String color;
    private String facebookProfileUrl;
    private String linkedInProfileUrl;
    private String twitterProfileUrl;
    private String googlePlusProfileUrl;
    private String facebookId;
    private String linkedInId;
    private String twitterId;
    private String googlePlusId;
    /**
     * These four counters are plain ints, so a missing value read from a cursor or a Parcel comes
     * back as 0 rather than null.
     */
    private int facebookFriendsCounter;
    private int linkedInConnectionsCounter;
    private int twitterFollowersCounter;
    private int googlePlusFriendsCounter;
    /**
     * These flags are persisted as INTEGER 1/0 and parcelled as a single byte each.
     */
    private boolean isOnline;
    private boolean isBlocked;

    /**
     * Parameter order differs from both the column order and the Parcel order: the counters come
     * in as Facebook, Twitter, LinkedIn, Google Plus, and bio and group come last. Every query
     * method passes arguments positionally, so reordering parameters here means updating all of
     * those calls.
     */
    public UserModel(String id,
                      String name,
                      String photoUrl,
                      String status,
                      String role,
                      String organization,
                      String mail,
                      String photoThumbUrl,
                      String color,
                      String facebookProfileUrl,
                      String twitterProfileUrl,
                      String googlePlusProfileUrl,
                      String linkedinProfileUrl,
                      String facebookId,
                      String twitterId,
                      String googlePlusId,
                      String linkedinId,
                      int facebookFriendsCounter,
                      int twitterFollowersCounter,
                      int linkedinConnectionsCounter,
                      int googlePlusFriendsCounter,
                      boolean isOnline,
                      boolean isBlocked,
                      String bio,
                      String group) {
        this.id = id;
        this.name = name;
        this.bio = bio;
        this.photoUrl = photoUrl;
        this.status = status;
        this.role = role;
        this.organization = organization;
        this.mail = mail;
        this.photoThumbUrl = photoThumbUrl;
        this.color = color;
        this.facebookProfileUrl = facebookProfileUrl;
        this.twitterProfileUrl = twitterProfileUrl;
        this.googlePlusProfileUrl = googlePlusProfileUrl;
        this.linkedInProfileUrl = linkedinProfileUrl;
        this.isOnline = isOnline;
        this.facebookId = facebookId;
        this.twitterId = twitterId;
        this.googlePlusId = googlePlusId;
        this.linkedInId = linkedinId;
        this.facebookFriendsCounter = facebookFriendsCounter;
        this.twitterFollowersCounter = twitterFollowersCounter;
        this.linkedInConnectionsCounter = linkedinConnectionsCounter;
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
        this.isBlocked = isBlocked;
        this.group = group;
    }

    /**
     * Inserts a person, or replaces the existing row with the same id, and then reloads it. The
     * returned object therefore shows what the database actually holds, not the arguments as
     * passed. It returns null if the row cannot be read back.
     */
    public static UserModel create(String id,
                                   String name,
                                   String photoUrl,
                                   String status,
                                   String role,
                                   String organization,
                                   String email,
                                   String photoThumbUrl,
                                   String color,
                                   String facebookProfileUrl,
                                   String twitterProfileUrl,
                                   String googlePlusProfileUrl,
                                   String linkedInProfileUrl,
                                   String facebookId,
                                   String twitterId,
                                   String googlePlusId,
                                   String linkedInId,
                                   int facebookFriendsCounter,
                                   int twitterFollowersCounter,
                                   int linkedInConnectionsCounter,
                                   int googlePlusFriendsCounter,
                                   boolean isOnline,
                                   boolean isBlocked,
                                   String bio) {

        // Each argument is put under its column name. Columns that are not put in this map receive
        // no value from this statement.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_BIO, bio);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_EMAIL, email);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_FACEBOOK_PROFILE_URL, facebookProfileUrl);
        values.put(COLUMN_NAME_TWITTER_PROFILE_URL, twitterProfileUrl);
        values.put(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL, googlePlusProfileUrl);
        values.put(COLUMN_NAME_LINKEDIN_PROFILE_URL, linkedInProfileUrl);
        values.put(COLUMN_NAME_FACEBOOK_ID, facebookId);
        values.put(COLUMN_NAME_TWITTER_ID, twitterId);
        values.put(COLUMN_NAME_GOOGLE_PLUS_ID, googlePlusId);
        values.put(COLUMN_NAME_LINKEDIN_ID, linkedInId);
        values.put(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER, facebookFriendsCounter);
        values.put(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER, twitterFollowersCounter);
        values.put(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER, linkedInConnectionsCounter);
        values.put(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER, googlePlusFriendsCounter);
        // Booleans become 1 or 0 because SQLite has no boolean type; the query methods decode them
        // with == 1.
        values.put(COLUMN_NAME_IS_ONLINE, isOnline ? 1 : 0);
        values.put(COLUMN_NAME_IS_BLOCKED, isBlocked ? 1 : 0);

        // With CONFLICT_REPLACE, an existing row with the same _id is removed and a new one is
        // inserted. Columns not present in values therefore lose their old contents instead of
        // keeping them.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Rereading by id makes the result go through the same cursor-to-object mapping as every
        // other query.
        return get(id);
    }

    /**
     * Removes the row whose _id equals the given id. It returns true when at least one row was
     * deleted and false when no row matched.
     */
    public static Boolean delete(String id) {
        String selection = COLUMN_NAME_ID + " = ?";
        // String.valueOf on a null String returns the text "null". A null id is therefore bound as
        // that text rather than as SQL NULL.
        String[] selectionArgs = {String.valueOf(id)};
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Writes every field except id back into the existing row keyed by id. It never inserts: if no
     * row has this id, update changes nothing and the method returns false.
     */
    public Boolean save() {
        SQLiteDatabase db = Database.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_BIO, bio);
        values.put(COLUMN_NAME_GROUP_NAME, group);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_EMAIL, mail);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_FACEBOOK_PROFILE_URL, facebookProfileUrl);
        values.put(COLUMN_NAME_TWITTER_PROFILE_URL, twitterProfileUrl);
        values.put(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL, googlePlusProfileUrl);
        values.put(COLUMN_NAME_LINKEDIN_PROFILE_URL, linkedInProfileUrl);
        values.put(COLUMN_NAME_FACEBOOK_ID, facebookId);
        values.put(COLUMN_NAME_TWITTER_ID, twitterId);
        values.put(COLUMN_NAME_GOOGLE_PLUS_ID, googlePlusId);
        values.put(COLUMN_NAME_LINKEDIN_ID, linkedInId);
        values.put(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER, facebookFriendsCounter);
        values.put(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER, twitterFollowersCounter);
        values.put(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER, linkedInConnectionsCounter);
        values.put(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER, googlePlusFriendsCounter);
        values.put(COLUMN_NAME_IS_ONLINE, isOnline ? 1 : 0);
        values.put(COLUMN_NAME_IS_BLOCKED, isBlocked ? 1 : 0);

        // The id is bound as a parameter rather than concatenated into the SQL, so quotes inside
        // an id cannot change the statement.
        String whereClause = COLUMN_NAME_ID + " = ?";
        String[] args = {String.valueOf(id)};
        // update returns the number of changed rows; because _id is the primary key, that number
        // is 0 or 1 here.
        return db.update(TABLE_NAME, values, whereClause, args) > 0;
    }

    /**
     * Loads a single person by id, or returns null when no row matches.
     */
    public static UserModel get(String id) {
        UserModel user = null;

        // The ? placeholder is filled from args, so the id is bound as a value and never spliced
        // into the SQL text.
        String query = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        String[] args = { id };

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, args);

        // Since _id is unique the loop runs at most once. If it ran more than once, the last row
        // would win because user is reassigned each pass.
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String bio = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIO));
            String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter= cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;

            // The id passed to the method is reused instead of being read back from the _id
            // column; it is the same value, because the row was matched on it.
            user = new UserModel(id, name, photoUrl, status, role, organization, email, photoThumbUrl, color, facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId, linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter, isOnline, isBlocked, bio, groupName);
        }
        // Closing the cursor before returning releases its resources even when no row matched.
        cursor.close();
        return user;
    }

    /**
     * Returns every row, including the main user's own. There is no ORDER BY, so the list comes
     * back in whatever order SQLite returns rows.
     */
    public static List<UserModel> getAll() {
        List<UserModel> users = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME;
        // Null selection arguments are fine here because the query has no placeholders.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, null);
        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String bio = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIO));
            String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter= cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;

            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, email, photoThumbUrl, color, facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId, linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter, isOnline, isBlocked, bio, groupName);
            users.add(user);
        }
        cursor.close();

        return users;

    }

    /**
     * Returns at most 10 people who are marked online, sorted by name and excluding the main user.
     * For example, with 12 online people other than the main user, the 10 that sort first
     * alphabetically are returned.
     */
    public static List<UserModel> getActiveUsers() {
        List<UserModel> users = new ArrayList<>();

        // LIMIT 10 is applied after ORDER BY name, so it keeps the alphabetically first matches
        // rather than an arbitrary ten.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_NAME_IS_ONLINE + " = 1 AND " +
                COLUMN_NAME_ID + " != ? ORDER BY " +
                COLUMN_NAME_NAME + " LIMIT 10";

        // The main user's id is bound to the != placeholder, which keeps the signed-in person out
        // of this list.
        String[] args = { MainUserModel.getInstance().getId() };

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, args);

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String bio = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIO));
            String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter= cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;

            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, email, photoThumbUrl, color, facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId, linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter, isOnline, isBlocked, bio, groupName);
            users.add(user);
        }
        cursor.close();

        return users;

    }

    /**
     * Returns every person except the main user, with online people first and each group sorted by
     * name. It returns an empty list when no main user id is set.
     */
    public static List<UserModel> getAllUsers() {
        List<UserModel> users = new ArrayList<>();

        // Returning early avoids binding a null id into the != placeholder below.
        if (MainUserModel.getInstance().getId() == null) return users;

        // Because is_online holds 1 or 0, DESC puts online rows first. For example, rows (Bea, 0),
        // (Al, 1) and (Cy, 1) come out as Al, Cy, Bea.
        String query = "SELECT * FROM " + TABLE_NAME +
                " where " + COLUMN_NAME_ID + " != ?" +
                " ORDER BY " + COLUMN_NAME_IS_ONLINE + " DESC, " + COLUMN_NAME_NAME + " ASC";

        // The same id checked by the guard above is bound here, so the main user never appears in
        // the result.
        String[] args = { MainUserModel.getInstance().getId() };

        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, args);

        while(cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
            String bio = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIO));
            String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME));
            String photoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
            String role = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter= cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;

            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, email, photoThumbUrl, color, facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId, linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter, isOnline, isBlocked, bio, groupName);
            users.add(user);
        }
        cursor.close();

        return users;
    }

    /**
     * Returns one entry per person who appears as sender or recipient of at least one stored
     * message, keyed by id. A LinkedHashMap keeps the keys in the query's ORDER BY order.
     */
    public static LinkedHashMap<String, UserModel> getInboxUsers() {
        LinkedHashMap<String, UserModel> users = new LinkedHashMap<>();

        // Each user column is qualified with user. so it refers to the user table inside the join,
        // and aliased with the user_ prefix. The cursor loop below reads the columns under those
        // aliased names, so an alias and its lookup must change together. GROUP BY collapses the
        // many message rows per person into one.
        String query = "SELECT" +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS user_" + COLUMN_NAME_ID + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_COLOR + " AS user_" + COLUMN_NAME_COLOR + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS user_" + COLUMN_NAME_NAME + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_BIO + " AS user_" + COLUMN_NAME_BIO + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_GROUP_NAME + " AS user_" + COLUMN_NAME_GROUP_NAME + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS user_" + COLUMN_NAME_PHOTO_URL + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS user_" + COLUMN_NAME_PHOTO_THUMB_URL + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_IS_ONLINE + " AS user_" + COLUMN_NAME_IS_ONLINE + "," +
                " " + TABLE_NAME_RECALL + COLUMN_NAME_IS_BLOCKED + " AS user_" + COLUMN_NAME_IS_BLOCKED +
                " FROM " + TABLE_NAME +
                " JOIN message ON (" +
                TABLE_NAME_RECALL + COLUMN_NAME_ID + " = message.to_user_id" +
                " OR " +
                TABLE_NAME_RECALL + COLUMN_NAME_ID + " = message.from_user_id)" +

                " GROUP BY " + TABLE_NAME_RECALL + COLUMN_NAME_ID +
                " ORDER BY " + TABLE_NAME_RECALL + COLUMN_NAME_NAME + " ASC" +
                ", message.timestamp DESC";

        // Null arguments are fine here because the query text contains no placeholders.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery(query, null);
        while(cursor.moveToNext()) {
            // Column lookups combine TABLE_NAME_PREFIX with the column name, which matches the AS
            // aliases in the SELECT, not the raw column names.
            String id = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
            String name = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String bio = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_BIO));
            String groupName = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_GROUP_NAME));
            String photoUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
            String color = cursor.getString(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_COLOR));
            boolean isOnline = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_IS_BLOCKED)) == 1;

            // Only the selected columns carry real data. The other text fields are set to empty
            // strings and the counters to 0, so objects built here are partial and should not be
            // passed to save, which would write those placeholders over the stored row.
            UserModel user = new UserModel(id, name, photoUrl, "", "", "", "", photoThumbUrl, color, "", "", "", "", "", "", "", "", 0, 0, 0, 0, isOnline, isBlocked, bio, groupName);
            // Keying by id means a repeated id would replace the earlier value while keeping its
            // original position.
            users.put(user.getId(), user);
        }

        cursor.close();

        return users;
    }

    /**
     * True only when this object is the main user and its Facebook profile URL is neither null nor
     * empty. Objects.equals also counts two null ids as equal.
     */
    public boolean isConnectedToFacebook() {
        return Objects.equals(id, MainUserModel.getInstance().getId()) &&
                facebookProfileUrl != null &&
                !facebookProfileUrl.equals("");
    }

    /**
     * Uses the same rule as the Facebook check, applied to the LinkedIn profile URL.
     */
    public boolean isConnectedToLinkedIn() {
        return Objects.equals(id, MainUserModel.getInstance().getId()) &&
                linkedInProfileUrl != null &&
                !linkedInProfileUrl.equals("");
    }

    /**
     * Uses the same rule, applied to the stored Twitter field rather than to
     * getTwitterProfileUrl's result.
     */
    public boolean isConnectedToTwitter() {
        return Objects.equals(id, MainUserModel.getInstance().getId()) &&
                twitterProfileUrl != null &&
                !twitterProfileUrl.equals("");
    }

    /**
     * Uses the same rule, applied to the Google Plus profile URL.
     */
    public boolean isConnectedToGooglePlus() {
        return Objects.equals(id, MainUserModel.getInstance().getId()) &&
                googlePlusProfileUrl != null &&
                googlePlusProfileUrl != null &&
                !googlePlusProfileUrl.equals("");
    }

    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns an empty string in place of null, so callers can use the result without a null
     * check.
     */
    public String getPhotoThumbUrl() {
        return photoThumbUrl != null ? photoThumbUrl : "";
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getFacebookProfileUrl() {
        return facebookProfileUrl;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl) {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    /**
     * Returns an empty string in place of null, unlike the other profile URL getters, which can
     * return null.
     */
    public String getTwitterProfileUrl() {
        return twitterProfileUrl != null ? twitterProfileUrl : "";
    }

    public void setTwitterProfileUrl(String twitterProfileUrl) {
        this.twitterProfileUrl = twitterProfileUrl;
    }

    public String getGooglePlusProfileUrl() {
        return googlePlusProfileUrl;
    }

    public void setGooglePlusProfileUrl(String googlePlusProfileUrl) {
        this.googlePlusProfileUrl = googlePlusProfileUrl;
    }

    public String getLinkedInProfileUrl() {
        return linkedInProfileUrl;
    }

    public void setLinkedInProfileUrl(String linkedInProfileUrl) {
        this.linkedInProfileUrl = linkedInProfileUrl;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getGooglePlusId() {
        return googlePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        this.googlePlusId = googlePlusId;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public int getFacebookFriendsCounter() {
        return facebookFriendsCounter;
    }

    public void setFacebookFriendsCounter(int facebookFriendsCounter) {
        this.facebookFriendsCounter = facebookFriendsCounter;
    }

    public int getTwitterFollowersCounter() {
        return twitterFollowersCounter;
    }

    public void setTwitterFollowersCounter(int twitterFollowersCounter) {
        this.twitterFollowersCounter = twitterFollowersCounter;
    }

    public int getGooglePlusFriendsCounter() {
        return googlePlusFriendsCounter;
    }

    public void setGooglePlusFriendsCounter(int googlePlusFriendsCounter) {
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
    }

    public int getLinkedInConnectionsCounter() {
        return linkedInConnectionsCounter;
    }

    public void setLinkedInConnectionsCounter(int linkedInConnectionsCounter) {
        this.linkedInConnectionsCounter = linkedInConnectionsCounter;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getColor() {
        return "#00aeef";
    }

    /**
     * Returns 0 because the Parcel holds only strings, bytes and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is a contract with the Parcel constructor. Inserting or moving a field
     * in one place and not the other shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(photoUrl);
        parcel.writeString(status);
        parcel.writeString(role);
        parcel.writeString(organization);
        parcel.writeString(bio);
        parcel.writeString(group);
        parcel.writeString(mail);
        parcel.writeString(name);
        parcel.writeString(photoThumbUrl);
        parcel.writeString(color);
        parcel.writeString(facebookProfileUrl);
        parcel.writeString(twitterProfileUrl);
        parcel.writeString(googlePlusProfileUrl);
        parcel.writeString(linkedInProfileUrl);
        parcel.writeString(facebookId);
        parcel.writeString(twitterId);
        parcel.writeString(googlePlusId);
        parcel.writeString(linkedInId);
        // Each flag takes one byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        parcel.writeByte((byte) (isOnline ? 0x01 : 0x00));
        parcel.writeByte((byte) (isBlocked ? 0x01 : 0x00));
        // The counters are written as Facebook, Twitter, Google Plus, LinkedIn, which is not the
        // constructor's argument order; the Parcel constructor follows this order.
        parcel.writeInt(facebookFriendsCounter);
        parcel.writeInt(twitterFollowersCounter);
        parcel.writeInt(googlePlusFriendsCounter);
        parcel.writeInt(linkedInConnectionsCounter);
    }

    /**
     * Android uses this Creator to rebuild UserModel objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Reads fields back in exactly the order writeToParcel wrote them, so a Parcel produced by
     * writeToParcel restores every field it wrote.
     */
    protected UserModel(Parcel in) {
        id = in.readString();
        photoUrl = in.readString();
        status = in.readString();
        role = in.readString();
        organization = in.readString();
        bio = in.readString();
        group = in.readString();
        mail = in.readString();
        name = in.readString();
        photoThumbUrl = in.readString();
        color = in.readString();
        facebookProfileUrl = in.readString();
        twitterProfileUrl = in.readString();
        googlePlusProfileUrl = in.readString();
        linkedInProfileUrl = in.readString();
        facebookId = in.readString();
        twitterId = in.readString();
        googlePlusId = in.readString();
        linkedInId = in.readString();
        // Compares against zero, so any nonzero byte becomes true.
        isOnline = in.readByte() != 0x00;
        isBlocked = in.readByte() != 0x00;
        facebookFriendsCounter = in.readInt();
        twitterFollowersCounter = in.readInt();
        googlePlusFriendsCounter = in.readInt();
        linkedInConnectionsCounter = in.readInt();
    }
}
