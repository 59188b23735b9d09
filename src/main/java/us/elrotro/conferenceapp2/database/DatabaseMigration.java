/*
 * Upgrades the app's SQLite schema through static methods that each take an open SQLiteDatabase
 * and run fixed DDL statements: dropping tables, creating tables and adding columns. The methods
 * share no state; which ones run, and in what order, is up to the caller. The version-named
 * methods up to v3.14 catch nothing, so any failing statement throws to the caller. From v3.15 on,
 * each method wraps its statements in one try block, so a failure is logged or swallowed and only
 * skips the statements after it in that same block.
 */
package us.elrotro.conferenceapp2.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModel;

/**
 * Holds only static methods and no fields, so it keeps no state between calls; the database handle
 * passed in is used for the whole call.
 */
public class DatabaseMigration {

    //migration from app version 3.9.0 to 3.10.0
    public static void migrationFrom_v_3_9_0_To_v_3_10_0(SQLiteDatabase db) {

        // IF EXISTS makes each drop a no-op when the table is already gone, so this method does
        // not throw on a fresh database or on a second run.
        db.execSQL("DROP TABLE IF EXISTS legends");
        db.execSQL("DROP TABLE IF EXISTS tiles");

    }

    //migration from app version 3.10.0 to 3.10.2
    public static void migrationFrom_v_3_10_0_To_v_3_10_2(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS " +
                "pending_request" +
                " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "module_id TEXT," +
                "object_type TEXT," +
                "object_id TEXT," +
                "type INTEGER," +
                "FOREIGN KEY(module_id) REFERENCES module(_id)" + ")";

        db.execSQL(sql);
        // SQLite's ALTER TABLE ADD has no IF NOT EXISTS form, so this throws SQLiteException when
        // favourite already has request_id. Nothing here catches it, so the exception reaches the
        // caller after pending_request has already been created.
        db.execSQL("ALTER TABLE favourite ADD request_id TEXT");
    }

    //migration from app version 3.11.0 to 3.12.0
    public static void migrationFrom_v_3_11_0_To_v_3_12_0(SQLiteDatabase db) {
        //columns
        db.execSQL("ALTER TABLE message ADD photo_ratio INTEGER");
        // Each added column is NULL in rows that already exist, because none of these ADD
        // statements gives a default value.
        db.execSQL("ALTER TABLE message ADD photo_url TEXT");
        db.execSQL("ALTER TABLE message ADD photo_thumb_url TEXT");
        db.execSQL("ALTER TABLE message ADD sent INTEGER");
        db.execSQL("ALTER TABLE message ADD umidok TEXT");

        // The user columns are added one statement at a time. If any one of them already exists,
        // that statement throws and every statement after it in this method, including the drops
        // below, is skipped.
        db.execSQL("ALTER TABLE user ADD photo_thumb_url INTEGER");
        db.execSQL("ALTER TABLE user ADD status INTEGER");
        db.execSQL("ALTER TABLE user ADD facebook_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD twitter_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD linkedin_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD google_plus_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD facebook_id TEXT");
        db.execSQL("ALTER TABLE user ADD twitter_id TEXT");
        db.execSQL("ALTER TABLE user ADD linkedin_id TEXT");
        db.execSQL("ALTER TABLE user ADD google_plus_id TEXT");
        db.execSQL("ALTER TABLE user ADD is_online INTEGER");

        //deleting tables
        db.execSQL("DROP TABLE IF EXISTS comment");
        // The drops run after all the ALTERs, so they only happen if every column above was added
        // without error.
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS contest_collect_qr");
        db.execSQL("DROP TABLE IF EXISTS contest_qr");
        db.execSQL("DROP TABLE IF EXISTS leaderboard_scores");
        db.execSQL("DROP TABLE IF EXISTS quiz_answer");
        db.execSQL("DROP TABLE IF EXISTS quiz_question");
        db.execSQL("DROP TABLE IF EXISTS quiz");

    }

