/*
 * Owns the app's single SQLite database: it creates one shared handle, defines the full schema,
 * and rebuilds or migrates that schema when the stored version differs from DB_VERSION. The first
 * call to initialize or getInstance builds the singleton. Its constructor asks the nested
 * OpenHelper for a writable database, which makes Android run onCreate on a new file, or onUpgrade
 * or onDowngrade on an existing one. Upgrades and downgrades take the same path: clear a
 * preference key, drop and recreate most content tables empty, then run the DatabaseMigration
 * steps picked by comparing the old and new versions. Callers then use the raw handle or the
 * helpers that run SQL, drop, empty or reset tables.
 */
package us.elrotro.conferenceapp2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModel;

/**
 * Reached only through the static accessors, because the constructor is private, so every caller
 * shares one instance and one db handle.
 */
public class Database {

    /**
     * Null until initialize or getInstance first builds it. After that, every caller gets this
     * same object, so when connect or disconnect changes its handle, all users see the change.
     */
    private static Database instance;

    /**
     * Builds the singleton from the given context on the first call and returns true. Later calls
     * return false and ignore their context, so the open helper keeps the first caller's context.
     * A null context throws even when an instance already exists, because that check runs first.
     */
    public static Boolean initialize(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        }

        // If the constructor throws while the database opens or migrates, the assignment never
        // happens and instance stays null, so a later call tries the whole open again.
        if (instance == null) {
            instance = new Database(context);
            return true;
        }

