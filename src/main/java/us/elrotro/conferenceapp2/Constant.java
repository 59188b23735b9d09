package us.elrotro.conferenceapp2;

import com.meetingapplication.play.R;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings: the conference (APP_ID) and language of the requests, the conference
 * server's addresses, the keys of outside services, and the images and texts of the onboarding,
 * the tutorials and the category badges.
 *
 * Every address is built from one base URL, the setting "conference.server.url" (a system
 * property, read when this class loads), which points at this machine by default.
 */
public class Constant {

    public static int APP_ID = 1;

    public static String APP_LANGUAGE = "en";

    public static int getAPP_ID() {
        return APP_ID;
    }

    public static void setAPP_ID(int appId) {
        APP_ID = appId;
    }

    public static void setAPP_LANGUAGE(String language) {
        APP_LANGUAGE = language;
    }

    private static String serverUrl() {
        String url = System.getProperty("conference.server.url", "http://localhost:8090/");
        return url.endsWith("/") ? url : url + "/";
    }

    // The live updates' Pusher server: the setting "pusher.server.url" (host and port; TLS unless
    // its scheme is ws).
    private static final URI PUSHER_URL = URI.create(System.getProperty("pusher.server.url", "ws://localhost:8093/"));
    public static final String PUSHER_HOST = PUSHER_URL.getHost();
    public static final int PUSHER_PORT = PUSHER_URL.getPort();
    public static final boolean PUSHER_ENCRYPTED = !"ws".equals(PUSHER_URL.getScheme());

    // Keys of outside services: placeholders, to be filled for a real deployment.
    public static final String BUGSENSE_KEY = "";
    public static final String TWITTER_CONSUMER_KEY = "";
    public static final String TWITTER_CONSUMER_SECRET = "";

    // The conference server.
    public static final String CONFIGURATION_DOMAIN = serverUrl();
    public static final String CONFIGURATION_MAIN = CONFIGURATION_DOMAIN + "configuration/";
    public static final String CONFIGURATION_AUTHORISATION = CONFIGURATION_DOMAIN + "auth";
    public static final String CONFIGURATION_ME = CONFIGURATION_DOMAIN + "me";
    public static final String CONFIGURATION_ACCESS_CODE = CONFIGURATION_DOMAIN + "access_code";
    public static final String CONFIGURATION_COUNTERS = CONFIGURATION_DOMAIN + "counters";
    public static final String CONFIGURATION_USERS = CONFIGURATION_DOMAIN + "users";
    public static final String CONFIGURATION_GLOBAL_USERS = CONFIGURATION_USERS + "/global";
    public static final String CONFIGURATION_USER_DETAILS_IN_EVENT = CONFIGURATION_USERS + "/details";
    public static final String MULTIEVENTS_GET = CONFIGURATION_DOMAIN + "multievents";
    public static final String CONFIGURATION_NETWORKING = CONFIGURATION_DOMAIN + "networking";
    public static final String CONFIGURATION_FAVOURITES = CONFIGURATION_DOMAIN + "favourites";
    public static final String CONFIGURATION_SURVEYS = CONFIGURATION_DOMAIN + "surveys";
    public static final String CONFIGURATION_MEDIA = CONFIGURATION_DOMAIN + "media";
    public static final String CONFIGURATION_CONSULTANTS = CONFIGURATION_DOMAIN + "consultants";
    public static final String CONFIGURATION_SCHEDULE = CONFIGURATION_DOMAIN + "timetables";
    public static final String CONFIGURATION_QUESTIONS = CONFIGURATION_DOMAIN + "questions";
    public static final String CONFIGURATION_UPLOAD = CONFIGURATION_DOMAIN + "upload";
    public static final String CONFIGURATION_PHOTO_BOOTH = CONFIGURATION_DOMAIN + "photo_booth";
    public static final String CONFIGURATION_NEWS = CONFIGURATION_DOMAIN + "news";
    public static final String CONFIGURATION_APPOINTMENTS_ROOMS = CONFIGURATION_DOMAIN + "appointments/rooms";
    public static final String CONFIGURATION_ABOUTS = CONFIGURATION_DOMAIN + "abouts";
    // The feedback service: the setting "feedback.server.url", by default the conference server.
    public static final String CONFIGURATION_FEEDBACK = System.getProperty("feedback.server.url", CONFIGURATION_DOMAIN);
    // The QR-code image service: the setting "qrcode.server.url", by default the conference server.
    public static final String QR_CODE_SERVER = System.getProperty("qrcode.server.url", CONFIGURATION_DOMAIN);