    /**
     * Runs in three steps with no error handling: the drops (safe to repeat), then three sort
     * columns (which throw if already present), then the consultant_message create (safe to
     * repeat).
     */
    public static void migrationFrom_v_3_12_0_to_v_3_13_0(SQLiteDatabase db) {
        //dropping tables
        db.execSQL("DROP TABLE IF EXISTS helpdesk");
        db.execSQL("DROP TABLE IF EXISTS helpdesk_message");
        db.execSQL("DROP TABLE IF EXISTS picture");
        db.execSQL("DROP TABLE IF EXISTS map");
        db.execSQL("DROP TABLE IF EXISTS map_category");
        db.execSQL("DROP TABLE IF EXISTS exhibitors_model");
        db.execSQL("DROP TABLE IF EXISTS exhibitors_category");
        db.execSQL("DROP TABLE IF EXISTS sponsors_category");
        db.execSQL("DROP TABLE IF EXISTS sponsors_model");
        db.execSQL("DROP TABLE IF EXISTS contest_photo_component");
        db.execSQL("DROP TABLE IF EXISTS contest_photo");

        //adding table colums
        db.execSQL("ALTER TABLE media_video ADD sort INTEGER");
        // The same sort INTEGER column goes on each media table. Existing rows get NULL here, so
        // sorting on it puts those rows together at one end.
        db.execSQL("ALTER TABLE media_sound ADD sort INTEGER");
        db.execSQL("ALTER TABLE media_photo ADD sort INTEGER");

        //adding table consultant message
        String sqlMessage = "CREATE TABLE IF NOT EXISTS " +
                "consultant_message" +
                " (" +
                "_id TEXT PRIMARY KEY," +
                "user_id TEXT," +
                "consultant_id TEXT," +
                "module_id TEXT," +
                "message TEXT," +
                "photo_url TEXT," +
                "photo_thumb_url TEXT," +
                "photo_ratio DOUBLE," +
                "type TEXT," +
                "umidok TEXT," +
                "timestamp TEXT," +
                "read INTEGER," +
                "sent INTEGER," +
                "FOREIGN KEY(user_id) REFERENCES user(_id)" +
                ")";

        // _id is a TEXT primary key, so the caller must supply each id; SQLite generates none.
        // photo_ratio is declared DOUBLE, which SQLite stores with REAL affinity.
        db.execSQL(sqlMessage);
    }

    /**
     * Four plain ADDs with no catch; running this on a user table that already has
     * facebook_friends_counter throws before the other three are added.
     */
    public static void migrationFrom_v_3_13_0_to_v_3_14_0(SQLiteDatabase db) {
        //adding social counters
        db.execSQL("ALTER TABLE user ADD facebook_friends_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD twitter_followers_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD linkedin_connections_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD google_plus_friends_counter INTEGER");

    }

    /**
     * Catching SQLiteException makes this ADD safe to repeat when is_blocked is already present.
     * It also hides any other SQLite error from this statement, such as a missing user table.
     */
    public static void migrationFrom_v_3_14_0_to_v_3_15_0(SQLiteDatabase db) {
        // adding is blocked
        try {
            db.execSQL("ALTER TABLE user ADD is_blocked INTEGER");
        } catch (SQLiteException e) {
            // if column exists do nothing
        }

    }

    /**
     * Same pattern as the method above, applied to the description column of photo_booth_photo.
     */
    public static void migrationFrom_v_3_15_0_to_v_3_16_0(SQLiteDatabase db) {
        // adding photo description
        try {
            db.execSQL("ALTER TABLE photo_booth_photo ADD description TEXT");
        } catch (SQLiteException e) {
            // if column exists do nothing
        }

    }