        return false;
    }

    /**
     * Lazy accessor. When initialize has not run, it builds the instance from
     * HomeApplication.getContext(), so callers only need that application context to be available.
     * The first call can therefore run onCreate or a full upgrade on the calling thread.
     */
    public static Database getInstance() {
        if (instance == null) {
            instance = new Database(HomeApplication.getContext());
        }
        return instance;
    }

    /**
     * File name passed to the open helper. connect resolves the same name through getDatabasePath,
     * which is where SQLiteOpenHelper places a named database, so both open the same file.
     */
    private static final String DB_NAME = "database";
    /**
     * Schema version stored in the file. A lower stored version runs onUpgrade with newVersion 85,
     * and a higher one runs onDowngrade. The migration blocks in onUpgrade test newVersion for
     * equality, so raising this number changes which single block fires.
     */
    private static final int DB_VERSION = 85;

    /**
     * Live handle shared by getDatabase and every helper below. connect replaces it and disconnect
     * closes it, and no other code here changes it.
     */
    private SQLiteDatabase db;

    /**
     * getWritableDatabase makes SQLiteOpenHelper compare the file's version with DB_VERSION and
     * run onCreate, onUpgrade or onDowngrade before it returns. Those callbacks run inside a
     * transaction, so a failing statement rolls back the schema work and the exception leaves this
     * constructor.
     */
    private Database(Context context) {
        OpenHelper dbOpenHelper = new OpenHelper(context);
        // The helper is a local and is not kept. The open database object stored in db stays
        // usable after the helper goes out of scope.
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * Raw handle for work the helpers here do not cover. It is the same object every caller holds,
     * so closing it has the same effect as disconnect.
     */
    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Replaces the held handle with one opened from the app's database path for DB_NAME. On
     * SQLiteException it returns false and keeps the previous handle.
     */
    public Boolean connect() {
        try {
            // Opens the file directly rather than through OpenHelper, so no version check,
            // onCreate or onUpgrade runs. If the file does not exist, it is created with none of
            // the tables that onCreate builds.
            db = SQLiteDatabase.openOrCreateDatabase(HomeApplication.getContext().getDatabasePath(DB_NAME), null);
            return true;
        } catch (SQLiteException ex) {
            return false;
        }
    }

    /**
     * After this, every helper here and every holder of getDatabase gets IllegalStateException
     * from the closed handle until connect assigns a new one. The singleton stays, so getInstance
     * returns this closed instance rather than reopening.
     */
    public void disconnect() {
        db.close();
    }

    /**
     * execSQL runs a single statement and returns nothing, so this suits DDL and writes but gives
     * back no SELECT results. A malformed statement throws the platform's SQLException to the
     * caller.
     */
    public void query(String q) {
        db.execSQL(q);
    }

    /**
     * The name is concatenated into the statement unquoted, so it must be a bare table identifier.
     * IF EXISTS turns a missing table into a no-op.
     */
    public void dropTable(String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * DELETE without WHERE removes every row and keeps the table and its columns. Unlike
     * dropTable, a missing table throws SQLiteException. AUTOINCREMENT counters kept in
     * sqlite_sequence are not reset, so new rows keep numbering after the previous largest _id.
     */
    public void clearTable(String table) {
        db.execSQL("DELETE FROM " + table);
    }

    /**
     * Resets navigation data before a refresh. Module rows are deleted. menu_row is dropped and
     * recreated with the onCreate schema, which empties it and also restarts its _id numbering,
     * since SQLite removes a table's sqlite_sequence entry when the table is dropped.
     */
    public void prepareToUpdate() {
        // Uses clearTable, so a missing module table throws here and menu_row is never reset.
        clearTable("module");
        db.execSQL("DROP TABLE IF EXISTS menu_row");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS menu_row (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,action TEXT,module_id TEXT,is_default INTEGER,icon TEXT,sort INTEGER,rating_disabled INTEGER, rating_result_hidden INTEGER, type TEXT)"
        );
    }

    /**
     * Empties every listed table. Each one must exist, because a single missing name throws and
     * stops the remaining clears. shoutbox_channel, appointment_venue, qr_model and
     * galrivo_map_component are not cleared here.
     */
    public void clearDatabase() {
        clearTable("config");
        clearTable("module");
        clearTable("venues");
        clearTable("venue_plan");
        clearTable("venue_category");
        clearTable("place");
        clearTable("day");
        clearTable("path");
        clearTable("event");
        clearTable("speaker");
        clearTable("speaker_event");
        clearTable("user");
        clearTable("favourite");
        clearTable("message");
        clearTable("rated_event");
        clearTable("news");
        // menu_row is dropped and recreated instead of cleared. This restarts its AUTOINCREMENT
        // numbering, and its CREATE statement must match the copies in onCreate and both
        // prepareToUpdate methods, or this reset would leave a different column set.
        db.execSQL("DROP TABLE IF EXISTS menu_row");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS menu_row (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,action TEXT,module_id TEXT,is_default INTEGER,icon TEXT,sort INTEGER,rating_disabled INTEGER, rating_result_hidden INTEGER, type TEXT)"
        );
        clearTable("webview_model");
        clearTable("about_model");
        clearTable("survey");
        clearTable("survey_question");
        clearTable("survey_answer");
        clearTable("event_component");
        clearTable("news_sources");
        clearTable("webview_category_model");
        clearTable("partner");
        clearTable("partners_category");
        clearTable("partners_component");
        clearTable("consultants");
        clearTable("consultant_message");
        clearTable("solved_survey");
        clearTable("media_category");
        clearTable("media_photo");
        clearTable("media_video");
        clearTable("media_sound");
        clearTable("photo_booth_photo");
        clearTable("media_photo");
        clearTable("about_model");
        clearTable("event_attachments");
        clearTable("pending_request");
        // The table is named notofication in onCreate, in the drop list and here. Any new query
        // must use that exact spelling, or it hits a missing table.
        clearTable("notofication");
        clearTable("attribute");
        clearTable("photo_overlay");
        clearTable("room");
        clearTable("appointment");
        clearTable("beacon_component");
        clearTable("beacon_event");
        clearTable("beacon_model");
        clearTable("beacon_shown");
        clearTable("galrivo_map");
        clearTable("galrivo_qr_code");
        clearTable("banners_component");
        clearTable("banners_models");
        // Takes the table name from GamificationModel, so this clear always targets the same table
        // that the companion's create statement builds in onCreate.
        clearTable(GamificationModel.Companion.getTABLE_NAME());
        clearTable("feedwall");
        clearTable("quiz_table");
        clearTable("questions_table");
        clearTable("answers_table");
        clearTable("challenge_table");
    }

    /**
     * Empties only conversation and appointment rows. User, favourite and configuration tables
     * keep their data. Each table must exist, because a throw on one stops the clears after it.
     */
    public void clearUserData() {
        clearTable("message");
        clearTable("consultant_message");
        clearTable("appointment");
    }

    /**
     * Schema owner for the file. Android calls onCreate once for a new file, onUpgrade when the
     * stored version is below DB_VERSION, and onDowngrade when it is above. Being static, it
     * cannot reach the outer instance, so it works only on the SQLiteDatabase passed into each
     * callback.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private Context context;

        public OpenHelper(Context c) {
            // The null cursor factory gives default cursors. DB_NAME and DB_VERSION bind this
            // helper to the file that connect opens and to the version that onUpgrade's blocks
            // compare against.
            super(c, DB_NAME, null, DB_VERSION);
            context = c;
        }

        /**
         * Builds every table for a new file in one pass. Because the file starts empty, the
         * statements without IF NOT EXISTS cannot collide here. If any statement throws, the
         * surrounding transaction rolls back, the file keeps version 0, and the next open runs
         * onCreate again.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Configuration holds one row per stored app config with an AUTOINCREMENT integer key.
            // SQLite has no boolean type, so code_authorization_required, social_login and
            // booking_feature store integers.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS config (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,app_id TEXT,logo_url TEXT,website TEXT,icon_url TEXT,login_type TEXT,text_color TEXT,master_color TEXT,secondary_color TEXT,select_color TEXT,select_text_color TEXT,app_login TEXT,timezone TEXT,hashtag TEXT,code_authorization_required INTEGER,social_login INTEGER,booking_feature INTEGER,estimote_token TEXT,estimote_app_id TEXT)"
            );
            // module._id is TEXT, and most module_id columns below declare a FOREIGN KEY to it.
            // Ids are therefore compared as strings.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS module (_id TEXT PRIMARY KEY,name TEXT,type TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venue_plan (_id TEXT PRIMARY KEY,module_id TEXT,plan_url TEXT,venue_id TEXT,image_hash INTEGER,sort INTEGER,name TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venue_category (_id TEXT PRIMARY KEY,module_id TEXT,color TEXT,name TEXT,type TEXT,visible INTEGER,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // References venue_category rather than module. The longitude column is spelled
            // longtitude, and every query must use that exact name.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venues (_id TEXT PRIMARY KEY,module_id TEXT,latitude DOUBLE,longtitude DOUBLE,name TEXT,description TEXT,website TEXT,address TEXT,category_id TEXT,photo_url TEXT,partners_ids TEXT,photo_thumb_url TEXT,FOREIGN KEY(category_id) REFERENCES venue_category(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS place (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,action TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS day (_id TEXT PRIMARY KEY,module_id TEXT,date TEXT,name TEXT,timestamp TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // A plain CREATE TABLE. It cannot clash on a new file, and in the upgrade path it
            // works only because path is dropped just before it is created again.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE path (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,color TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // Declares foreign keys to module, place and path, but day_id has none. start, end and
            // the time columns are TEXT, so ORDER BY on them compares strings rather than numbers.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS event (_id TEXT PRIMARY KEY,module_id TEXT,start TEXT,end TEXT,start_time TEXT,end_time TEXT,name TEXT,note TEXT,cta_text TEXT,cta_url TEXT,rate_sum INTEGER,rate_count INTEGER,place_id TEXT,path_id TEXT,day_id TEXT,FOREIGN KEY(module_id) REFERENCES module(_id),FOREIGN KEY(place_id) REFERENCES place(_id),FOREIGN KEY(path_id) REFERENCES path(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS speaker (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,rote TEXT,role TEXT,organization TEXT,photo_url TEXT,sort INTEGER,photo_thumb_url TEXT,country TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // Links speakers to events with its own integer key, and sort orders speakers within
            // an event. No UNIQUE constraint is declared, so the same speaker and event pair can
            // be stored twice.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS speaker_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,speaker_id TEXT,event_id TEXT,sort INTEGER,FOREIGN KEY(speaker_id) REFERENCES speaker(_id),FOREIGN KEY(event_id) REFERENCES event(_id))"
            );
            // Created without IF NOT EXISTS, and absent from the upgrade drop list. User rows and
            // this column set therefore survive every upgrade and downgrade, and a column added
            // here reaches existing files only if a DatabaseMigration step adds it.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE user (_id TEXT PRIMARY KEY,name TEXT,photo_url TEXT,status TEXT,role TEXT,color TEXT,email TEXT,organization TEXT,bio TEXT,group_name TEXT,facebook_profile_url TEXT,linkedin_profile_url TEXT,twitter_profile_url TEXT,google_plus_profile_url TEXT,facebook_id TEXT,linkedin_id TEXT,twitter_id TEXT,google_plus_id TEXT,photo_thumb_url TEXT, TEXT,facebook_friends_counter INTEGER,linkedin_connections_counter INTEGER,twitter_followers_counter INTEGER,google_plus_friends_counter INTEGER,is_online INTEGER,is_blocked INTEGER)"
            );
            // Not dropped on upgrade, so favourites persist across schema changes. Each row pairs
            // a user with an event and carries an integer request_id.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS favourite (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,event_id TEXT,request_id INTEGER,FOREIGN KEY(user_id) REFERENCES user(_id),FOREIGN KEY(event_id) REFERENCES event(_id))"
            );

            // Also outside the upgrade drop list, so messages persist across versions.
            // clearUserData and clearDatabase are the methods here that empty it.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE message (_id TEXT PRIMARY KEY,from_user_id TEXT,to_user_id TEXT,module_id TEXT,message TEXT,type TEXT,photo_url TEXT,photo_thumb_url TEXT,photo_ratio DOUBLE,umidok TEXT,timestamp TEXT,read INTEGER,sent INTEGER,FOREIGN KEY(from_user_id) REFERENCES user(_id)FOREIGN KEY(to_user_id) REFERENCES user(_id))"
            );
            // Keyed by event_id, so at most one stored rating per event. A second plain insert for
            // the same event fails on the primary key unless the caller uses a replace conflict
            // strategy.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS rated_event (event_id TEXT PRIMARY KEY,rate INTEGER)"
            );
            // news keeps its rows across upgrades, while news_sources is dropped and recreated
            // empty.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE news (_id TEXT PRIMARY KEY,source_id TEXT,date TEXT,type TEXT,text TEXT,module_id TEXT,url TEXT,title TEXT,photo_url TEXT,visible INTEGER)"
            );
            // The same statement appears in clearDatabase and in both prepareToUpdate methods. All
            // copies must change together, or a reset would produce a different shape than a new
            // install.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS menu_row (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,action TEXT,module_id TEXT,is_default INTEGER,icon TEXT,sort INTEGER,rating_disabled INTEGER, rating_result_hidden INTEGER, type TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS webview_model (_id TEXT PRIMARY KEY,content TEXT,module_id TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS about_model (_id TEXT PRIMARY KEY,about TEXT, TEXT,website TEXT,phone TEXT,facebook_url TEXT,linkedin_url TEXT,twitter_url TEXT,google_plus_url TEXT,youtube_url TEXT,instagram_url TEXT,logo_url TEXT,email TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,sort INTEGER,description TEXT,show_results INTEGER )"
            );
            // Each question points to its survey, and image_url is optional per question.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey_question (_id TEXT PRIMARY KEY,survey_id TEXT,input_type TEXT,color TEXT,question TEXT,sort INTEGER,image_url TEXT,FOREIGN KEY(survey_id) REFERENCES survey(_id))"
            );
            // surveys_question_id ties each answer to a question. survey_id is stored again, so
            // answers can be read by survey without joining through survey_question.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey_answer (_id TEXT PRIMARY KEY,surveys_question_id TEXT,answer TEXT,survey_id TEXT,sort INTEGER,score INTEGER,FOREIGN KEY(surveys_question_id) REFERENCES survey_question(_id))"
            );
            // _id is a local AUTOINCREMENT number. module_id links the row to its module, and the
            // two component id columns hold integers.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS event_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,attachments_available INTEGER,module_id TEXT, attendings_component_id INTEGER, questions_component_id INTEGER)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_category (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT, media_type TEXT, is_dark INTEGER, photo_cover_url TEXT,color TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // Has no module_id and no FOREIGN KEY clause. A photo reaches its module only through
            // category_id matching a media_category row.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_photo (_id TEXT PRIMARY KEY,description TEXT,name TEXT,ratio DOUBLE,width INTEGER,height INTEGER,category_id TEXT,color TEXT,sort INTEGER,photo_url TEXT,photo_uniq_url TEXT,thumb_url TEXT)"
            );

            // Uses id, not _id, as its key. ratio has no declared type, so it accepts any value.
            // The same statement runs again later in this method, where IF NOT EXISTS makes it a
            // no-op.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS photo_overlay (id TEXT PRIMARY KEY,url TEXT,ratio)"
            );

            // Plain CREATE TABLE with an AUTOINCREMENT key. On upgrade it is dropped and rebuilt
            // empty, unlike news.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE news_sources (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,name TEXT,module_id TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS webview_category_model (_id TEXT PRIMARY KEY,name TEXT,html TEXT,url TEXT,sort INTEGER,module_id TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS consultants (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,description TEXT,color TEXT,photo_url TEXT,photo_thumb_url TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // Outside the upgrade drop list, so consultant chats survive upgrades even though
            // consultants is rebuilt empty. Only user_id declares a foreign key.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS consultant_message (_id TEXT PRIMARY KEY,user_id TEXT,consultant_id TEXT,module_id TEXT,message TEXT,photo_url TEXT,photo_thumb_url TEXT,photo_ratio DOUBLE,type TEXT,umidok TEXT,timestamp TEXT,read INTEGER,sent INTEGER,FOREIGN KEY(user_id) REFERENCES user(_id))"
            );
            // Survives upgrades while survey is dropped and recreated empty. Its survey_id values
            // can therefore name surveys that are absent until survey is filled again.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS solved_survey (_id INTEGER PRIMARY KEY AUTOINCREMENT,survey_id TEXT,FOREIGN KEY(survey_id) REFERENCES survey(_id))"
            );
            // Column names such as linstagram_url and subname must be used exactly as spelled here
            // by any insert or query.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partner (_id TEXT PRIMARY KEY,name TEXT,description TEXT,email TEXT,category_id TEXT,website TEXT,phone TEXT,facebook_url TEXT,linkedin_url TEXT,twitter_url TEXT,google_plus_url TEXT,logo_url TEXT,subname TEXT,linstagram_url TEXT,youtube_url TEXT,logo_thumb_url TEXT,sort INTEGER,module_id TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partners_category (_id TEXT PRIMARY KEY,module_id TEXT,color TEXT,name TEXT,level INTEGER,sort INTEGER,visible INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partners_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,layout TEXT,module_id TEXT)"
            );

            // Plain CREATE TABLE that neither prepareToUpdate method drops or recreates. Video
            // rows and this schema persist across upgrades, and clearDatabase is what empties
            // them.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_video (_id TEXT PRIMARY KEY,description TEXT,name TEXT,ratio DOUBLE,width INTEGER,height INTEGER,category_id TEXT,color TEXT,video_url TEXT,thumb_url TEXT,sort INTEGER,video_source TEXT)"
            );

            // Same lifecycle as media_video: never dropped on upgrade, and emptied only by
            // clearDatabase.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_sound (_id TEXT PRIMARY KEY,description TEXT,name TEXT,ratio DOUBLE,width INTEGER,height INTEGER,category_id TEXT,color TEXT,sound_url TEXT,thumb_url TEXT,sort INTEGER,sound_source TEXT)"
            );

            // Keeps a like count and a local is_liked flag per photo. Because the table is dropped
            // on upgrade, both are lost until the rows are loaded again.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE photo_booth_photo (_id TEXT PRIMARY KEY,ratio DOUBLE,width INTEGER,height INTEGER,module_id TEXT,color TEXT,photo_url TEXT,photo_uniq_url TEXT,description TEXT,thumb_url TEXT,likes INTEGER, is_liked INTEGER)"
            );

            // Repeats the earlier about_model statement, and IF NOT EXISTS turns it into a no-op.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS about_model (_id TEXT PRIMARY KEY,about TEXT, TEXT,website TEXT,phone TEXT,facebook_url TEXT,linkedin_url TEXT,twitter_url TEXT,google_plus_url TEXT,youtube_url TEXT,instagram_url TEXT,logo_url TEXT,email TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS event_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,event_id TEXT,FOREIGN KEY(user_id) REFERENCES user(_id),FOREIGN KEY(event_id) REFERENCES event(_id))"
            );

            // Outside the upgrade drop list, so queued requests survive a version change. Each row
            // names its target by object_type and object_id, plus an integer type.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS pending_request (_id INTEGER PRIMARY KEY AUTOINCREMENT,module_id TEXT,object_type TEXT,object_id TEXT,type INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );

            // Never dropped during upgrade, so this IF NOT EXISTS create matters only on a new
            // file. clearDatabase does not empty it either.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS shoutbox_channel (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,sort INTEGER,is_default INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS notofication (_id INTEGER PRIMARY KEY AUTOINCREMENT,notification_id INTEGER,type TEXT,action TEXT,content TEXT)"
            );

            // key and value hold one attribute for any object, addressed by object_type and
            // object_id. sort orders several attributes on the same object.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS attribute (_id TEXT PRIMARY KEY,key TEXT,object_type TEXT,object_id TEXT,url TEXT,sort INTEGER,value TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS photo_overlay (id TEXT PRIMARY KEY,url TEXT,ratio)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS room (_id  TEXT PRIMARY KEY, app_id TEXT, name TEXT)"
            );

            // Reminder flags and the linked venue list are stored as TEXT. On upgrade this table
            // is dropped, so appointment rows are lost, while appointment_venue rows stay.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS appointment (_id TEXT PRIMARY KEY, status TEXT,message TEXT,source_user_id TEXT,target_user_id TEXT,created_at TEXT,updated_at TEXT,component_id TEXT,one_day_reminder TEXT,one_hour_reminder TEXT,appointment_venues TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS appointment_venue (_id TEXT PRIMARY KEY, selected TEXT,room TEXT,date TEXT,appointment_id INTEGER,created_at TEXT,updated_at TEXT)"
            );

            // id INTEGER PRIMARY KEY aliases the rowid, so an insert with a null id gets the next
            // rowid. The beacon tables are dropped and rebuilt on upgrade.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_component (id INTEGER PRIMARY KEY,name TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_model (id INTEGER PRIMARY KEY,name TEXT, uuid TEXT, component_id INTEGER)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_event (id INTEGER PRIMARY KEY,beacon_id INTEGER, action_type TEXT, target_component_id INTEGER, target_event_id INTEGER, target_survey_id INTEGER, target_exhibitor_id INTEGER, action_menu TEXT, title TEXT, description TEXT)"
            );

            // Its AUTOINCREMENT key never reuses ids. uuid is not unique, so the same beacon can
            // be recorded more than once.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_shown (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT)"
            );

            // Integer keys alias the rowid, while the external ids are stored as TEXT and the
            // component link as INTEGER.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_map (id INTEGER PRIMARY KEY, galrivo_map_id TEXT, component_id INTEGER, galrivo_building_id TEXT, lang TEXT, name TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_qr_code (id INTEGER PRIMARY KEY,galrivo_place_id TEXT, component_id INTEGER, name TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS banners_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,module_id TEXT,component_name TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS banners_models (_id INTEGER PRIMARY KEY, app_id INTEGER, component_id INTEGER, banner_url TEXT, redirect_url TEXT, banner_popup_url TEXT, type TEXT, name TEXT, banner_thumb_url TEXT, source_component_id INTEGER)"
            );

            // component_id is the primary key, so each component has at most one row here. It is
            // dropped on upgrade, but clearDatabase leaves it alone.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_map_component (component_id INTEGER PRIMARY KEY, component_name TEXT, qr_visibility INTEGER, partners_component_id INTEGER)"
            );

            // The statement text comes from GamificationModel's companion. Its paired delete
            // statement runs first in prepareToUpdate during upgrade.
            sqLiteDatabase.execSQL(GamificationModel.Companion.getSQL_CREATE_TABLE());

            // Plain CREATE TABLE keyed by an integer id that aliases the rowid, with one token per
            // row. It is dropped on upgrade and not cleared by clearDatabase.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE qr_model (id INTEGER PRIMARY KEY,token TEXT) "
            );


            // Columns here use camelCase, unlike the snake_case tables above. _default and _public
            // keep their leading underscores, so the reserved word DEFAULT needs no quoting, and
            // every query must match these names exactly.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS feedwall (_id INTEGER PRIMARY KEY AUTOINCREMENT,component_id INTEGER,appId INTEGER," +
                    "userId INTEGER,createdType INTEGER,_default INTEGER,_public INTEGER," +
                    "createdAt TEXT,updatedAt TEXT)");

            // is_finished is TEXT, while published and show_results are INTEGER flags. Code that
            // reads the finished state must compare it as text.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS quiz_table (id INTEGER PRIMARY KEY AUTOINCREMENT,component_id INTEGER,app_id INTEGER," +
                    "name TEXT,published INTEGER,sort INTEGER,show_results INTEGER,lang TEXT,is_finished TEXT)");

            // quiz_id ties a question to a quiz row. The answered and correctness columns are
            // integers that the app updates as the user answers.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS questions_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER,component_id INTEGER," +
                    "question TEXT,input_type TEXT,sort INTEGER,is_awserd_correctly INTEGER,is_answerd INTEGER)");

            // Each answer carries both quiz_id and question_id, so it can be looked up by either.
            // correct_answer and is_checked are integer flags.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS answers_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER,question_id INTEGER," +
                    "correct_answer INTEGER,answer TEXT,sort INTEGER,is_checked INTEGER)");

            // component_id doubles as an AUTOINCREMENT key. Neither prepareToUpdate method drops
            // this table, so a column change here reaches existing files only through a migration.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS challenge_table (component_id INTEGER PRIMARY KEY AUTOINCREMENT,component_name TEXT,instructions TEXT,"+
                    "tutorial_logo_url TEXT,tutorial_title TEXT,tutorial_instruction TEXT,tutorial_challenges INTEGER,instruction_challenges INTEGER)"
            );
        }

        /**
         * Runs when the stored version is below DB_VERSION, and through onDowngrade when it is
         * above. Steps run in a fixed order: remove the preference key, drop and recreate the
         * content tables, then run the version-keyed migrations. The open transaction rolls back
         * every schema change if one throws, but the preference removal is not part of it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Removed before any schema work, so the value is gone even when a later statement
            // throws and the schema rolls back.
            SharedPrefManager.getInstance().remove("PREF_LAST_CONF_DOWNLOAD_");
            // Calls the nested helper's own prepareToUpdate, not the outer method of the same
            // name, which this static class cannot reach. Dropped tables come back empty. Tables
            // outside its drop list keep their rows and columns, so the migrations below are what
            // change them.
            prepareToUpdate(sqLiteDatabase);
            // This chain covers targets 51 through 60 only. Each branch replays the steps that a
            // given oldVersion lacks, then runs the target's own step; for example, old 51 to new
            // 55 runs 3_9_0→3_10_0, then 3_10_0→3_10_2, then 3_11_0→3_12_0. Upgrades through this
            // helper always pass newVersion 85, so no branch here matches them.
            if (newVersion == 51) {
                DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
            } else if (newVersion == 53) {
                // An oldVersion of 52, or any other value besides 51, gets only the 3_10_0→3_10_2
                // step in this branch.
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                }
                DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
            } else if (newVersion == 55) {
                // Old 54 has no case here, so going to 55 it runs only the 3_11_0→3_12_0 step
                // below.
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                }
                DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
            } else if (newVersion == 56) {
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                } else if (oldVersion == 54) {
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                }
                // Every oldVersion reaching this branch ends with 3_12_0→3_13_0, including
                // versions with no case above; for example, old 55 runs just this step.
                DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
            } else if (newVersion == 57) {
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 54) {
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 55) {
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                }
                // Target 57 ends with 3_13_0→3_14_0. Old 56 has no case in this branch, so it gets
                // only that final step.
                DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(sqLiteDatabase);
            } else if (newVersion == 58) {
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 54) {
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 55) {
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if(oldVersion == 56) {
                    // For target 58, old 56 runs 3_13_0→3_14_0 here and then 3_14_0→3_15_0 below.
                    // Old 57 matches no case and gets only the final step.
                    DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(sqLiteDatabase);
                }
                DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(sqLiteDatabase);
            } else if (newVersion == 59) {
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 54) {
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 55) {
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if(oldVersion == 56) {
                    DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(sqLiteDatabase);
                } else if (oldVersion == 58) {
                    // Old 58 needs only 3_14_0→3_15_0 before the shared 3_15_0→3_16_0 step. Old 57
                    // matches no case and gets only 3_15_0→3_16_0.
                    DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(sqLiteDatabase);
                }
                DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(sqLiteDatabase);
            } else if (newVersion == 60) {
                if (oldVersion == 51) {
                    DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 53) {
                    DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 54) {
                    DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if (oldVersion == 55) {
                    DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(sqLiteDatabase);
                } else if(oldVersion == 56) {
                    DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(sqLiteDatabase);
                } else if (oldVersion == 58) {
                    DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(sqLiteDatabase);
                    DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(sqLiteDatabase);
                } else if (oldVersion == 59) {
                    DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(sqLiteDatabase);
                }
            }

            // Each block from here on fires only when newVersion equals its number and oldVersion
            // is below it, so at most one block runs per call. For example, going from old 80 to
            // new 85 skips 81 through 84 and runs migrationTo_85 alone. No block exists for 62 or
            // 73, so those targets get only the preference removal and the table rebuild.
            if (oldVersion < 61 && newVersion == 61) {
                DatabaseMigration.migrationTo_61(sqLiteDatabase);
            }

            if (oldVersion < 63 && newVersion == 63) {
                DatabaseMigration.migrationTo_63(sqLiteDatabase);
            }

            // Target 64 runs migrationTo_63 before migrationTo_64. An oldVersion of 63 also
            // matches, so migrationTo_63 then runs on a file that already went through it, and
            // that step must accept being repeated.
            if (oldVersion < 64 && newVersion == 64) {
                DatabaseMigration.migrationTo_63(sqLiteDatabase);
                DatabaseMigration.migrationTo_64(sqLiteDatabase);
            }

            if (oldVersion < 65 && newVersion == 65) {
                DatabaseMigration.migrationTo_65(sqLiteDatabase);
            }

            if (oldVersion < 66 && newVersion == 66) {
                DatabaseMigration.migrationTo_66(sqLiteDatabase);
            }

            if (oldVersion < 67 && newVersion == 67) {
                DatabaseMigration.migrationTo_67(sqLiteDatabase);
            }

            if (oldVersion < 68 && newVersion == 68) {
                DatabaseMigration.migrationTo_68(sqLiteDatabase);
            }

            if (oldVersion < 69 && newVersion == 69) {
                DatabaseMigration.migrationTo_69(sqLiteDatabase);
            }

            if (oldVersion < 70 && newVersion == 70) {
                DatabaseMigration.migrationTo_70(sqLiteDatabase);
            }

            if (oldVersion < 71 && newVersion == 71) {
                DatabaseMigration.migrationTo_71(sqLiteDatabase);
            }

            if (oldVersion < 72 && newVersion == 72) {
                DatabaseMigration.migrationTo_72(sqLiteDatabase);
            }

            if (oldVersion < 74 && newVersion == 74) {
                DatabaseMigration.migrationTo_74(sqLiteDatabase);
            }

            if (oldVersion < 75 && newVersion == 75) {
                DatabaseMigration.migrationTo_75(sqLiteDatabase);
            }

            if (oldVersion < 76 && newVersion == 76) {
                DatabaseMigration.migrationTo_76(sqLiteDatabase);
            }

            if (oldVersion < 77 && newVersion == 77) {
                DatabaseMigration.migrationTo_77(sqLiteDatabase);
            }

            if (oldVersion < 78 && newVersion == 78) {
                DatabaseMigration.migrationTo_78(sqLiteDatabase);
            }

            if (oldVersion < 79 && newVersion == 79) {
                DatabaseMigration.migrationTo_79(sqLiteDatabase);
            }

            if (oldVersion < 80 && newVersion == 80) {
                DatabaseMigration.migrationTo_80(sqLiteDatabase);
            }
            if (oldVersion < 81 && newVersion == 81) {
                DatabaseMigration.migrationTo_81(sqLiteDatabase);
            }

            if (oldVersion < 82 && newVersion == 82) {
                DatabaseMigration.migrationTo_82(sqLiteDatabase);
            }

            if (oldVersion < 83 && newVersion == 83) {
                DatabaseMigration.migrationTo_83(sqLiteDatabase);
            }

            if (oldVersion < 84 && newVersion == 84) {
                DatabaseMigration.migrationTo_84(sqLiteDatabase);
            }

            // With DB_VERSION at 85, this is the block that upgrades reach. A downgrade passes an
            // oldVersion above 85, so this test fails and no migration runs.
            if (oldVersion < 85 && newVersion == 85) {
                DatabaseMigration.migrationTo_85(sqLiteDatabase);
            }
        }

        /**
         * Overrides the SQLiteOpenHelper default, which throws SQLiteException on a downgrade, by
         * reusing onUpgrade. For example, a file at 86 opened at 85 loses the preference key and
         * has its droppable tables rebuilt. No migration runs, because every numbered block needs
         * oldVersion below its target and no branch from 51 to 60 matches 85. Tables outside the
         * drop list keep their version-86 columns.
         */
        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }

        /**
         * Drops each listed table, then recreates the set with the same statements onCreate uses,
         * so those tables end up empty with the current columns. user, favourite, message,
         * rated_event, news, consultant_message, solved_survey, media_video, media_sound,
         * event_attachments, pending_request, shoutbox_channel, appointment_venue and
         * challenge_table are not dropped. The IF NOT EXISTS creates for the last three leave them
         * untouched.
         */
        public void prepareToUpdate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS menu_row");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS webview_model");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS about_model");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS speaker_event");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS speaker");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS event");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS path");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS day");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS place");
            // module and config are dropped like the others, so their rows are gone until the app
            // stores them again. Code that reads config right after an upgrade finds an empty
            // table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS module");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS config");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS survey");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS survey_question");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS survey_answer");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS event_component");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS media_category");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS media_photo");
            // photo_overlay is dropped twice in this list; IF EXISTS makes the second drop a
            // no-op.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS photo_overlay");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS news_sources");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS webview_category_model");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS consultants");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS venue_plan");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS venue_category");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS venues");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS partner");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS partners_category");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS partners_component");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS photo_booth_photo");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS attribute");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notofication");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS room");
            // Dropping appointment here removes user appointment rows on every upgrade, while
            // appointment_venue is left in place.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS appointment");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS photo_overlay");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS beacon_component");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS beacon_model");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS beacon_event");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS beacon_shown");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS galrivo_map");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS galrivo_qr_code");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS banners_component");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS banners_models");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS galrivo_map_component");
            // The drop statement comes from GamificationModel and pairs with that class's create
            // statement further down. The two must stay in step, or the create can meet a table
            // that still exists.
            sqLiteDatabase.execSQL(GamificationModel.Companion.getSQL_DELETE_TABLE());
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS qr_model");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS feedwall");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS quiz_table");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questions_table");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS answers_table");

            // Several CREATE statements below have no IF NOT EXISTS (path, media_category,
            // media_photo, news_sources, photo_booth_photo, the beacon and galrivo tables,
            // qr_model). They succeed only because the matching DROP above ran first. Adding such
            // a table here without its DROP would throw SQLiteException on upgrade.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS menu_row (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,action TEXT,module_id TEXT,is_default INTEGER,icon TEXT,sort INTEGER,rating_disabled INTEGER, rating_result_hidden INTEGER, type TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS webview_model (_id TEXT PRIMARY KEY,content TEXT,module_id TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS about_model (_id TEXT PRIMARY KEY,about TEXT, TEXT,website TEXT,phone TEXT,facebook_url TEXT,linkedin_url TEXT,twitter_url TEXT,google_plus_url TEXT,youtube_url TEXT,instagram_url TEXT,logo_url TEXT,email TEXT)"
            );
            // speaker_event is recreated before speaker and event. SQLite accepts a FOREIGN KEY
            // clause that names a table not yet created, so this order works, and module likewise
            // comes back after the tables that reference it.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS speaker_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,speaker_id TEXT,event_id TEXT,sort INTEGER,FOREIGN KEY(speaker_id) REFERENCES speaker(_id),FOREIGN KEY(event_id) REFERENCES event(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS speaker (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,rote TEXT,role TEXT,organization TEXT,photo_url TEXT,sort INTEGER,photo_thumb_url TEXT,country TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS event (_id TEXT PRIMARY KEY,module_id TEXT,start TEXT,end TEXT,start_time TEXT,end_time TEXT,name TEXT,note TEXT,cta_text TEXT,cta_url TEXT,rate_sum INTEGER,rate_count INTEGER,place_id TEXT,path_id TEXT,day_id TEXT,FOREIGN KEY(module_id) REFERENCES module(_id),FOREIGN KEY(place_id) REFERENCES place(_id),FOREIGN KEY(path_id) REFERENCES path(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE path (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,color TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS day (_id TEXT PRIMARY KEY,module_id TEXT,date TEXT,name TEXT,timestamp TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS place (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,action TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venue_plan (_id TEXT PRIMARY KEY,module_id TEXT,plan_url TEXT,venue_id TEXT,image_hash INTEGER,sort INTEGER,name TEXT,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venue_category (_id TEXT PRIMARY KEY,module_id TEXT,color TEXT,name TEXT,type TEXT,visible INTEGER,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS venues (_id TEXT PRIMARY KEY,module_id TEXT,latitude DOUBLE,longtitude DOUBLE,name TEXT,description TEXT,website TEXT,address TEXT,category_id TEXT,photo_url TEXT,partners_ids TEXT,photo_thumb_url TEXT,FOREIGN KEY(category_id) REFERENCES venue_category(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS module (_id TEXT PRIMARY KEY,name TEXT,type TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS config (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,app_id TEXT,logo_url TEXT,website TEXT,icon_url TEXT,login_type TEXT,text_color TEXT,master_color TEXT,secondary_color TEXT,select_color TEXT,select_text_color TEXT,app_login TEXT,timezone TEXT,hashtag TEXT,code_authorization_required INTEGER,social_login INTEGER,booking_feature INTEGER,estimote_token TEXT,estimote_app_id TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,sort INTEGER,description TEXT,show_results INTEGER )"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey_question (_id TEXT PRIMARY KEY,survey_id TEXT,input_type TEXT,color TEXT,question TEXT,sort INTEGER,image_url TEXT,FOREIGN KEY(survey_id) REFERENCES survey(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS survey_answer (_id TEXT PRIMARY KEY,surveys_question_id TEXT,answer TEXT,survey_id TEXT,sort INTEGER,score INTEGER,FOREIGN KEY(surveys_question_id) REFERENCES survey_question(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS event_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,attachments_available INTEGER,module_id TEXT, attendings_component_id INTEGER, questions_component_id INTEGER)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_category (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT, media_type TEXT, is_dark INTEGER, photo_cover_url TEXT,color TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            // Recreated with the onCreate columns, so any column a migration once added to
            // media_photo is replaced by this definition on every upgrade.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE media_photo (_id TEXT PRIMARY KEY,description TEXT,name TEXT,ratio DOUBLE,width INTEGER,height INTEGER,category_id TEXT,color TEXT,sort INTEGER,photo_url TEXT,photo_uniq_url TEXT,thumb_url TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS photo_overlay (id TEXT PRIMARY KEY,url TEXT,ratio)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE news_sources (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,name TEXT,module_id TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS webview_category_model (_id TEXT PRIMARY KEY,name TEXT,html TEXT,url TEXT,sort INTEGER,module_id TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS consultants (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,description TEXT,color TEXT,photo_url TEXT,photo_thumb_url TEXT,sort INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partner (_id TEXT PRIMARY KEY,name TEXT,description TEXT,email TEXT,category_id TEXT,website TEXT,phone TEXT,facebook_url TEXT,linkedin_url TEXT,twitter_url TEXT,google_plus_url TEXT,logo_url TEXT,subname TEXT,linstagram_url TEXT,youtube_url TEXT,logo_thumb_url TEXT,sort INTEGER,module_id TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partners_category (_id TEXT PRIMARY KEY,module_id TEXT,color TEXT,name TEXT,level INTEGER,sort INTEGER,visible INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS partners_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,layout TEXT,module_id TEXT)"
            );


            sqLiteDatabase.execSQL(
                    "CREATE TABLE photo_booth_photo (_id TEXT PRIMARY KEY,ratio DOUBLE,width INTEGER,height INTEGER,module_id TEXT,color TEXT,photo_url TEXT,photo_uniq_url TEXT,description TEXT,thumb_url TEXT,likes INTEGER, is_liked INTEGER)"
            );

            // shoutbox_channel is not in the drop list, so this keeps its existing rows and
            // columns. The statement only builds the table on a file that lacks it.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS shoutbox_channel (_id TEXT PRIMARY KEY,module_id TEXT,name TEXT,sort INTEGER,is_default INTEGER,FOREIGN KEY(module_id) REFERENCES module(_id))"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS attribute (_id TEXT PRIMARY KEY,key TEXT,object_type TEXT,object_id TEXT,url TEXT,sort INTEGER,value TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS notofication (_id INTEGER PRIMARY KEY AUTOINCREMENT,notification_id INTEGER,type TEXT,action TEXT,content TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS room (_id  TEXT PRIMARY KEY, app_id TEXT, name TEXT)"
            );
            // Repeats the earlier photo_overlay statement in this method, and IF NOT EXISTS turns
            // it into a no-op.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS photo_overlay (id TEXT PRIMARY KEY,url TEXT,ratio)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS appointment (_id TEXT PRIMARY KEY, status TEXT,message TEXT,source_user_id TEXT,target_user_id TEXT,created_at TEXT,updated_at TEXT,component_id TEXT,one_day_reminder TEXT,one_hour_reminder TEXT,appointment_venues TEXT)"
            );

            // appointment_venue is never dropped, so its rows persist even though appointment was
            // just rebuilt empty. Their appointment_id values then name no current appointment
            // until appointments are stored again.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS appointment_venue (_id TEXT PRIMARY KEY, selected TEXT,room TEXT,date TEXT,appointment_id INTEGER,created_at TEXT,updated_at TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_component (id INTEGER PRIMARY KEY,name TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_model (id INTEGER PRIMARY KEY,name TEXT, uuid TEXT, component_id INTEGER)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_event (id INTEGER PRIMARY KEY,beacon_id INTEGER, action_type TEXT, target_component_id INTEGER, target_event_id INTEGER, target_survey_id INTEGER, target_exhibitor_id INTEGER, action_menu TEXT, title TEXT, description TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE beacon_shown (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_map (id INTEGER PRIMARY KEY, galrivo_map_id TEXT, component_id INTEGER, galrivo_building_id TEXT, lang TEXT, name TEXT)"
            );
            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_qr_code (id INTEGER PRIMARY KEY,galrivo_place_id TEXT, component_id INTEGER, name TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS banners_component (_id INTEGER PRIMARY KEY AUTOINCREMENT,module_id TEXT,component_name TEXT)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS banners_models (_id INTEGER PRIMARY KEY, app_id INTEGER, component_id INTEGER, banner_url TEXT, redirect_url TEXT, banner_popup_url TEXT, type TEXT, name TEXT, banner_thumb_url TEXT, source_component_id INTEGER)"
            );

            sqLiteDatabase.execSQL(
                    "CREATE TABLE galrivo_map_component (component_id INTEGER PRIMARY KEY, component_name TEXT, qr_visibility INTEGER, partners_component_id INTEGER)"
            );

            // Relies on the paired GamificationModel delete having run earlier in this method.
            // Whatever form the create statement takes, the table is absent at this point.
            sqLiteDatabase.execSQL(GamificationModel.Companion.getSQL_CREATE_TABLE());

            sqLiteDatabase.execSQL(
                    "CREATE TABLE qr_model (id INTEGER PRIMARY KEY,token TEXT) "
            );

            // feedwall and the three quiz tables were dropped above, so this rebuilds them empty,
            // and quiz progress columns such as is_answerd restart for every question.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS feedwall (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "component_id INTEGER,appId INTEGER,userId INTEGER,createdType INTEGER,_default INTEGER," +
                    "_public INTEGER,createdAt TEXT,updatedAt TEXT)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS quiz_table (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "component_id INTEGER,app_id INTEGER,name TEXT,published INTEGER,sort INTEGER," +
                    "show_results INTEGER,lang TEXT,is_finished TEXT)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS questions_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER," +
                    "component_id INTEGER,question TEXT,input_type TEXT,sort INTEGER,is_awserd_correctly INTEGER,is_answerd INTEGER)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS answers_table (id INTEGER PRIMARY KEY AUTOINCREMENT,quiz_id INTEGER," +
                    "question_id INTEGER,correct_answer INTEGER,answer TEXT,sort INTEGER,is_checked INTEGER)");

            // challenge_table is never dropped, so on an existing file this is a no-op and its
            // rows and columns stay as they were. It comes into being here only when the file
            // lacked it.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS challenge_table (component_id INTEGER PRIMARY KEY AUTOINCREMENT,component_name TEXT,instructions TEXT,"+
                            "tutorial_logo_url TEXT,tutorial_title TEXT,tutorial_instruction TEXT,tutorial_challenges INTEGER,instruction_challenges INTEGER)"
            );
        }
    }
}