    // Onboarding pages: image, title and subtitle of each.
    public static final int[] ACCOUNT_IMAGES_RES_IDS = {
            R.drawable.account_image_1, R.drawable.account_image_2, R.drawable.account_image_3};
    public static final int[] ACCOUNT_TILE_RES_IDS = {
            R.string.account_title_1, R.string.account_title_2, R.string.account_title_3};
    public static final int[] ACCOUNT_SUBTILE_RES_IDS = {
            R.string.account_subtitle_1, R.string.account_subtitle_2, R.string.account_subtitle_3};

    // Tutorial pages.
    public static final Integer[] NETWORKING_TUTORIAL_IMAGES_RES = {
            R.drawable.tutorial_networking_1, R.drawable.tutorial_networking_2, R.drawable.tutorial_networking_3};
    public static final Integer[] PHOTO_BOOTH_TUTORIAL_IMAGES_RES = {R.drawable.tutorial_photo_booth_1};
    public static final Integer[] MAPS_TUTORIAL_IMAGES_RES = {
            R.drawable.tutorial_maps_1, R.drawable.tutorial_maps_2, R.drawable.tutorial_maps_3};

    // Badges by news source type.
    public static final Map<String, Integer> NEWS_CATEGORIES_COLORS = map(
            "news", R.color.news_category_news, "facebook", R.color.news_category_facebook,
            "twitter", R.color.news_category_twitter, "youtube", R.color.news_category_youtube,
            "rss", R.color.news_category_rss, "instagram", R.color.news_category_instagram);
    public static final Map<String, Integer> NEWS_CATEGORIES_ICONS = map(
            "news", R.drawable.news_category_news, "facebook", R.drawable.news_category_facebook,
            "twitter", R.drawable.news_category_twitter, "youtube", R.drawable.news_category_youtube,
            "rss", R.drawable.news_category_rss, "instagram", R.drawable.news_category_instagram);

    // Badges by media type and source.
    public static final Map<String, Integer> MEDIA_CATEGORIES_ICONS = map(
            "photos", R.drawable.media_category_photos, "videos", R.drawable.media_category_videos,
            "sounds", R.drawable.media_category_sounds);
    public static final Map<String, Integer> MEDIA_VIDEO_CATEGORIES_ICONS = map(
            "youtube", R.drawable.media_source_youtube, "vimeo", R.drawable.media_source_vimeo);
    public static final Map<String, Integer> MEDIA_SOUNDS_CATEGORIES_ICONS = map(
            "soundcloud", R.drawable.media_source_soundcloud, "mixcloud", R.drawable.media_source_mixcloud);
    public static final Map<String, Integer> MEDIA_SOUNDS_CATEGORIES_COLORS = map(
            "soundcloud", R.color.media_source_soundcloud, "mixcloud", R.color.media_source_mixcloud);

    // Map pins by venue category type.
    public static final Map<String, Integer> MAP_CATEGORIES_ICONS = map(
            "universal", R.drawable.map_category_universal, "hotel", R.drawable.map_category_hotel,
            "restaurant", R.drawable.map_category_restaurant, "parking", R.drawable.map_category_parking,
            "transport", R.drawable.map_category_transport);

    private static Map<String, Integer> map(Object... keysAndValues) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