    /**
     * Methods from here are named by the target schema number and catch any Exception. Both ALTERs
     * share one try, so if questions_component_id already exists, attendings_component_id is never
     * added.
     */
    public static void migrationTo_61(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE event_component ADD questions_component_id INTEGER");
            db.execSQL("ALTER TABLE event_component ADD attendings_component_id INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A failure is only printed to stderr, so the upgrade continues without bio.
     */
    public static void migrationTo_63(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE user ADD bio TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If cta_text already exists, cta_url is skipped because both statements share one try block.
     */
    public static void migrationTo_64(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE event ADD cta_text TEXT");
            db.execSQL("ALTER TABLE event ADD cta_url TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This touches two different tables in one try block, so an existing user.group_name stops
     * speaker_event.sort from being added.
     */
    public static void migrationTo_65(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE user ADD group_name TEXT");
            db.execSQL("ALTER TABLE speaker_event ADD sort INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one flag column to config; an error is printed and the method returns normally.
     */
    public static void migrationTo_69(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE config ADD code_authorization_required INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Errors are swallowed without any logging, so if html already exists, url is silently left
     * out.
     */
    public static void migrationTo_66(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE webview_category_model ADD html TEXT");
            db.execSQL("ALTER TABLE webview_category_model ADD url TEXT");
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * Same silent pattern: rating_result_hidden is added only if adding rating_disabled succeeded.
     */
    public static void migrationTo_67(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE menu_row ADD rating_disabled INTEGER");
            db.execSQL("ALTER TABLE menu_row ADD rating_result_hidden INTEGER");
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * Adds one column to speaker; any error is swallowed without logging.
     */
    public static void migrationTo_68(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE speaker ADD country TEXT");
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * These CREATE TABLE statements have no IF NOT EXISTS. If beacon_component already exists, the
     * first statement throws, the other five tables are not created, and only the exception
     * message is logged through Timber.
     */
    public static void migrationTo_70(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE beacon_component (id INTEGER PRIMARY KEY,name TEXT)");
            db.execSQL("CREATE TABLE beacon_model (id INTEGER PRIMARY KEY,name TEXT, uuid TEXT, component_id INTEGER)");
            db.execSQL("CREATE TABLE beacon_event (id INTEGER PRIMARY KEY,beacon_id INTEGER, action_type TEXT, target_component_id INTEGER, target_event_id INTEGER, target_survey_id INTEGER, target_exhibitor_id INTEGER, action_menu TEXT, title TEXT, description TEXT)");
            db.execSQL("CREATE TABLE beacon_shown (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT)");
            db.execSQL("CREATE TABLE galrivo_map (id INTEGER PRIMARY KEY, galrivo_map_id TEXT, component_id INTEGER, galrivo_building_id TEXT, lang TEXT, name TEXT)");
            db.execSQL("CREATE TABLE galrivo_qr_code (id INTEGER PRIMARY KEY,galrivo_place_id TEXT, component_id INTEGER, name TEXT)");
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Both creates use IF NOT EXISTS, so running this again does nothing and the catch fires only
     * on other SQL errors.
     */
    public static void migrationTo_71(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "banners_component" +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "module_id TEXT," +
                    "component_name TEXT" +
                    ")");


            // banners_models is created with banner_popup_url already in it, so migrationTo_77's
            // ADD of that column throws on such tables and only prints the error.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                            "banners_models" +
                            " (" +
                            "_id INTEGER PRIMARY KEY," +
                            " app_id INTEGER," +
                            " component_id INTEGER," +
                            " banner_url TEXT," +
                            " redirect_url TEXT," +
                            " banner_popup_url TEXT," +
                            " type TEXT," +
                            " name TEXT," +
                            " banner_thumb_url TEXT," +
                            " source_component_id INTEGER" +
                            ")"

            );


        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Created without IF NOT EXISTS, so a second run throws and is only logged. The table is
     * created with qr_visibility from the start.
     */
    public static void migrationTo_72(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE galrivo_map_component (component_id INTEGER PRIMARY KEY, component_name TEXT, qr_visibility INTEGER, partners_component_id INTEGER)");
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    public static void migrationTo_74(SQLiteDatabase db) {
        try {
            // The statement text comes from GamificationModel's companion object, so the table's
            // columns are defined there; a failure is swallowed.
            db.execSQL(GamificationModel.Companion.getSQL_CREATE_TABLE());
        } catch (Exception e) {
            // ignored
        }
    }

    public static void migrationTo_75(SQLiteDatabase db) {
        try {
            // A plain create with no IF NOT EXISTS; when qr_model already exists, the error is
            // ignored.
            db.execSQL("CREATE TABLE qr_model (id INTEGER PRIMARY KEY,token TEXT) ");
        } catch (Exception e) {
            // ignored
        }
    }

    public static void migrationTo_76(SQLiteDatabase db) {
        try {
            // Adds a social_login flag to config; a duplicate column is silently ignored.
            db.execSQL("ALTER TABLE config ADD social_login INTEGER");
        } catch (Exception e) {
            // ignored
        }

    }

    public static void migrationTo_77(SQLiteDatabase db) {
        try {
            // Succeeds only on a banners_models table that was made without this column; otherwise
            // it prints the duplicate-column error.
            db.execSQL("ALTER TABLE banners_models ADD banner_popup_url TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void migrationTo_78(SQLiteDatabase db) {
        try {
            // The columns named _default and _public carry an underscore prefix, so code that
            // reads this table must use those exact names.
            db.execSQL("CREATE TABLE IF NOT EXISTS feedwall (_id INTEGER PRIMARY KEY AUTOINCREMENT,component_id INTEGER,appId INTEGER,userId INTEGER,createdType INTEGER,_default INTEGER,_public INTEGER,createdAt TEXT,updatedAt TEXT)");
        } catch (Exception e) {
            // ignored
        }
    }

    public static void migrationTo_79(SQLiteDatabase db) {
        try {
            // Adds photo_uniq_url to photo_booth_photo; migrationTo_80 adds the same column name
            // to media_photo.
            db.execSQL("ALTER TABLE photo_booth_photo ADD photo_uniq_url TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void migrationTo_80(SQLiteDatabase db) {
        try {
            // Any error, including a duplicate column, is printed and the upgrade continues.
            db.execSQL("ALTER TABLE media_photo ADD photo_uniq_url TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void migrationTo_81(SQLiteDatabase db) {
        try {
            // Three creates in one try block, each with IF NOT EXISTS. A failure in one statement
            // skips the ones after it, and a later rerun creates the tables that are still
            // missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS quiz_table (id INTEGER PRIMARY KEY AUTOINCREMENT,component_id INTEGER,app_id INTEGER,name TEXT,published INTEGER,sort INTEGER,show_results INTEGER,lang TEXT,is_finished TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS questions_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER,component_id INTEGER,question TEXT,input_type TEXT,sort INTEGER,is_awserd_correctly INTEGER,is_answerd INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS answers_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER,question_id INTEGER,correct_answer INTEGER,answer TEXT,sort INTEGER,is_checked INTEGER)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void migrationTo_82(SQLiteDatabase db) {
        try {
            // This throws when galrivo_map_component came from migrationTo_72, which already has
            // qr_visibility. The column is added only on tables made without it.
            db.execSQL("ALTER TABLE galrivo_map_component ADD qr_visibility INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void migrationTo_83(SQLiteDatabase db) {
        try {
            // Adds a booking_feature flag to config; existing rows read NULL until it is written.
            db.execSQL("ALTER TABLE config ADD booking_feature INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void migrationTo_84(SQLiteDatabase db) {
        try {
            // component_id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite generates it when an
            // insert leaves it out, and otherwise stores the value given.
            db.execSQL("CREATE TABLE IF NOT EXISTS challenge_table (component_id INTEGER PRIMARY KEY AUTOINCREMENT,component_name TEXT,instructions TEXT,tutorial_logo_url TEXT,tutorial_title TEXT,tutorial_instruction TEXT,tutorial_challenges INTEGER,instruction_challenges INTEGER)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void migrationTo_85(SQLiteDatabase db) {
        try {
            // Two config columns share one try block, so estimote_app_id is added only if adding
            // estimote_token did not throw.
            db.execSQL("ALTER TABLE config ADD estimote_token TEXT");
            db.execSQL("ALTER TABLE config ADD estimote_app_id TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
