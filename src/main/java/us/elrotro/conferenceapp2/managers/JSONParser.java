/*
 * Applies server JSON to the app's local stores and turns smaller API responses into model
 * objects. parseConfiguration is the main entry point: it reads a gzip-compressed configuration
 * stream token by token inside one database transaction and hands each top-level "components_*"
 * section to a private parser. Most section parsers load the stored rows into a map keyed by id,
 * update or create each incoming item, remove matched ids from the map, and pass the leftover ids
 * to the model's clear method. The other public methods each parse one response string with
 * org.json and write or return the matching models. Progress is reported by posting sticky events
 * built from the two static counters, so the "counter" key must be read before any items.
 */
package us.elrotro.conferenceapp2.managers;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.DownloadConfigurationAsyncTask;
import us.elrotro.conferenceapp2.configuration.UpdateConfigurationProgressEvent;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.model.ServerErrorResponse;
import us.elrotro.conferenceapp2.module.CounterObject;
import us.elrotro.conferenceapp2.module.ModuleFactory;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.aboutus.AboutUsModel;
import us.elrotro.conferenceapp2.module.abstracts.ResponseAbstractsConfiguration;
import us.elrotro.conferenceapp2.module.abstracts.model.Abstract;
import us.elrotro.conferenceapp2.module.abstracts.model.Author;
import us.elrotro.conferenceapp2.module.abstracts.model.Category;
import us.elrotro.conferenceapp2.module.abstracts.model.Place;
import us.elrotro.conferenceapp2.module.appointments.AppointmentModel;
import us.elrotro.conferenceapp2.module.appointments.AppointmentVenueModel;
import us.elrotro.conferenceapp2.module.appointments.RoomModel;
import us.elrotro.conferenceapp2.module.banners.BannerModel;
import us.elrotro.conferenceapp2.module.banners.BannersComponentModel;
import us.elrotro.conferenceapp2.module.banners.BannersComponentWrapper;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.model.ComponentBeacons;
import us.elrotro.conferenceapp2.module.consultants.ConsultantMessageModel;
import us.elrotro.conferenceapp2.module.consultants.ConsultantModel;
import us.elrotro.conferenceapp2.module.events.DayModel;
import us.elrotro.conferenceapp2.module.events.EventComponentModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.PathModel;
import us.elrotro.conferenceapp2.module.events.PlaceModel;
import us.elrotro.conferenceapp2.module.events.SpeakerEventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.feedwall.FeedWallModel;
import us.elrotro.conferenceapp2.module.feedwall.model.FeedWallComponents;
import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModel;
import us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model.ChallengeDataBaseHelper;
import us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model.ComponentChallengesItem;
import us.elrotro.conferenceapp2.module.galrivo.db.GalriVoDbHelper;
import us.elrotro.conferenceapp2.module.galrivo.model.GalrivoComponents;
import us.elrotro.conferenceapp2.module.media.MediaCategoryModel;
import us.elrotro.conferenceapp2.module.media.PhotoModel;
import us.elrotro.conferenceapp2.module.media.SoundModel;
import us.elrotro.conferenceapp2.module.media.VideoModel;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxChannelModel;
import us.elrotro.conferenceapp2.module.news.NewsModel;
import us.elrotro.conferenceapp2.module.news.NewsSourcesModel;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.module.partners.PartnersCategoryModel;
import us.elrotro.conferenceapp2.module.partners.PartnersComponentModel;
import us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothObject;
import us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothPhotoModel;
import us.elrotro.conferenceapp2.module.photo_booth.PhotoOverlayModel;
import us.elrotro.conferenceapp2.module.quiz.helper.QuizDataBaseHelper;
import us.elrotro.conferenceapp2.module.quiz.model.ComponentsQuizesItem;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.module.survey.SurveyAnswerModel;
import us.elrotro.conferenceapp2.module.survey.SurveyModel;
import us.elrotro.conferenceapp2.module.survey.SurveyQuestionModel;
import us.elrotro.conferenceapp2.module.venues.VenueCategoryModel;
import us.elrotro.conferenceapp2.module.venues.VenueModel;
import us.elrotro.conferenceapp2.module.venues.VenuePlanModel;
import us.elrotro.conferenceapp2.module.webview.WebViewCategoryModel;
import us.elrotro.conferenceapp2.mother.ConferenceObject;
import us.elrotro.conferenceapp2.mother.DownloadConferencesEvent;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * All members are static, so the progress counters are shared by every caller in the process;
 * parsing two configurations at the same time would mix their counts.
 */
public class JSONParser {
    public static final String LOG_TAG = "JSONParser";
    /**
     * The total item count read from the payload's "counter" key, used only as the denominator of
     * progress events. It stays 0, or keeps the previous run's value, until that key has been
     * read.
     */
    private static int allItemsCount = 0;
    /**
     * The running count of processed items, increased once per item by updateProgress.
     * parseConfiguration never resets it, so a caller that wants each run to start at zero has to
     * call setItemCounter(0) first.
     */
    public static int itemCounter = 0;

    /**
     * Reads the whole stream into one String using the platform default charset. It returns ""
     * when the stream is empty instead of throwing.
     */
    private static String convertStreamToString(InputStream is) {
        try
        {
            // The delimiter "\\A" only matches at the very start of input, so the first token
            // covers the entire stream and a single next() call returns all of it.
            String result = new Scanner(is).useDelimiter("\\A").next();
            return result;
        }
        catch(NoSuchElementException e)
        {
            // Scanner.next throws NoSuchElementException when there is no token at all, which only
            // happens for an empty stream.
            return "";
        }
    }

    /**
     * Returns true only when the whole payload was parsed, the transaction was marked successful
     * and endTransaction did not throw. Any exception from decompression, JSON reading or a
     * section parser is printed and turns the result into false. The asyncTask argument is only
     * read in builds where BuildConfig.IS_MOTHER is true.
     */
    public static boolean parseConfiguration(InputStream inputStream, DownloadConfigurationAsyncTask asyncTask) {
        boolean isSuccess = true;
        try {
            // The transaction opens before prepareToUpdate and before any section is parsed, so
            // every database write made through this helper during the run belongs to one unit.
            // Sections that write through Realm (parseAbstract) or through other helpers are
            // outside this transaction.
            Database.getInstance().getDatabase().beginTransaction();
            Database.getInstance().prepareToUpdate();
            // The stream has to be gzip data. GZIPInputStream throws an IOException for anything
            // else, which the catch below turns into a false result. The bytes are decoded as
            // UTF-8 whatever the platform default is.
            JsonReader reader = new JsonReader(new InputStreamReader(new GZIPInputStream(inputStream), "UTF-8"));
            // Lenient mode lets the reader accept JSON that strict mode would reject, such as
            // unquoted names or single-quoted strings.
            reader.setLenient(true);
            reader.beginObject();
            while (reader.hasNext()) {
                // Cancellation is checked once per top-level entry, only in IS_MOTHER builds. A
                // long section such as speakers still runs to the end before the next check
                // happens.
                if (BuildConfig.IS_MOTHER)
                    if (asyncTask.isCancelled()) {
                        // Returning here skips setTransactionSuccessful, but the finally block
                        // still calls endTransaction. The transaction therefore ends without being
                        // marked successful and the method reports false.
                        return false;
                    }
                // Each loop pass either consumes a name and (for known keys) its value, or skips
                // one non-name token. A name that matches no branch leaves its value unread, so on
                // the next pass peek sees that value instead of a NAME and skipValue drops it.
                if (reader.peek() == JsonToken.NAME) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("counter")) {
                        // This sets the progress denominator. Items parsed before this key appears
                        // are reported against a total of 0 or against the previous run's total.
                        allItemsCount = reader.nextInt();
                    } else if (name.equalsIgnoreCase("components")) {
                        // The "components" array holds the menu and module entries, not a
                        // component section, so it goes to parseMenu.
                        parseMenu(reader);
                    } else if (name.equalsIgnoreCase("components_speakers")) {
                        parseSpeakers(reader);
                    } else if (name.equalsIgnoreCase("components_venues")) {
                        parseVenues(reader);
                    } else if (name.equalsIgnoreCase("components_timetables")) {
                        parseEvents(reader);
                    } else if (name.equalsIgnoreCase("app")) {
                        parseApp(reader);
                    } else if (name.equalsIgnoreCase("components_media")) {
                        parseMedia(reader);
                    } else if (name.equalsIgnoreCase("components_surveys")) {
                        parseSurveys(reader);
                    } else if (name.equalsIgnoreCase("components_webviews")) {
                        parseWebViews(reader);
                    } else if (name.equalsIgnoreCase("components_social_feed")) {
                        parseSocialFeed(reader);
                    } else if (name.equalsIgnoreCase("components_partners")) {
                        parsePartners(reader);
                    } else if (name.equalsIgnoreCase("components_consultants")) {
                        parseConsultants(reader);
                    } else if (name.equalsIgnoreCase("components_mcommerce")) {
                        // value is skipped on the next pass
                    } else if (name.equalsIgnoreCase("components_networking")) {
                        parseNetworking(reader);
                    } else if (name.equalsIgnoreCase("components_photo_booth")) {
                        parsePhotoBooth(reader);
                    } else if (name.equalsIgnoreCase("components_abstract")) {
                        parseAbstract(reader);
                    } else if (name.equalsIgnoreCase("components_beacons")) {
                        parseBeacons(reader);
                    } else if (name.equalsIgnoreCase("components_interactive_maps")) {
                        parseMaps(reader);
                    } else if (name.equalsIgnoreCase("components_banners")) {
                        parseBanners(reader);
                    } else if (name.equalsIgnoreCase("components_gamification")) {
                        parseGamification(reader);
                    } else if (name.equalsIgnoreCase("components_feedwall")) {
                        parseFeedWall(reader);
                    } else if (name.equalsIgnoreCase("components_quizes")) {
                        parseQuiz(reader);
                    } else if (name.equalsIgnoreCase("components_challenges")) {
                         parseChallenges(reader);
                    }

                } else {
                    // Reached for the value of an unknown or ignored key that the previous pass
                    // left unread.
                    reader.skipValue();
                }
            }
            // endObject checks that the top-level object closes properly. Trailing garbage or an
            // unbalanced stream throws here, before the transaction is marked successful.
            reader.endObject();
            reader.close();
            // The transaction is only marked successful once every section has been read without
            // an exception.
            Database.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            try {
                // endTransaction runs on success, cancellation and failure alike. If it throws,
                // the result is forced to false even after a successful parse.
                Database.getInstance().getDatabase().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Reconciles stored speakers with the "speakers" arrays of every component object. Stored
     * speakers are loaded into a map keyed by id. For each incoming speaker, a known id is updated
     * only if compare returns false, then removed from the map; an unknown id is created. The ids
     * still in the map afterwards are the ones the payload no longer lists, and they are passed to
     * clear. For example, stored ids 1, 2 and 3 with a payload of 2 and 4: 2 is checked and
     * updated, 4 is created, and clear receives "1,3" (in HashMap iteration order).
     */
    private static void parseSpeakers(JsonReader reader) throws IOException {
        HashMap<String, SpeakerModel> speakers = SpeakerModel.getAllAsMap();

        // The section value is an array of component objects. Each one may carry a "speakers"
        // array next to other keys, which are skipped.
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("speakers")) {
                    reader.beginArray();
                    // sort is reset for every "speakers" array, so positions count from 0 within
                    // each component, not across the whole section.
                    int sort = 0;
                    while(reader.hasNext()){
                        // Only fields annotated with @Expose are filled. Gson reads exactly one
                        // object from the shared reader and leaves it on the next array element.
                        SpeakerModel speaker = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, SpeakerModel.class);
                        // Attributes are saved with this speaker as their owner before the speaker
                        // is written. Only attribute ids not yet stored are created.
                        parseAttributes(speaker.getAttributes(), speaker.getId(), "speaker");
                        // The position is taken from the array order, after deserialization, so
                        // any sort value sent in the JSON is overwritten.
                        speaker.setSort(sort);
                        if (speakers.containsKey(speaker.getId())) {
                            SpeakerModel existingSpeaker = speakers.get(speaker.getId());
                            // compare returning true means the stored row already matches, so the
                            // write is skipped.
                            if (!existingSpeaker.compare(speaker)) {
                                existingSpeaker.update(speaker);
                            }
                            // Removing the id marks it as still present in the payload. If the id
                            // appears twice, the second occurrence is no longer in the map and is
                            // passed to create.
                            speakers.remove(speaker.getId());
                        } else {
                            SpeakerModel.create(speaker);
                        }
                        sort++;
                        // Progress is reported once per speaker, whether it was created, updated
                        // or unchanged.
                        updateProgress();
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        // The leftover ids are joined with commas and no separator at the start. For keys "3" and
        // "7" this builds "3,7". If every stored speaker was matched, the builder stays empty and
        // clear receives "".
        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : speakers.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        SpeakerModel.clear(idsToDelete.toString());
    }

    /**
     * Same reconcile as parseSpeakers for the "consultants" arrays, but with no attributes and no
     * sort position. Consultants that the payload no longer lists end up in the id list passed to
     * ConsultantModel.clear.
     */
    private static void parseConsultants(JsonReader reader) throws IOException {
        HashMap<String, ConsultantModel> consultants = ConsultantModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("consultants")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        ConsultantModel consultant = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, ConsultantModel.class);
                        // Matching is by id alone. compare then decides whether the stored row
                        // needs update.
                        if (consultants.containsKey(consultant.getId())) {
                            ConsultantModel existingConsultant = consultants.get(consultant.getId());
                            if (!existingConsultant.compare(consultant)) {
                                existingConsultant.update(consultant);
                            }
                            consultants.remove(consultant.getId());
                        } else {
                            ConsultantModel.create(consultant);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : consultants.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        ConsultantModel.clear(idsToDelete.toString());
    }

    /**
     * Each array element carries one "component" object that is deserialized as a single
     * GamificationModel, not a list. The usual map-based reconcile then applies, and ids not seen
     * are passed to clear.
     */
    private static void parseGamification(JsonReader reader) throws IOException {
        HashMap<String, GamificationModel> gamificationData = GamificationModel.Companion.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("component")) {
                    // Gson reads the value of "component" directly, so the reader lands on the
                    // next key of the enclosing object.
                    GamificationModel gamificationComponent = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create()
                            .fromJson(reader, GamificationModel.class);
                    if (gamificationData.containsKey(gamificationComponent.getId())) {
                        GamificationModel existingGamification = gamificationData.get(gamificationComponent.getId());
                        if (!existingGamification.compare(gamificationComponent)) {
                            existingGamification.update(gamificationComponent);
                        }
                        gamificationData.remove(gamificationComponent.getId());
                    } else {
                        GamificationModel.Companion.create(gamificationComponent);
                    }
                    // Progress counts one item per gamification component.
                    updateProgress();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : gamificationData.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        GamificationModel.Companion.clear(idsToDelete.toString());
    }

    /**
     * Reconciles three related stores (venues, venue categories and venue plans) from the same
     * component objects. Each one has its own map of stored rows and its own clear call. A
     * component object may contain any of the "venues", "categories" and "plans" arrays, in any
     * order.
     */
    private static void parseVenues(JsonReader reader) throws IOException {
        // All three maps are loaded before any parsing, so ids created during this call are never
        // passed to clear.
        HashMap<String, VenueModel> venues = VenueModel.getAllAsMap();
        HashMap<String, VenueCategoryModel> venueCategories = VenueCategoryModel.getAllAsMap();
        HashMap<String, VenuePlanModel> venuePlans = VenuePlanModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("venues")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        VenueModel venue = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, VenueModel.class);
                        if (venues.containsKey(venue.getId())) {
                            VenueModel existingVenue = venues.get(venue.getId());
                            if (!existingVenue.compare(venue)) {
                                existingVenue.update(venue);
                            }
                            venues.remove(venue.getId());
                        } else {
                            VenueModel.create(venue);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else if (name.equals("categories")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        VenueCategoryModel venueCategory = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, VenueCategoryModel.class);
                        if (venueCategories.containsKey(venueCategory.getId())) {
                            VenueCategoryModel existingVenueCategory = venueCategories.get(venueCategory.getId());
                            if (!existingVenueCategory.compare(venueCategory)) {
                                existingVenueCategory.update(venueCategory);
                            }
                            venueCategories.remove(venueCategory.getId());
                        } else {
                            VenueCategoryModel.create(venueCategory);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else if (name.equals("plans")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        VenuePlanModel venuePlan = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, VenuePlanModel.class);
                        // A plan that is already stored is updated and kept even when its new
                        // planUrl is empty.
                        if (venuePlans.containsKey(venuePlan.getId())) {
                            VenuePlanModel existingVenuePlan = venuePlans.get(venuePlan.getId());
                            if (!existingVenuePlan.compare(venuePlan)) {
                                existingVenuePlan.update(venuePlan);
                            }
                            venuePlans.remove(venuePlan.getId());
                        } else if (venuePlan.getPlanUrl() != null && !venuePlan.getPlanUrl().equals("")) {
                            VenuePlanModel.create(venuePlan);
                            // The plan file is requested in the background under a name made from
                            // the decimal hashCode of the URL after parseItem. For example, a URL
                            // whose hashCode is -12345 gets the name "-12345". The same URL always
                            // maps to the same file name.
                            FileUtils.downloadFileAsync(venuePlan.getPlanUrl(),
                                    String.valueOf(parseItem(venuePlan.getPlanUrl()).hashCode()));
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : venues.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        // Venues, categories and plans are cleared in separate calls, each with its own
        // comma-joined list of unmatched ids.
        VenueModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : venueCategories.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        VenueCategoryModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : venuePlans.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        VenuePlanModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles partners and partner categories and also records the partners component's id and
     * layout. componentId and componentLayout are declared outside the loops, so values from an
     * earlier component object carry over into the next one until they are overwritten.
     */
    private static void parsePartners(JsonReader reader) throws IOException {
        HashMap<String, PartnerModel> partners = PartnerModel.getAllAsMap();
        HashMap<String, PartnersCategoryModel> partnersCategories = PartnersCategoryModel.getAllAsMap();
        String componentId = "";
        String componentLayout = "";

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("component")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Non-name tokens here are values of properties that were not read, such
                        // as unknown keys or keys whose value is JSON null.
                        if (reader.peek() == JsonToken.NAME) {
                            String propertyName = reader.nextName();
                            // A JSON null value is left unread, which keeps the previous
                            // componentId; the next pass then skips the null.
                            if (propertyName.equals("component_id") && reader.peek() != JsonToken.NULL) {
                                componentId = reader.nextString();
                            } else if (propertyName.equals("component_layout") && reader.peek() != JsonToken.NULL) {
                                componentLayout = reader.nextString();
                            }
                        } else {
                            reader.skipValue();
                        }
                        // The component model is built and written after every property pass, not
                        // once after the object closes. With two properties, the first write can
                        // use a layout or id left over from before, and the second write uses both
                        // new values.
                        PartnersComponentModel currentComponent = new PartnersComponentModel(0,componentId,componentLayout);
                        PartnersComponentModel existingComponent = PartnersComponentModel.getByModuleId(componentId);
                        if(existingComponent!=null && !existingComponent.compare(currentComponent)){
                            existingComponent.update(currentComponent);
                        } else{
                            PartnersComponentModel.create(componentId, componentLayout);
                        }
                    }
                    reader.endObject();
                }
                else if (name.equals("partners")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PartnerModel partner = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, PartnerModel.class);
                        // Partner attributes are stored with object type "partner" before the
                        // partner itself is reconciled.
                        parseAttributes(partner.getAttributes(), partner.getId(), "partner");
                        if (partners.containsKey(partner.getId())) {
                            PartnerModel existingPartner = partners.get(partner.getId());
                            if (!existingPartner.compare(partner)) {
                                existingPartner.update(partner);
                            }
                            partners.remove(partner.getId());
                        } else {
                            PartnerModel.create(partner);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else if (name.equals("categories")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        PartnersCategoryModel partnerCategory = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, PartnersCategoryModel.class);
                        if (partnersCategories.containsKey(partnerCategory.getId())) {
                            PartnersCategoryModel existingPartnerCategory = partnersCategories.get(partnerCategory.getId());
                            if (!existingPartnerCategory.compare(partnerCategory)) {
                                existingPartnerCategory.update(partnerCategory);
                            }
                            partnersCategories.remove(partnerCategory.getId());
                        } else {
                            PartnersCategoryModel.create(partnerCategory);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : partners.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        // Partners and categories are cleared separately. The component model has no clear step
        // here.
        PartnerModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : partnersCategories.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PartnersCategoryModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles surveys, questions and answers from component objects, using a switch on the key
     * name. Each kind keeps its own map of stored rows, and the rows left in each map go to that
     * kind's clear.
     */
    private static void parseSurveys(JsonReader reader) throws IOException {
        HashMap<String, SurveyModel> surveys = SurveyModel.getAllAsMap();
        HashMap<String, SurveyQuestionModel> questions = SurveyQuestionModel.getAllAsMap();
        HashMap<String, SurveyAnswerModel> answers = SurveyAnswerModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // switch on a String compares with equals, so keys are case-sensitive. "Surveys"
                // falls into default and is skipped.
                switch (name) {
                    case "surveys":
                        reader.beginArray();
                        while(reader.hasNext()) {
                            SurveyModel survey = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, SurveyModel.class);
                            if (surveys.containsKey(survey.getId())) {
                                SurveyModel existingSurvey = surveys.get(survey.getId());
                                if (!existingSurvey.compare(survey)) {
                                    existingSurvey.update(survey);
                                }
                                surveys.remove(survey.getId());
                            } else {
                                SurveyModel.create(survey);
                            }
                            updateProgress();
                        }
                        reader.endArray();
                        break;
                    case "questions":
                        reader.beginArray();
                        while(reader.hasNext()){
                            SurveyQuestionModel question = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, SurveyQuestionModel.class);
                            if (questions.containsKey(question.getId())) {
                                SurveyQuestionModel existingQuestion = questions.get(question.getId());
                                if (!existingQuestion.compare(question)) {
                                    existingQuestion.update(question);
                                }
                                questions.remove(question.getId());
                            } else {
                                SurveyQuestionModel.create(question);
                            }
                            updateProgress();
                        }
                        reader.endArray();
                        break;
                    case "answers":
                        reader.beginArray();
                        while(reader.hasNext()){
                            SurveyAnswerModel answer = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, SurveyAnswerModel.class);
                            if (answers.containsKey(answer.getId())) {
                                SurveyAnswerModel existingAnswer = answers.get(answer.getId());
                                if (!existingAnswer.compare(answer)) {
                                    existingAnswer.update(answer);
                                }
                                answers.remove(answer.getId());
                            } else {
                                SurveyAnswerModel.create(answer);
                            }
                            updateProgress();
                        }
                        reader.endArray();
                        break;
                    default:
                        // skipValue drops the whole value of any other key, including nested
                        // arrays and objects.
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : surveys.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        SurveyModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : questions.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        SurveyQuestionModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : answers.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        SurveyAnswerModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles news sources from the "sources" arrays. The news posts themselves are not part of
     * this payload; parseNews handles them separately.
     */
    private static void parseSocialFeed(JsonReader reader) throws IOException {
        HashMap<String, NewsSourcesModel> sources = NewsSourcesModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("sources")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        NewsSourcesModel source = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, NewsSourcesModel.class);
                        if (sources.containsKey(source.getId())) {
                            NewsSourcesModel existingSource = sources.get(source.getId());
                            if (!existingSource.compare(source)) {
                                existingSource.update(source);
                            }
                            sources.remove(source.getId());
                        } else {
                            NewsSourcesModel.create(source);
                        }
                        updateProgress();
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : sources.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        NewsSourcesModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles the timetable stores (events, days, rooms as PlaceModel and paths) from component
     * objects, rebuilds speaker-to-event links per event, and updates or creates the event
     * component entry. Each store is loaded into a map first and gets its own clear call at the
     * end.
     */
    private static void parseEvents(JsonReader reader) throws IOException {
        HashMap<String, EventModel> events = EventModel.getAllAsMap();
        HashMap<String, SpeakerEventModel> speakerEvents = SpeakerEventModel.getAllAsMap();
        HashMap<String, DayModel> days = DayModel.getAllAsMap();
        HashMap<String, PlaceModel> places = PlaceModel.getAllAsMap();
        HashMap<String, PathModel> paths = PathModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                // The extra NAME check lets stray value tokens be skipped. In practice a value
                // left unread after a name is consumed on the next pass.
                if (reader.peek() == JsonToken.NAME) {
                    String name = reader.nextName();
                    if (name.equals("events")) {
                        reader.beginArray();
                        while(reader.hasNext()){
                            EventModel event = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, EventModel.class);
                            // Event attributes are saved with object type "event" before the event
                            // row is written.
                            parseAttributes(event.getAttributes(), event.getId(), "event");
                            if (events.containsKey(event.getId())) {
                                EventModel existingEvent = events.get(event.getId());
                                if (!existingEvent.compare(event)) {
                                    existingEvent.update(event);
                                }
                                events.remove(event.getId());
                            } else {
                                EventModel.create(event);
                            }
                            // Progress is reported before the speaker links are written, so the
                            // count covers events only, not links.
                            updateProgress();

                            // Links for this event are deleted and recreated from the payload's
                            // eventSpeakers list. An event with no speakers ends up with no links.
                            // The sort value of each link comes from the payload entry.
                            SpeakerEventModel.deleteForEvent(event.getId());
                            if(event.getEventSpeakers() != null && event.getEventSpeakers().size() > 0) {
                                for (SpeakerEventModel speakerEventItem : event.getEventSpeakers()) {
                                    SpeakerEventModel.create(speakerEventItem.getSpeakerId(), event.getId(), speakerEventItem.getSort());
                                }
                            }
                        }
                        reader.endArray();

                    } else if (name.equals("days")) {
                        reader.beginArray();
                        while(reader.hasNext()){
                            DayModel day = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, DayModel.class);
                            if (days.containsKey(day.getId())) {
                                DayModel existingDay = days.get(day.getId());
                                if (!existingDay.compare(day)) {
                                    existingDay.update(day);
                                }
                                days.remove(day.getId());
                            } else {
                                DayModel.create(day);
                            }
                            updateProgress();
                        }
                        reader.endArray();

                    } else if (name.equals("rooms")) {
                        reader.beginArray();
                        while(reader.hasNext()){
                            PlaceModel place = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, PlaceModel.class);
                            if (places.containsKey(place.getId())) {
                                PlaceModel existingPlace = places.get(place.getId());
                                if (!existingPlace.compare(place)) {
                                    existingPlace.update(place);
                                }
                                places.remove(place.getId());
                            } else {
                                PlaceModel.create(place);
                            }
                            updateProgress();
                        }
                        reader.endArray();

                    } else if (name.equals("paths")) {
                        reader.beginArray();
                        while(reader.hasNext()){
                            PathModel path = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, PathModel.class);
                            if (paths.containsKey(path.getId())) {
                                PathModel existingPath = paths.get(path.getId());
                                if (!existingPath.compare(path)) {
                                    existingPath.update(path);
                                }
                                paths.remove(path.getId());
                            } else {
                                PathModel.create(path);
                            }
                            updateProgress();
                        }
                        reader.endArray();
                    }
                    else if(name.equals("component")){
                        // The component is read as one object and looked up by its module id, not
                        // by a row id.
                        EventComponentModel componentModel = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, EventComponentModel.class);
                        EventComponentModel existingComponent = EventComponentModel.getByModuleId(componentModel.getModuleId());
                        // A stored component that differs from the incoming one is updated. In
                        // every other case create is called with the parsed model.
                        if(existingComponent!=null && !existingComponent.compare(componentModel)) {
                            existingComponent.update(componentModel);
                        } else{
                            EventComponentModel.create(componentModel);
                        }
                    }
                    else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();


        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : events.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        EventModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        // Nothing is ever removed from speakerEvents while parsing, so every link id loaded at the
        // start reaches clear, including ids that deleteForEvent has already handled.
        for (String itemKey : speakerEvents.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        SpeakerEventModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : days.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        DayModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : places.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PlaceModel.clear(idsToDelete.toString());

        idsToDelete = new StringBuilder();
        for (String itemKey : paths.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PathModel.clear(idsToDelete.toString());

    }

    /**
     * Reconciles stored days against a bare array of day objects, with no component wrapper.
     * Unmatched stored days go to DayModel.clear.
     */
    private static void parseDays(JsonReader reader) throws IOException {
        HashMap<String, DayModel> days = DayModel.getAllAsMap();

        reader.beginArray();
        while(reader.hasNext()) {

            DayModel day = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(reader, DayModel.class);

            if (days.containsKey(day.getId())) {
                DayModel existingDay = days.get(day.getId());
                if (!existingDay.compare(day)) {
                    existingDay.update(day);
                }
                days.remove(day.getId());
            } else {
                DayModel.create(day);
            }
            updateProgress();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : days.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        DayModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles stored places against a bare array of place objects. Ids not present in the array
     * go to PlaceModel.clear.
     */
    private static void parsePlaces(JsonReader reader) throws IOException {
        HashMap<String, PlaceModel> places = PlaceModel.getAllAsMap();

        reader.beginArray();
        while(reader.hasNext()) {

            PlaceModel place = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(reader, PlaceModel.class);

            if (places.containsKey(place.getId())) {
                PlaceModel existingPlace = places.get(place.getId());
                if (!existingPlace.compare(place)) {
                    existingPlace.update(place);
                }
                places.remove(place.getId());
            } else {
                PlaceModel.create(place);
            }
            updateProgress();
        }
        reader.endArray();


        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : places.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PlaceModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles stored paths against a bare array of path objects, using the same map, update,
     * create and clear steps as the other section parsers.
     */
    private static void parsePaths(JsonReader reader) throws IOException {
        HashMap<String, PathModel> paths = PathModel.getAllAsMap();

        reader.beginArray();
        while(reader.hasNext()) {
            PathModel path = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(reader, PathModel.class);

            if (paths.containsKey(path.getId())) {
                PathModel existingPath = paths.get(path.getId());
                if (!existingPath.compare(path)) {
                    existingPath.update(path);
                }
                paths.remove(path.getId());
            } else {
                PathModel.create(path);
            }
            updateProgress();
        }
        reader.endArray();


        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : paths.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PathModel.clear(idsToDelete.toString());
    }

    /**
     * Builds the module list and menu from the top-level "components" array. Nothing is cleared
     * here, so removing stale entries is left to other code, such as prepareToUpdate.
     */
    private static void parseMenu(JsonReader reader) throws IOException {
        reader.beginArray();
        while(reader.hasNext()) {
            MenuModel item = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(reader, MenuModel.class);

            // A module is registered only when its type is in ModuleFactory.SUPPORTED_MODULES,
            // whether or not it also gets a menu entry.
            if (ModuleFactory.SUPPORTED_MODULES.contains(item.getType()))
                ModuleModel.create(item.getModuleId(), item.getLabel(), item.getType());

            // A menu entry is stored only when its action is a known route and hidden equals 0. A
            // supported module with hidden set to 1 is registered but gets no menu entry.
            if(Router.sharedRouter().isInRoutes(item.getAction()) && item.getHidden() == 0) {
                MenuModel.create(item);
            }
            updateProgress();
        }
        // In IS_MOTHER builds one extra entry is added after the server items, with its label
        // taken from the mother_logout_menu_label string resource. This runs on every
        // configuration parse.
        if(BuildConfig.IS_MOTHER)
            MenuModel.create(MainFragmentActivity.getContext().getString(R.string.mother_logout_menu_label), "logout",
                "-1", 0, "exit", 999, "logout", false, false);
        reader.endArray();
    }

    /**
     * Reconciles shoutbox channels and stamps each one with the id of its networking component.
     * componentId is shared across all array elements, so channels are tagged with the latest
     * component_id read before them.
     */
    private static void parseNetworking(JsonReader reader) throws IOException {
        HashMap<String, ShoutboxChannelModel> channels = ShoutboxChannelModel.getAllAsMap();
        String componentId = "";

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("component")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.NAME) {
                            String propertyName = reader.nextName();
                            if (propertyName.equals("component_id") && reader.peek() != JsonToken.NULL) {
                                // A null component_id is left unread and skipped on the next pass,
                                // keeping the previous value.
                                componentId = reader.nextString();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                } else if (name.equals("channels")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        ShoutboxChannelModel channel = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, ShoutboxChannelModel.class);

                        // The module id is set before compare, so a channel that moved to another
                        // component counts as changed and is updated.
                        channel.setModuleId(componentId);

                        if (channels.containsKey(channel.getId())) {
                            ShoutboxChannelModel existingChannel = channels.get(channel.getId());
                            if (!existingChannel.compare(channel)) {
                                existingChannel.update(channel);
                            }
                            channels.remove(channel.getId());
                        } else {
                            ShoutboxChannelModel.create(channel);
                        }
                        updateProgress();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : channels.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        ShoutboxChannelModel.clear(idsToDelete.toString());
    }

    /**
     * Reconciles web view categories from each component's "categories" array. Categories the
     * payload no longer lists go to clear.
     */
    private static void parseWebViews(JsonReader reader) throws IOException {
        HashMap<String, WebViewCategoryModel> categories = WebViewCategoryModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();
                if (name.equals("categories")) {
                    reader.beginArray();
                    while(reader.hasNext()){
                        WebViewCategoryModel category = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, WebViewCategoryModel.class);
                        if (categories.containsKey(category.getId())) {
                            WebViewCategoryModel existingCategory = categories.get(category.getId());
                            if (!existingCategory.compare(category)) {
                                existingCategory.update(category);
                            }
                            categories.remove(category.getId());
                        } else {
                            WebViewCategoryModel.create(category);
                        }
                        updateProgress();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : categories.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        WebViewCategoryModel.clear(idsToDelete.toString());
    }

    /**
     * Reads the "app" object field by field and writes one ConfigModel and one AboutUsModel row.
     * Every field has a default ("" for strings, 0 for flags, "open" for login_type), so a key
     * that is missing or null leaves its default. Boolean JSON flags are stored as 1 or 0.
     */
    private static void parseApp(JsonReader reader) throws IOException {
        String id = "";
        String name = "";
        String logo_url = "";
        String website_url = "";
        String icon_url = "";
        String login_type = "open";
        String timezone = "";
        String paper_layout_background = "";
        String paper_layout_text = "";
        String layout_select_text_color = "";
        String app_login = "";
        String hashtag = "";
        int code_authorization_required = 0;
        int social_login = 0;
        int booking_feature = 0;
        String etoken = "";
        String eappid = "";
        //conference info
        String about = "";
        String phone = "";
        String email = "";
        String facebook = "";
        String google_plus = "";
        String linkedIn = "";
        String twitter = "";
        String youtube = "";
        String instagram = "";
        String layout_select_color = "";
        String layout_secondary_color = "";
        String layout_master_color = "";

        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                String propertyName = reader.nextName();
                if (propertyName.equals("id") && reader.peek() != JsonToken.NULL) {
                    // The app id is read as a JSON number and stored as its decimal string. A
                    // string id here makes nextInt try to parse it, and a non-numeric one throws.
                    id = String.valueOf(reader.nextInt());
                } else if (propertyName.equals("name") && reader.peek() != JsonToken.NULL) {
                    name = reader.nextString();
                } else if (propertyName.equals("logo_url") && reader.peek() != JsonToken.NULL) {
                    logo_url = reader.nextString();
                } else if (propertyName.equals("app_login") && reader.peek() != JsonToken.NULL) {
                    app_login = reader.nextString();
                } else if (propertyName.equals("icon_url") && reader.peek() != JsonToken.NULL) {
                    icon_url = reader.nextString();
                } else if (propertyName.equals("website_url") && reader.peek() != JsonToken.NULL) {
                    website_url = reader.nextString();
                } else if (propertyName.equals("timezone") && reader.peek() != JsonToken.NULL) {
                    timezone = reader.nextString();
                } else if (propertyName.equals("about") && reader.peek() != JsonToken.NULL) {
                    about = reader.nextString();
                } else if (propertyName.equals("facebook") && reader.peek() != JsonToken.NULL) {
                    facebook = reader.nextString();
                } else if (propertyName.equals("twitter") && reader.peek() != JsonToken.NULL) {
                    twitter = reader.nextString();
                } else if (propertyName.equals("google_plus") && reader.peek() != JsonToken.NULL) {
                    google_plus = reader.nextString();
                } else if (propertyName.equals("linkedin") && reader.peek() != JsonToken.NULL) {
                    linkedIn = reader.nextString();
                } else if (propertyName.equals("booking_feature") && reader.peek() != JsonToken.NULL) {
                    // For example, true becomes 1 and false becomes 0. A non-boolean value throws
                    // and fails the whole configuration.
                    booking_feature = reader.nextBoolean() ? 1 : 0;
                } else if (propertyName.equals("youtube") && reader.peek() != JsonToken.NULL) {
                    youtube = reader.nextString();
                } else if (propertyName.equals("instagram") && reader.peek() != JsonToken.NULL) {
                    instagram = reader.nextString();
                } else if (propertyName.equals("phone") && reader.peek() != JsonToken.NULL) {
                    phone = reader.nextString();
                } else if (propertyName.equals("email") && reader.peek() != JsonToken.NULL) {
                    email = reader.nextString();
                } else if (propertyName.equals("hashtag") && reader.peek() != JsonToken.NULL) {
                    hashtag = reader.nextString();
                } else if (propertyName.equals("code_authorization_required") && reader.peek() != JsonToken.NULL) {
                    code_authorization_required = reader.nextBoolean() ? 1 : 0;
                } else if (propertyName.equals("social_login") && reader.peek() != JsonToken.NULL) {
                    social_login = reader.nextBoolean() ? 1 : 0;
                } else if (propertyName.equals("login") && reader.peek() != JsonToken.NULL) {
                    // Only login_type is read from the nested login object. Every other key inside
                    // it is skipped.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.NAME) {
                            String subName = reader.nextName();
                            if (subName.equals("login_type") && reader.peek() != JsonToken.NULL) {
                                login_type = reader.nextString();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (propertyName.equals("etoken") && reader.peek() != JsonToken.NULL) {
                    etoken  = reader.nextString();
                } else if (propertyName.equals("eappid") && reader.peek() != JsonToken.NULL) {
                    eappid  = reader.nextString();
                } else if (propertyName.equals("layout") && reader.peek() != JsonToken.NULL) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.NAME) {
                            String subName = reader.nextName();
                            if (subName.equals("master_color") && reader.peek() != JsonToken.NULL) {
                                layout_master_color = reader.nextString();
                            } else if(subName.equals("secondary_color") && reader.peek() != JsonToken.NULL) {
                                // The sent secondary color is consumed and discarded. The stored
                                // secondary color is the fixed value "#119dda" whenever the key is
                                // present and not null.
                                reader.nextString();
                                layout_secondary_color = "#119dda";
                            }else if(subName.equals("text_color") && reader.peek() != JsonToken.NULL) {
                                // The layout's text_color is stored in the paper layout background
                                // slot of the config.
                                paper_layout_background = reader.nextString();
                            } else if(subName.equals("select_color") && reader.peek() != JsonToken.NULL) {
                                layout_select_color = reader.nextString();
                            } else if(subName.equals("select_text_color") && reader.peek() != JsonToken.NULL) {
                                layout_select_text_color = reader.nextString();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
            } else {
                reader.skipValue();
            }
        }

        // In IS_MOTHER builds the logo is downloaded synchronously, blocking this parse, under a
        // name made from the decimal hashCode of its URL. A download IOException is printed and
        // does not fail the configuration.
        if (BuildConfig.IS_MOTHER) {
            int logoHash = logo_url.hashCode();
            if (!logo_url.equals(""))
                try {
                    FileUtils.downloadFileSync(logo_url, String.valueOf(logoHash));
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // The comparison model applies defaults to empty colors: text "#000000", master "#FFFFFF",
        // secondary and select "#119dda", select text "#FFFFFF". For example, an empty
        // master_color compares as "#FFFFFF".
        ConfigModel config = new ConfigModel(0, name, id, logo_url, website_url, icon_url, login_type, timezone,
                paper_layout_background.equals("") ? "#000000" : paper_layout_background,
                layout_master_color.equals("") ? "#FFFFFF" : layout_master_color,
                layout_secondary_color.equals("") ? "#119dda" : layout_secondary_color,
                layout_select_color.equals("") ? "#119dda" : layout_select_color,
                layout_select_text_color.equals("") ? "#FFFFFF" : layout_select_text_color,
                app_login,hashtag, code_authorization_required, social_login, booking_feature, etoken, eappid);
        // The stored config is found by the build constant Constant.APP_ID, not by the id parsed
        // from the payload.
        ConfigModel existingConfig = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (existingConfig != null && !existingConfig.compare(config)) {
            existingConfig.update(config);
        } else {
            // create gets the raw color strings, not the defaulted values used in the comparison
            // model above.
            ConfigModel.create(name, id, logo_url, website_url, icon_url, login_type, timezone, paper_layout_background,layout_master_color,layout_secondary_color,layout_select_color,layout_select_text_color,app_login,hashtag,code_authorization_required,social_login, booking_feature, etoken, eappid);
        }
        // About-us data is keyed by Constant.APP_ID and reuses website_url, phone and logo_url
        // from the same object.
        AboutUsModel about_us = new AboutUsModel(String.valueOf(Constant.APP_ID), about, website_url, phone, logo_url, facebook, google_plus, linkedIn, twitter, youtube, instagram, email);
        AboutUsModel existingAU = AboutUsModel.get(String.valueOf(Constant.APP_ID));
        if (existingAU != null && !existingAU.compare(about_us)) {
            existingAU.update(about_us);
        } else {
            AboutUsModel.create(String.valueOf(Constant.APP_ID), about, website_url, phone, logo_url, facebook, google_plus, linkedIn, twitter, youtube, instagram, email);
        }
        reader.endObject();
    }

    /**
     * Reconciles photo overlays from the "overlays" arrays. Only id, url and ratio of a new
     * overlay are passed to create.
     */
    private static void parsePhotoBooth(JsonReader reader) throws IOException {
        HashMap<String, PhotoOverlayModel> overlays = PhotoOverlayModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "overlays":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            PhotoOverlayModel overlayModel = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(reader, PhotoOverlayModel.class);
                            if (overlays.containsKey(overlayModel.getId())) {
                                PhotoOverlayModel existingOverlay = overlays.get(overlayModel.getId());
                                if (!existingOverlay.compare(overlayModel)) {
                                    existingOverlay.update(overlayModel);
                                }
                                overlays.remove(overlayModel.getId());
                            } else {
                                // New overlays are built from three fields rather than from the
                                // parsed model.
                                PhotoOverlayModel.create(overlayModel.getId(), overlayModel.getUrl(), overlayModel.getRatio());
                            }
                            updateProgress();
                        }
                        reader.endArray();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : overlays.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        PhotoOverlayModel.clear(idsToDelete.toString());
    }

    /**
     * Replaces all abstracts data in Realm: abstracts, categories, authors and places are deleted
     * first, then the whole section is deserialized and saved. A parse failure after the delete
     * leaves the four tables empty and the exception propagates to parseConfiguration.
     */
    private static void parseAbstract(JsonReader reader) {
        // The Realm instance is opened per call and closed in finally, so it is released on both
        // success and failure.
        final Realm realm = Realm.getDefaultInstance();
        try {
        final RealmResults<Abstract> abstracts = realm.where(Abstract.class).findAll();
        final RealmResults<Category> categories = realm.where(Category.class).findAll();
        final RealmResults<Author> authors = realm.where(Author.class).findAll();
        final RealmResults<Place> places = realm.where(Place.class).findAll();

        // The four deletions run in a single Realm transaction, separate from the SQL transaction
        // opened in parseConfiguration.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                abstracts.deleteAllFromRealm();
                categories.deleteAllFromRealm();
                authors.deleteAllFromRealm();
                places.deleteAllFromRealm();
            }
        });

        // This Gson instance does not require @Expose, so every field of
        // ResponseAbstractsConfiguration that matches a key is filled.
        Gson gson = new GsonBuilder().create();
        ArrayList<ResponseAbstractsConfiguration> configs = gson.fromJson(reader, new TypeToken<ArrayList<ResponseAbstractsConfiguration>>() {
        }.getType());
        if(configs != null) {
            for (ResponseAbstractsConfiguration config : configs) {
                // The boolean passed to saveConfigToRealm is always true in this call.
                config.saveConfigToRealm(true);
            }
        }
        } finally {
            realm.close();
        }
    }

    /**
     * Reads beacon components as a list and passes each component, its events and its beacons to
     * BeaconDbHelper. Any exception is logged with Timber and swallowed, so a beacon failure does
     * not set parseConfiguration's result to false.
     */
    private static void parseBeacons(JsonReader reader) {
        try {
            Gson gson = new GsonBuilder().create();
            ArrayList<ComponentBeacons> configs = gson.fromJson(reader, new TypeToken<ArrayList<ComponentBeacons>>() {
            }.getType());
            // An empty or null list makes no calls to BeaconDbHelper.
            if (configs != null && configs.size() > 0) {
                for (ComponentBeacons config : configs) {
                    BeaconDbHelper.updateComponent(config.getComponentBeacon());
                    BeaconDbHelper.updateEvents(config.getBeaconEvents());
                    BeaconDbHelper.updateModels(config.getBeaconList());
                }
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Reconciles media categories from each component's "categories" array. Photos, sounds and
     * videos come from separate responses through parseMediaPhotos, parseMediaSounds and
     * parseMediaVideos.
     */
    private static void parseMedia(JsonReader reader) throws IOException {
        HashMap<String, MediaCategoryModel> categories = MediaCategoryModel.getAllAsMap();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();
                if (name.equals("categories")) {
                    reader.beginArray();
                    while(reader.hasNext()){

                        MediaCategoryModel category = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, MediaCategoryModel.class);

                        if (categories.containsKey(category.getId())) {
                            MediaCategoryModel existingCategory = categories.get(category.getId());
                            if (!existingCategory.compare(category)) {
                                existingCategory.update(category);
                            }
                            categories.remove(category.getId());
                        } else {
                            MediaCategoryModel.create(category);
                        }
                        updateProgress();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        StringBuilder idsToDelete = new StringBuilder();
        for (String itemKey : categories.keySet()) {
            if (idsToDelete.length() == 0)
                idsToDelete.append(itemKey);
            else
                idsToDelete.append("," + itemKey);
        }

        MediaCategoryModel.clear(idsToDelete.toString());
    }

    /**
     * Copies rate_sum and rate_counter onto the stored event and returns it, or returns null when
     * no event has that id. Missing numbers become 0 through optInt.
     */
    public static EventModel parseEventRate(String response) throws JSONException {
        JSONObject res = new JSONObject(response);
        // parseItem turns the "null" that optString yields for a JSON null into "", so the lookup
        // uses an empty id.
        String eventId = JSONParser.parseItem(res.optString("id"));
        int rateSum = res.optInt("rate_sum");
        int rateCounter = res.optInt("rate_counter");
        EventModel event = EventModel.get(eventId);
        if (event != null) {
            event.setRateSum(rateSum);
            event.setRateCount(rateCounter);
            event.save();
        }
        return event;
    }

    /**
     * Stores direct messages whose ids are not yet known and returns only those new ones, then
     * stores the users listed alongside. Each message needs "read" as a boolean and a "file"
     * object; if either is missing, getBoolean or getJSONObject throws JSONException.
     */
    public static List<MessageModel> parseDirectMessages(String response, boolean unread) throws JSONException {
        List<MessageModel> messages = new ArrayList<>();

        JSONObject res = new JSONObject(response);
        JSONArray msgs = res.getJSONArray("messages");

        for (int i = 0; i < msgs.length(); i++) {
            JSONObject message = msgs.getJSONObject(i);
            String messageId = JSONParser.parseItem(message.optString("id"));
            String to = JSONParser.parseItem(message.optString("to_id"));
            String from = JSONParser.parseItem(message.optString("from_id"));
            String messageContent = JSONParser.parseItem(message.optString("text"));
            String componentId = JSONParser.parseItem(message.optString("component_id"));
            String timestamp = JSONParser.parseItem(message.optString("timestamp"));
            String umidok = JSONParser.parseItem(message.optString("umidok"));
            int read = message.getBoolean("read") ? 1 : 0;

            String direction;
            // A message sent by the current user is marked "post" and read. Other messages are
            // "get" and keep the server's read flag.
            if (from.equalsIgnoreCase(MainUserModel.getInstance().getId())) {
                direction = "post";
                read = 1;
            } else {
                direction = "get";
            }
            // When the unread argument is true, every message is stored as read regardless of
            // direction or server flag.
            if (unread)
                read = 1;

            JSONObject file = message.getJSONObject("file");
            String file_url = "";
            String file_thumb_url = "";
            double ratio = 0.0;
            // An empty file object keeps the defaults: empty URLs and a ratio of 0.0. A missing
            // ratio inside a non-empty file gives optDouble's NaN.
            if (file.length() > 0) {
                file_url = JSONParser.parseItem(file.optString("file_url"));
                file_thumb_url = JSONParser.parseItem(file.optString("file_thumb_url"));
                ratio = file.optDouble("ratio");
            }

            // Messages already stored are neither updated nor returned, so calling again with the
            // same response returns an empty list.
            if (MessageModel.get(messageId) == null) {
                messages.add(MessageModel.create(messageId, from, to, componentId, messageContent, direction, timestamp, read, file_url, file_thumb_url, ratio, umidok, true));
            }
        }
        //parse users
        parseUsers(res.getJSONArray("users").toString());
        return messages;
    }

    /**
     * Handles a single direct message. A new message is created as read and returned immediately,
     * without parsing the "user" object. An existing one is marked read and saved, and then the
     * user is parsed.
     */
    public static MessageModel parseDirectMessage(String response) throws JSONException {
        JSONObject res = new JSONObject(response);
        JSONObject message = res.getJSONObject("message");
        String messageId = JSONParser.parseItem(message.optString("id"));
        String to = JSONParser.parseItem(message.optString("to_id"));
        String from = JSONParser.parseItem(message.optString("from_id"));
        String messageContent = JSONParser.parseItem(message.optString("text"));
        String componentId = JSONParser.parseItem(message.optString("component_id"));
        String timestamp = JSONParser.parseItem(message.optString("timestamp"));
        String umidok = JSONParser.parseItem(message.optString("umidok"));
        // Direction compares the sender with the current user's id, ignoring case.
        String direction = from.equalsIgnoreCase(MainUserModel.getInstance().getId()) ? "post" : "get";

        JSONObject file = message.getJSONObject("file");
        String file_url = "";
        String file_thumb_url = "";
        double ratio = 0.0;
        if (file.length() > 0) {
            file_url = JSONParser.parseItem(file.optString("file_url"));
            file_thumb_url = JSONParser.parseItem(file.optString("file_thumb_url"));
            ratio = file.optDouble("ratio");
        }

        MessageModel messageModel = MessageModel.get(messageId);
        if (messageModel == null) {
            // This early return skips the user parsing below.
            return MessageModel.create(messageId, from, to, componentId, messageContent, direction, timestamp, 1, file_url, file_thumb_url, ratio, umidok, true);
        }
        messageModel.setRead(1);
        messageModel.save();
        //parse user
        JSONObject userObj = res.getJSONObject("user");
        parseUser(userObj.toString());
        return messageModel;
    }

    /**
     * Same as parseDirectMessages for thread lists, but attachments come from a required "photo"
     * object with photo_url and thumb_url, and there is no argument to force messages to read.
     */
    public static List<MessageModel> parseDirectThreads(String response) throws JSONException {
        List<MessageModel> threads = new ArrayList<>();
        JSONObject res = new JSONObject(response);
        JSONArray msgs = res.getJSONArray("messages");

        for (int i = 0; i < msgs.length(); i++) {
            JSONObject message = msgs.getJSONObject(i);
            String messageId = JSONParser.parseItem(message.optString("id"));
            String to = JSONParser.parseItem(message.optString("to_id"));
            String from = JSONParser.parseItem(message.optString("from_id"));
            String messageContent = JSONParser.parseItem(message.optString("text"));
            String componentId = JSONParser.parseItem(message.optString("component_id"));
            String timestamp = JSONParser.parseItem(message.optString("timestamp"));
            String umidok = JSONParser.parseItem(message.optString("umidok"));
            int read = message.getBoolean("read") ? 1 : 0;

            String direction;
            if (from.equalsIgnoreCase(MainUserModel.getInstance().getId())) {
                direction = "post";
                read = 1;
            } else {
                direction = "get";
            }

            JSONObject photo = message.getJSONObject("photo");
            String photo_url = "";
            String photo_thumb = "";
            double ratio = 0.0;
            if (photo.length() > 0) {
                photo_url = JSONParser.parseItem(photo.optString("photo_url"));
                photo_thumb = JSONParser.parseItem(photo.optString("thumb_url"));
                ratio = photo.optDouble("ratio");
            }

            // Only threads whose message id is not stored are created and returned.
            if (MessageModel.get(messageId) == null)
                threads.add(MessageModel.create(messageId, from, to, componentId, messageContent, direction, timestamp, read, photo_url, photo_thumb, ratio, umidok, true));
        }
        //parse users
        parseUsers(res.getJSONArray("users").toString());
        return threads;
    }

    /**
     * Builds shoutbox messages in memory with new MessageModel, so nothing is saved here, and
     * returns them together with the users map. Each message gets an empty recipient and read set
     * to 1.
     */
    public static MessageListWithUsersObject parseShoutboxChannelMessages(String response) throws JSONException {
        List<MessageModel> messages = new ArrayList<>();
        JSONObject res = new JSONObject(response);
        JSONArray msgs = res.getJSONArray("messages");

        for (int i = 0; i < msgs.length(); i++) {
            JSONObject message = msgs.getJSONObject(i);
            String messageId = JSONParser.parseItem(message.optString("id"));
            String from = JSONParser.parseItem(message.optString("from_id"));
            String messageContent = JSONParser.parseItem(message.optString("text"));
            String componentId = JSONParser.parseItem(message.optString("component_id"));
            String timestamp = JSONParser.parseItem(message.optString("timestamp"));
            String umidok = JSONParser.parseItem(message.optString("umidok"));
            String direction = from.equalsIgnoreCase(MainUserModel.getInstance().getId()) ? "post" : "get";

            String fileUrl = "";
            String thumbUrl = "";
            double ratio = 0.0;
            // file and photo are both optional. has and isNull guard the lookups, so a missing or
            // null attachment keeps the defaults.
            if (message.has("file") && !message.isNull("file")) {
                JSONObject file = message.getJSONObject("file");
                if (file.length() > 0) {
                    fileUrl = JSONParser.parseItem(file.optString("file_url"));
                    thumbUrl = JSONParser.parseItem(file.optString("file_thumb_url"));
                    ratio = file.optDouble("ratio");
                }
            }

            // When a message has both, photo is read second and its URL, thumbnail and ratio
            // replace the file values.
            if (message.has("photo") && !message.isNull("photo")) {
                JSONObject photo = message.getJSONObject("photo");
                if (photo.length() > 0) {
                    fileUrl = JSONParser.parseItem(photo.optString("photo_url"));
                    thumbUrl = JSONParser.parseItem(photo.optString("thumb_url"));
                    ratio = photo.optDouble("ratio");
                }
            }

            messages.add(new MessageModel(messageId, from, "", componentId, messageContent, direction, timestamp, 1, fileUrl, thumbUrl, ratio, umidok, true));
        }

        // The users from parseUsers are stored as a side effect, and the map keeps their order
        // from the response.
        LinkedHashMap<String, UserModel> users = parseUsers(res.getJSONArray("users").toString());
        return new MessageListWithUsersObject(messages, users);
    }

    /**
     * Builds one shoutbox message in memory, with the same file and photo rules as the list
     * version, and pairs it with the parsed sender. The "user" object is required.
     */
    public static MessageWithUserObject parseShoutboxChannelMessage(String response) throws JSONException {
        JSONObject res = new JSONObject(response);
        JSONObject message = res.getJSONObject("message");
        String messageId = JSONParser.parseItem(message.optString("id"));
        String from = JSONParser.parseItem(message.optString("from_id"));
        String messageContent = JSONParser.parseItem(message.optString("text"));
        String componentId = JSONParser.parseItem(message.optString("component_id"));
        String timestamp = JSONParser.parseItem(message.optString("timestamp"));
        String umidok = JSONParser.parseItem(message.optString("umidok"));
        String direction = from.equalsIgnoreCase(MainUserModel.getInstance().getId()) ? "post" : "get";

        String fileUrl = "";
        String thumbUrl = "";
        double ratio = 0.0;
        if (message.has("file") && !message.isNull("file")) {
            JSONObject file = message.getJSONObject("file");
            if (file.length() > 0) {
                fileUrl = JSONParser.parseItem(file.optString("file_url"));
                thumbUrl = JSONParser.parseItem(file.optString("file_thumb_url"));
                ratio = file.optDouble("ratio");
            }
        }

        if (message.has("photo") && !message.isNull("photo")) {
            JSONObject photo = message.getJSONObject("photo");
            if (photo.length() > 0) {
                fileUrl = JSONParser.parseItem(photo.optString("photo_url"));
                thumbUrl = JSONParser.parseItem(photo.optString("thumb_url"));
                ratio = photo.optDouble("ratio");
            }
        }

        //parse user
        JSONObject userObj = res.getJSONObject("user");
        // parseUser returns null when the user is the current user and has no stored record, so
        // the pair can hold a null user.
        UserModel userModel = parseUser(userObj.toString());
        MessageModel messageModel = new MessageModel(messageId, from, "", componentId, messageContent, direction, timestamp, 1, fileUrl, thumbUrl, ratio, umidok, true);
        return new MessageWithUserObject(messageModel, userModel);
    }

    /**
     * Returns the channel_id of a new-message notification, with a missing or null value mapped to
     * "".
     */
    public static String parseShoutboxChannelNewMessage(String response) throws JSONException {
        JSONObject req = new JSONObject(response);
        return JSONParser.parseItem(req.optString("channel_id"));
    }

    /**
     * Stores consultant messages whose ids are new, using the server read flag, and returns only
     * those. Messages already stored are marked read and saved, not returned.
     */
    public static List<ConsultantMessageModel> parseConsultantsMessages(String response) throws JSONException {
        List<ConsultantMessageModel> messages = new ArrayList<>();

        JSONObject res = new JSONObject(response);
        JSONArray msgs = res.getJSONArray("messages");

        for (int i = 0; i < msgs.length(); i++) {
            JSONObject message = msgs.getJSONObject(i);
            String messageId = JSONParser.parseItem(message.optString("id"));
            String userId = JSONParser.parseItem(message.optString("user_id"));
            String consultantId = JSONParser.parseItem(message.optString("consultant_id"));
            String messageContent = JSONParser.parseItem(message.optString("text"));
            String componentId = JSONParser.parseItem(message.optString("component_id"));
            String timestamp = JSONParser.parseItem(message.optString("timestamp"));
            String umidok = JSONParser.parseItem(message.optString("umidok"));
            int read = message.getBoolean("read") ? 1 : 0;
            String sender = JSONParser.parseItem(message.optString("sender"));

            String fileUrl = "";
            String thumbUrl = "";
            double ratio = 0.0;
            if (message.has("file") && !message.isNull("file")) {
                JSONObject file = message.getJSONObject("file");
                if (file.length() > 0) {
                    fileUrl = JSONParser.parseItem(file.optString("file_url"));
                    thumbUrl = JSONParser.parseItem(file.optString("file_thumb_url"));
                    ratio = file.optDouble("ratio");
                }
            }
            // As in the shoutbox parsers, a photo attachment overrides a file attachment when both
            // are present.
            if (message.has("photo") && !message.isNull("photo")) {
                JSONObject photo = message.getJSONObject("photo");
                if (photo.length() > 0) {
                    fileUrl = JSONParser.parseItem(photo.optString("photo_url"));
                    thumbUrl = JSONParser.parseItem(photo.optString("thumb_url"));
                    ratio = photo.optDouble("ratio");
                }
            }

            ConsultantMessageModel messageModel = ConsultantMessageModel.get(messageId);
            if (messageModel == null)
                messages.add(ConsultantMessageModel.create(messageId, userId, consultantId, componentId, messageContent, sender, timestamp, read, fileUrl, thumbUrl, ratio, umidok, true));
            else {
                messageModel.setRead(1);
                messageModel.save();
            }
        }
        return messages;
    }

    /**
     * Returns the consultant message with this id. A new one is created as read, and an existing
     * one is marked read and saved.
     */
    public static ConsultantMessageModel parseConsultantMessage(String response) throws JSONException {
        JSONObject res = new JSONObject(response);
        JSONObject message = res.getJSONObject("message");
        String messageId = JSONParser.parseItem(message.optString("id"));
        String userId = JSONParser.parseItem(message.optString("user_id"));
        String consultantId = JSONParser.parseItem(message.optString("consultant_id"));
        String messageContent = JSONParser.parseItem(message.optString("text"));
        String componentId = JSONParser.parseItem(message.optString("component_id"));
        String timestamp = JSONParser.parseItem(message.optString("timestamp"));
        String umidok = JSONParser.parseItem(message.optString("umidok"));
        String sender = JSONParser.parseItem(message.optString("sender"));

        String fileUrl = "";
        String thumbUrl = "";
        double ratio = 0.0;
        if (message.has("file") && !message.isNull("file")) {
            JSONObject file = message.getJSONObject("file");
            if (file.length() > 0) {
                fileUrl = JSONParser.parseItem(file.optString("file_url"));
                thumbUrl = JSONParser.parseItem(file.optString("file_thumb_url"));
                ratio = file.optDouble("ratio");
            }
        }
        if (message.has("photo") && !message.isNull("photo")) {
            JSONObject photo = message.getJSONObject("photo");
            if (photo.length() > 0) {
                fileUrl = JSONParser.parseItem(photo.optString("photo_url"));
                thumbUrl = JSONParser.parseItem(photo.optString("thumb_url"));
                ratio = photo.optDouble("ratio");
            }
        }

        ConsultantMessageModel messageModel = ConsultantMessageModel.get(messageId);
        if (messageModel == null)
            messageModel = ConsultantMessageModel.create(messageId, userId, consultantId, componentId, messageContent, sender, timestamp, 1, fileUrl, thumbUrl, ratio, umidok, true);
        else {
            messageModel.setRead(1);
            messageModel.save();
        }

        return messageModel;
    }

    public static String parseHtmlAndDownloadImages(String html) {
        Document doc = Jsoup.parse(html);
        Elements images = doc.select("img");
        for (Element image : images) {
            try {
                String src = image.attr("src");
                String file = FileUtils.downloadFileAsync(src, String.valueOf(src.hashCode()));

                // The rewrite assumes that the path returned from downloadFileAsync can be used as
                // soon as the HTML is shown, even though the download runs in the background.
                image.attr("src", "file:///" + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Jsoup's html() output includes the wrapper html, head and body tags that Jsoup.parse
        // adds.
        return doc.html();
    }

    /**
     * Creates a PhotoModel for each element of a JSON array. Missing strings become "", missing
     * numbers 0, and a missing ratio becomes NaN through optDouble.
     */
    public static void parseMediaPhotos(String response) throws JSONException {
        JSONArray photos = new JSONArray(response);
        for (int i=0; i<photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            String id = JSONParser.parseItem(photo.optString("id"));
            String categoryId = JSONParser.parseItem(photo.optString("category_id"));
            String description = JSONParser.parseItem(photo.optString("description"));
            String photoUrl = JSONParser.parseItem(photo.optString("photo_url"));
            String photoUniqUrl = JSONParser.parseItem(photo.optString("photo_uniq_url"));
            String name = JSONParser.parseItem(photo.optString("name"));
            String thumbUrl = JSONParser.parseItem(photo.optString("photo_thumb_url"));
            Double ratio = photo.optDouble("ratio");
            String color = JSONParser.parseItem(photo.optString("color"));
            int width = photo.optInt("width");
            int height = photo.optInt("height");
            int sort = photo.optInt("sort");

            // An empty or null color falls back to the grey "#8d9697", the same default used for
            // sounds, videos, booth photos and users.
            if(color.equals("")) {
                color = "#8d9697";
            }

            PhotoModel.create(id, categoryId, description, photoUrl, photoUniqUrl, name, thumbUrl, ratio, color, width, height, sort);
        }
    }

    /**
     * Creates a SoundModel for each element of a JSON array. The thumbnail is read from
     * photo_thumb_url, and the color default matches the photo parser.
     */
    public static void parseMediaSounds(String response) throws JSONException {
        JSONArray sounds = new JSONArray(response);
        for (int i=0; i<sounds.length(); i++) {
            JSONObject sound = sounds.getJSONObject(i);
            String id = JSONParser.parseItem(sound.optString("id"));
            String categoryId = JSONParser.parseItem(sound.optString("category_id"));
            String description = JSONParser.parseItem(sound.optString("description"));
            String soundUrl = JSONParser.parseItem(sound.optString("sound_url"));
            String soundSource = JSONParser.parseItem(sound.optString("sound_source"));
            String name = JSONParser.parseItem(sound.optString("name"));
            String thumbUrl = JSONParser.parseItem(sound.optString("photo_thumb_url"));
            Double ratio = sound.optDouble("ratio");
            String color = JSONParser.parseItem(sound.optString("color"));
            int width = sound.optInt("width");
            int height = sound.optInt("height");
            int sort = sound.optInt("sort");

            if(color.equals("")) {
                color = "#8d9697";
            }

            SoundModel.create(id, categoryId, description, soundUrl, soundSource, name, thumbUrl, ratio, color, width, height, sort);
        }
    }

    /**
     * Creates a VideoModel for each element of a JSON array. The thumbnail is read from thumb_url,
     * unlike sounds, which use photo_thumb_url.
     */
    public static void parseMediaVideos(String response) throws JSONException {
        JSONArray videos = new JSONArray(response);
        for (int i=0; i<videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            String id = JSONParser.parseItem(video.optString("id"));
            String categoryId = JSONParser.parseItem(video.optString("category_id"));
            String description = JSONParser.parseItem(video.optString("description"));
            String videoUrl = JSONParser.parseItem(video.optString("video_url"));
            String videoSource = JSONParser.parseItem(video.optString("video_source"));
            String name = JSONParser.parseItem(video.optString("name"));
            String thumbUrl = JSONParser.parseItem(video.optString("thumb_url"));
            Double ratio = video.optDouble("ratio");
            String color = JSONParser.parseItem(video.optString("color"));
            int width = video.optInt("width");
            int height = video.optInt("height");
            int sort = video.optInt("sort");

            if(color.equals("")) {
                color = "#8d9697";
            }

            VideoModel.create(id, categoryId, description, videoUrl, videoSource, name, thumbUrl, ratio, color, width, height, sort);
        }
    }

    /**
     * Creates booth photos from a JSON array and sets liked when the id is a key of savedPhotos.
     * photo_uniq_url is read with getString, so an element without it throws JSONException and
     * stops the loop, leaving the earlier elements stored.
     */
    public static void parseUsersPhotos(String response, HashMap<String, PhotoBoothPhotoModel> savedPhotos) throws JSONException {
        JSONArray photos = new JSONArray(response);
        for (int i=0; i<photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            String id = JSONParser.parseItem(photo.optString("id"));
            String componentId = JSONParser.parseItem(photo.optString("component_id"));
            String photoUrl = JSONParser.parseItem(photo.optString("photo_url"));
            String photoThumbUrl = JSONParser.parseItem(photo.optString("photo_thumb_url"));
            String photoUniqUrl = JSONParser.parseItem(photo.getString("photo_uniq_url"));
            Double ratio = photo.optDouble("ratio");
            String color = JSONParser.parseItem(photo.optString("color"));
            String description = JSONParser.parseItem(photo.optString("description"));
            int width = photo.optInt("width");
            int height = photo.optInt("height");
            int likes = photo.optInt("likes");
            // For example, a savedPhotos map containing "12" marks photo "12" as liked. The map's
            // values are not read.
            boolean liked = savedPhotos.containsKey(id);

            if(color.equals("")) {
                color = "#8d9697";
            }

            PhotoBoothPhotoModel.create(id, componentId, description, photoUrl, photoThumbUrl,
                    photoUniqUrl, likes, liked, ratio, color, width, height);
        }
    }

    /**
     * Creates and returns one booth photo. liked is false because there is no saved-photo map
     * here.
     */
    public static PhotoBoothPhotoModel parseUserPhoto(String response) throws JSONException {
        JSONObject photo = new JSONObject(response);
        String id = JSONParser.parseItem(photo.optString("id"));
        String componentId = JSONParser.parseItem(photo.optString("component_id"));
        String photoUrl = JSONParser.parseItem(photo.optString("photo_url"));
        String photoThumbUrl = JSONParser.parseItem(photo.optString("photo_thumb_url"));
        String photoUniqUrl = JSONParser.parseItem(photo.optString("photo_uniq_url"));
        Double ratio = photo.optDouble("ratio");
        String color = JSONParser.parseItem(photo.optString("color"));
        String description = JSONParser.parseItem(photo.optString("description"));
        int width = photo.optInt("width");
        int height = photo.optInt("height");
        int likes = photo.optInt("likes");
        boolean liked = false;

        if(color.equals("")) {
            color = "#8d9697";
        }

        PhotoBoothPhotoModel photoBoothPhotoModel = PhotoBoothPhotoModel.create(id, componentId, description, photoUrl, photoThumbUrl,
                photoUniqUrl, likes, liked, ratio, color, width, height);
        return photoBoothPhotoModel;
    }

    /**
     * Stores the uploaded profile photo URLs on the current user's record. Nothing happens when
     * there is no current user.
     */
    public static void parsePhotoUpload(String response) throws JSONException {
        JSONObject photo = new JSONObject(response);
        String photoUrl = JSONParser.parseItem(photo.optString("photo_url"));
        String photoThumbUrl = JSONParser.parseItem(photo.optString("photo_thumb_url"));
        UserModel user = MainUserModel.getInstance().getUser();
        if (user != null) {
            user.setPhotoUrl(photoUrl);
            user.setPhotoThumbUrl(photoThumbUrl);
            user.save();
        }
    }

    /**
     * Returns the upload id and URL without storing anything. A missing id becomes 0.
     */
    public static PhotoBoothObject parseUserPhotoUpload(String response) throws JSONException {
        JSONObject photo = new JSONObject(response);
        int id = photo.optInt("id");
        String photoUrl = JSONParser.parseItem(photo.optString("photo_url"));
        return new PhotoBoothObject(id, photoUrl);
    }

    /**
     * Creates a NewsModel for each post. "date" is required as a number and is stored as its
     * decimal string; a missing date throws JSONException.
     */
    public static void parseNews(JSONArray news) throws JSONException {
        for (int i=0; i<news.length(); i++) {
            JSONObject post = news.getJSONObject(i);
            String type = JSONParser.parseItem(post.optString("source_type_name"));
            String created = String.valueOf(post.getLong("date"));
            String news_id = JSONParser.parseItem(post.optString("id"));
            String description = JSONParser.parseItem(post.optString("text"));
            String externalUrl = JSONParser.parseItem(post.optString("url"));
            String title = JSONParser.parseItem(post.optString("title"));
            String photoUrl = JSONParser.parseItem(post.optString("photo_url"));

            // The last argument is a per-source-type preference read from SharedPrefManager under
            // the type name, defaulting to true when it was never set.
            NewsModel.create(news_id, JSONParser.parseItem(post.optString("source_id")), JSONParser.parseItem(post.optString("component_id")), created, type, description, externalUrl, title, photoUrl,
                    SharedPrefManager.getInstance().getBoolean(type, true));
        }
    }

    /**
     * Returns one CounterObject per array element in array order. Nothing is stored.
     */
    public static List<CounterObject> parseCounters(String response) throws JSONException {
        List<CounterObject> counters = new ArrayList<>();
        JSONArray counts = new JSONArray(response);
        for (int i=0; i<counts.length(); i++) {
            JSONObject count = counts.getJSONObject(i);
            String componentId = JSONParser.parseItem(count.optString("component_id"));
            String componentName = JSONParser.parseItem(count.optString("component_name"));
            int counter = count.optInt("counter");
            counters.add(new CounterObject(counter, componentId, componentName));
        }
        return counters;
    }

    /**
     * Sets the score of each stored survey answer. Answers not stored locally are skipped.
     */
    public static void parseSurveyScores(String response) throws JSONException {
        JSONArray scores = new JSONArray(response);
        for (int i=0; i<scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            String surveys_answer_id = JSONParser.parseItem(score.optString("surveys_answer_id"));
            String sc = JSONParser.parseItem(score.optString("score"));
            SurveyAnswerModel answer = SurveyAnswerModel.get(surveys_answer_id);
            if (answer != null) {
                // A missing or null score becomes "" through parseItem, and Integer.parseInt("")
                // throws NumberFormatException, which is not a JSONException and is not declared
                // here.
                answer.setScore(Integer.parseInt(sc));
                answer.save();
            }
        }
    }

    /**
     * Thin wrapper that only parses the string into a JSONObject.
     */
    public static JSONObject parseObject(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        return obj;
    }

    /**
     * Stores user attributes from a JSON array. Only ids not yet stored are created, with owner
     * objectId and object type "user". Existing attributes are not updated. A null array does
     * nothing.
     */
    private static void parseAttributes(JSONArray attributes, String objectId) throws JSONException {
        if (attributes != null) {
            for (int i = 0; i < attributes.length(); i++) {
                JSONObject attribute = attributes.getJSONObject(i);
                String id = JSONParser.parseItem(attribute.optString("id"));
                String key = JSONParser.parseItem(attribute.optString("key"));
                String value = JSONParser.parseItem(attribute.optString("value"));
                String url = JSONParser.parseItem(attribute.optString("url"));
                int sort = attribute.optInt("sort");

                AttributeModel att = AttributeModel.get(id);
                if (att == null)
                    AttributeModel.create(id, key, value, objectId, "user", url, sort);
            }
        }
    }

    /**
     * Stores attributes that Gson has already parsed, setting the owner id and type on each before
     * create. Attributes whose id already exists are left as they are, even if their owner
     * differs.
     */
    private static void parseAttributes(List<AttributeModel> attributes, String objectId, String objectType) {
        if (attributes != null && attributes.size() > 0) {
            for (AttributeModel attribute : attributes) {
                AttributeModel att = AttributeModel.get(attribute.getId());
                if (att == null) {
                    attribute.setObjectId(objectId);
                    attribute.setObjectType(objectType);
                    AttributeModel.create(attribute);
                }
            }
        }
    }

    /**
     * Marks every stored user offline, then creates each user in the response as online. Users
     * missing from the response therefore stay offline.
     */
    public static void parseOnlineUsers(String response) throws JSONException {
        for (UserModel user : UserModel.getAllUsers()) {
            user.setOnline(false);
            user.save();
        }
        JSONArray records = new JSONArray(response);
        for (int i=0; i<records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String userId = JSONParser.parseItem(record.optString("id"));
            String name = JSONParser.parseItem(record.optString("name"));
            String bio = JSONParser.parseItem(record.optString("bio"));
            String email = JSONParser.parseItem(record.optString("email"));
            String photo = JSONParser.parseItem(record.optString("photo_url"));
            String organization = JSONParser.parseItem(record.optString("organization"));
            String organization_role = JSONParser.parseItem(record.optString("organization_role"));
            String tags = JSONParser.parseItem(record.optString("tags"));
            String color = JSONParser.parseItem(record.optString("color"));
            String facebookUserId = JSONParser.parseItem(record.optString("facebook_user_id"));
            String facebookProfileUrl = JSONParser.parseItem(record.optString("facebook_profile_url"));
            int facebookFriendsCounter = record.optInt("facebook_friends_counter");
            String linkedInUserId = JSONParser.parseItem(record.optString("linkedin_user_id"));
            String linkedInProfileUrl = JSONParser.parseItem(record.optString("linkedin_profile_url"));
            int linkedInConnectionsCounter = record.optInt("linkedin_connections_counter");
            String twitterUserId = JSONParser.parseItem(record.optString("twitter_user_id"));
            String twitterProfileUrl = JSONParser.parseItem(record.optString("twitter_profile_url"));
            int twitterFollowersCounter = record.optInt("twitter_followers_counter");
            String googlePlusUserId = JSONParser.parseItem(record.optString("google_plus_user_id"));
            String googlePlusProfileUrl = JSONParser.parseItem(record.optString("google_plus_profile_url"));
            int googlePlusFollowersCounter = record.optInt("google_plus_followers_counter");
            String photoThumbUrl = JSONParser.parseItem(record.optString("photo_thumb_url"));

            // blocked_from is read as an array of numbers. blocked becomes true when any entry, as
            // a decimal string, equals the current user's id.
            JSONArray blockedArray = record.optJSONArray("blocked_from");
            boolean blocked = false;
            if (blockedArray != null) {
                for (int j=0; j<blockedArray.length(); j++) {
                    String blockedUserId = String.valueOf(blockedArray.getInt(j));
                    if (blockedUserId.equals(MainUserModel.getInstance().getId()))
                        blocked = true;
                }
            }

            JSONArray attributes = record.optJSONArray("attributes");
            // Attributes are stored even for the current user, whose own record is skipped below.
            parseAttributes(attributes, userId);

            // The current user's record is never written from this list.
            if (!userId.equals(MainUserModel.getInstance().getId())) {
                UserModel.create(userId, name, photo, tags, organization_role, organization, email, photoThumbUrl, color.equals("") ? "#8d9697" : color, facebookProfileUrl, twitterProfileUrl,
                        googlePlusProfileUrl, linkedInProfileUrl, facebookUserId, twitterUserId, googlePlusUserId, linkedInUserId,
                        facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFollowersCounter,
                        true, blocked, bio);
            }
        }
    }

    /**
     * Stores each listed user except the current user and returns them in response order. Users
     * that already exist keep their online flag. The current user is returned only if already
     * stored, and is not written.
     */
    public static LinkedHashMap<String, UserModel> parseUsers(String response) throws JSONException {
        LinkedHashMap<String, UserModel> users = new LinkedHashMap<>();
        JSONArray records = new JSONArray(response);
        for (int i=0; i<records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String userId = JSONParser.parseItem(record.optString("id"));
            String name = JSONParser.parseItem(record.optString("name"));
            String bio = JSONParser.parseItem(record.optString("bio"));
            String email = JSONParser.parseItem(record.optString("email"));
            String photo = JSONParser.parseItem(record.optString("photo_url"));
            String organization = JSONParser.parseItem(record.optString("organization"));
            String organization_role = JSONParser.parseItem(record.optString("organization_role"));
            String tags = JSONParser.parseItem(record.optString("tags"));
            String photoThumbUrl = JSONParser.parseItem(record.optString("photo_thumb_url"));
            String color = JSONParser.parseItem(record.optString("color"));

            String facebookUserId = JSONParser.parseItem(record.optString("facebook_user_id"));
            String facebookProfileUrl = JSONParser.parseItem(record.optString("facebook_profile_url"));
            int facebookFriendsCounter = record.optInt("facebook_friends_counter");
            String linkedInUserId = JSONParser.parseItem(record.optString("linkedin_user_id"));
            String linkedInProfileUrl = JSONParser.parseItem(record.optString("linkedin_profile_url"));
            int linkedInConnectionsCounter = record.optInt("linkedin_connections_counter");
            String twitterUserId = JSONParser.parseItem(record.optString("twitter_user_id"));
            String twitterProfileUrl = JSONParser.parseItem(record.optString("twitter_profile_url"));
            int twitterFollowersCounter = record.optInt("twitter_followers_counter");
            String googlePlusUserId = JSONParser.parseItem(record.optString("google_plus_user_id"));
            String googlePlusProfileUrl = JSONParser.parseItem(record.optString("google_plus_profile_url"));
            int googlePlusFollowersCounter = record.optInt("google_plus_followers_counter");
            String bio_text = JSONParser.parseItem(record.optString("bio"));

            String blockedUsers = record.optString("blocked_from");
            boolean blocked = false;
            // blocked_from is treated as a comma-separated string here, unlike parseOnlineUsers.
            // For example, "4,9" with current user id "9" gives blocked true. A missing key gives
            // "", which splits into one empty entry.
            String blocked_users[] = blockedUsers.split(",");
            for (String blockedId : blocked_users) {
                if (blockedId.equals(MainUserModel.getInstance().getId()))
                    blocked = true;
            }

            JSONArray attributes = record.optJSONArray("attributes");
            parseAttributes(attributes, userId);

            boolean is_online = false;
            UserModel user = UserModel.get(userId);
            if (user != null) {
                // The stored current-user record is added as is, and the rest of the loop is
                // skipped.
                if (userId.equals(MainUserModel.getInstance().getId())) {
                    users.put(userId, user);
                    continue;
                }
                else
                    is_online = user.isOnline();
            }

            if (!userId.equals(MainUserModel.getInstance().getId())) {
                users.put(userId, UserModel.create(userId, name, photo, tags, organization_role, organization, email, photoThumbUrl, color.equals("") ? "#8d9697" : color,
                        facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl,
                        facebookUserId, twitterUserId, googlePlusUserId, linkedInUserId, facebookFriendsCounter,
                        twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFollowersCounter, is_online, blocked, bio_text));
            }
        }
        return users;
    }

    /**
     * Parses and stores one user with the same rules as parseUsers. It returns null only when the
     * id is the current user's and no stored record exists.
     */
    public static UserModel parseUser(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String userId = JSONParser.parseItem(record.optString("id"));
        String name = JSONParser.parseItem(record.optString("name"));
        String bio = JSONParser.parseItem(record.optString("bio"));
        String email = JSONParser.parseItem(record.optString("email"));
        String photo = JSONParser.parseItem(record.optString("photo_url"));
        String organization = JSONParser.parseItem(record.optString("organization"));
        String organization_role = JSONParser.parseItem(record.optString("organization_role"));
        String tags = JSONParser.parseItem(record.optString("tags"));
        String color = JSONParser.parseItem(record.optString("color"));

        String facebookUserId = JSONParser.parseItem(record.optString("facebook_user_id"));
        String facebookProfileUrl = JSONParser.parseItem(record.optString("facebook_profile_url"));
        int facebookFriendsCounter = record.optInt("facebook_friends_counter");
        String linkedInUserId = JSONParser.parseItem(record.optString("linkedin_user_id"));
        String linkedInProfileUrl = JSONParser.parseItem(record.optString("linkedin_profile_url"));
        int linkedInConnectionsCounter = record.optInt("linkedin_connections_counter");
        String twitterUserId = JSONParser.parseItem(record.optString("twitter_user_id"));
        String twitterProfileUrl = JSONParser.parseItem(record.optString("twitter_profile_url"));
        int twitterFollowersCounter = record.optInt("twitter_followers_counter");
        String googlePlusUserId = JSONParser.parseItem(record.optString("google_plus_user_id"));
        String googlePlusProfileUrl = JSONParser.parseItem(record.optString("google_plus_profile_url"));
        int googlePlusFollowersCounter = record.optInt("google_plus_followers_counter");
        String bio_text = JSONParser.parseItem(record.optString("bio"));
        String photoThumbUrl = JSONParser.parseItem(record.optString("photo_thumb_url"));

        String blockedUsers = record.optString("blocked_from");
        boolean blocked = false;
        String blocked_users[] = blockedUsers.split(",");
        for (String blockedId : blocked_users) {
            if (blockedId.equals(MainUserModel.getInstance().getId()))
                blocked = true;
        }

        JSONArray attributes = record.optJSONArray("attributes");
        parseAttributes(attributes, userId);

        boolean is_online = false;
        UserModel user = UserModel.get(userId);
        if (user != null) {
            if (userId.equals(MainUserModel.getInstance().getId())) {
                return user;
            }
            else
                is_online = user.isOnline();
        }

        if (!userId.equals(MainUserModel.getInstance().getId())) {
            return UserModel.create(userId, name, photo, tags, organization_role, organization, email, photoThumbUrl, color.equals("") ? "#8d9697" : color,
                    facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl,
                    facebookUserId, twitterUserId, googlePlusUserId, linkedInUserId, facebookFriendsCounter,
                    twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFollowersCounter, is_online, blocked, bio_text);
        }
        return null;
    }

    /**
     * Stores the three token values as strings in shared preferences under fixed keys. A missing
     * value is stored as "".
     */
    public static void parseMainUserTokens(String response) throws JSONException {
        JSONObject tokens = new JSONObject(response);
        String token = JSONParser.parseItem(tokens.optString("token"));
        String refresh_token = JSONParser.parseItem(tokens.optString("refresh_token"));
        String token_expiration_date = JSONParser.parseItem(tokens.optString("expiration_date"));

        SharedPrefManager.getInstance().set("ACCESS_TOKEN", token);
        SharedPrefManager.getInstance().set("REFRESH_TOKEN", refresh_token);
        SharedPrefManager.getInstance().set("TOKEN_EXPIRATION_DATE", token_expiration_date);
    }

    /**
     * Creates the current user's record, logs that id in, and, when the enableFirebase resource is
     * true, subscribes to a per-user topic built from the app id and user id. For example, app 5
     * and user 42 give "/topics/user-5-42".
     */
    public static void parseMainUserProfile(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String userId = JSONParser.parseItem(record.optString("id"));
        String name = JSONParser.parseItem(record.optString("name"));
        String bio = JSONParser.parseItem(record.optString("bio"));
        String email = JSONParser.parseItem(record.optString("email"));
        String photo = JSONParser.parseItem(record.optString("photo_url"));
        String organization = JSONParser.parseItem(record.optString("organization"));
        String organization_role = JSONParser.parseItem(record.optString("organization_role"));
        String tags = JSONParser.parseItem(record.optString("tags"));
        String color = JSONParser.parseItem(record.optString("color"));

        String facebookUserId = JSONParser.parseItem(record.optString("facebook_user_id"));
        String facebookProfileUrl = JSONParser.parseItem(record.optString("facebook_profile_url"));
        int facebookFriendsCounter = record.optInt("facebook_friends_counter");
        String linkedInUserId = JSONParser.parseItem(record.optString("linkedin_user_id"));
        String linkedInProfileUrl = JSONParser.parseItem(record.optString("linkedin_profile_url"));
        int linkedInConnectionsCounter = record.optInt("linkedin_connections_counter");
        String twitterUserId = JSONParser.parseItem(record.optString("twitter_user_id"));
        String twitterProfileUrl = JSONParser.parseItem(record.optString("twitter_profile_url"));
        int twitterFollowersCounter = record.optInt("twitter_followers_counter");
        String googlePlusUserId = JSONParser.parseItem(record.optString("google_plus_user_id"));
        String googlePlusProfileUrl = JSONParser.parseItem(record.optString("google_plus_profile_url"));
        int googlePlusFollowersCounter = record.optInt("google_plus_followers_counter");
        String bio_text = JSONParser.parseItem(record.optString("bio"));
        String photoThumbUrl = JSONParser.parseItem(record.optString("photo_thumb_url"));

        JSONArray attributes = record.optJSONArray("attributes");
        parseAttributes(attributes, userId);

        // The record is written before login, so the user row exists when login runs. It is stored
        // as online and not blocked.
        UserModel.create(userId, name, photo, tags, organization_role, organization, email, photoThumbUrl, color.equals("") ? "#8d9697" : color,
                facebookProfileUrl, twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl,
                facebookUserId, twitterUserId, googlePlusUserId, linkedInUserId, facebookFriendsCounter,
                twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFollowersCounter, true, false, bio_text);

        MainUserModel.getInstance().login(userId);

        if (MainFragmentActivity.getContext().getResources().getBoolean(R.bool.enableFirebase))
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/user-" + Constant.APP_ID + "-" + userId);
    }

    /**
     * Wraps error_no and message in a ServerErrorResponse. A missing error_no becomes 0.
     */
    public static ServerErrorResponse parseErrorResponse(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String message = JSONParser.parseItem(record.optString("message"));
        int errno = record.optInt("error_no");
        ServerErrorResponse res = new ServerErrorResponse(errno, message);
        return res;
    }

    /**
     * Creates a user record with id "-1" that only holds the four social network user ids. If
     * "profiles" is missing, optJSONObject returns null and the chained call throws
     * NullPointerException.
     */
    public static void parsePartMainUserProfile(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String facebookUserId = JSONParser.parseItem(record.optJSONObject("profiles").optString("facebook_user_id"));
        String linkedInUserId = JSONParser.parseItem(record.optJSONObject("profiles").optString("linkedin_user_id"));
        String twitterUserId = JSONParser.parseItem(record.optJSONObject("profiles").optString("twitter_user_id"));
        String googlePlusUserId = JSONParser.parseItem(record.optJSONObject("profiles").optString("google_plus_user_id"));

        UserModel.create("-1", "", "", "", "", "", "", "", "", "",
                "", "", "", facebookUserId, twitterUserId, googlePlusUserId, linkedInUserId,
                0, 0, 0, 0, true, false, "");
    }

    /**
     * Sets the stored user's group to the name of the first entry in "groups", or to null when the
     * array is empty. An unknown user is parsed and stored through parseUser instead, without
     * setting a group.
     */
    public static void parseUserGroupInEvent(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        JSONObject userObj = record.getJSONObject("user");
        String userId = JSONParser.parseItem(userObj.optString("id"));
        UserModel user = UserModel.get(userId);

        if (user != null) {
            // optJSONArray returns null when "groups" is missing, and the length call then throws
            // NullPointerException.
            JSONArray grArray = userObj.optJSONArray("groups");
            if (grArray.length() > 0) {
                JSONObject gr = (JSONObject) grArray.get(0);
                String groupName = JSONParser.parseItem(gr.optString("name"));
                user.setGroup(groupName);
            } else {
                user.setGroup(null);
            }

            user.save();
        }
        else {
            parseUser(userObj.toString());
        }
    }

    /**
     * Updates the stored record of the profile in the response. Nothing is created when no such
     * user exists.
     */
    public static void parseUpdateMainUserProfile(String response, String photoUrl) throws JSONException {
        JSONObject record = new JSONObject(response);
        String userId = JSONParser.parseItem(record.optString("id"));
        String name = JSONParser.parseItem(record.optString("name"));
        String bio = JSONParser.parseItem(record.optString("bio"));
        String email = JSONParser.parseItem(record.optString("email"));
        String photo = JSONParser.parseItem(record.optString("photo_url"));
        String organization = JSONParser.parseItem(record.optString("organization"));
        String organization_role = JSONParser.parseItem(record.optString("organization_role"));
        String tags = JSONParser.parseItem(record.optString("tags"));
        String color = JSONParser.parseItem(record.optString("color"));

        String facebookUserId = JSONParser.parseItem(record.optString("facebook_user_id"));
        String facebookProfileUrl = JSONParser.parseItem(record.optString("facebook_profile_url"));
        int facebookFriendsCounter = record.optInt("facebook_friends_counter");
        String linkedInUserId = JSONParser.parseItem(record.optString("linkedin_user_id"));
        String linkedInProfileUrl = JSONParser.parseItem(record.optString("linkedin_profile_url"));
        int linkedInConnectionsCounter = record.optInt("linkedin_connections_counter");
        String twitterUserId = JSONParser.parseItem(record.optString("twitter_user_id"));
        String twitterProfileUrl = JSONParser.parseItem(record.optString("twitter_profile_url"));
        int twitterFollowersCounter = record.optInt("twitter_followers_counter");
        String googlePlusUserId = JSONParser.parseItem(record.optString("google_plus_user_id"));
        String googlePlusProfileUrl = JSONParser.parseItem(record.optString("google_plus_profile_url"));
        int googlePlusFollowersCounter = record.optInt("google_plus_followers_counter");
        String photoThumbUrl = JSONParser.parseItem(record.optString("photo_thumb_url"));

        JSONArray attributes = record.optJSONArray("attributes");
        parseAttributes(attributes, userId);

        // A non-empty photoUrl argument, such as a freshly uploaded image, is used as both the
        // photo and the thumbnail. Otherwise the server's photo_url becomes the photo and the
        // server thumbnail is kept.
        if (photoUrl != null && !photoUrl.equals("")) {
            photoThumbUrl = photoUrl;
        } else {
            photoUrl = photo;
        }

        UserModel user = UserModel.get(userId);
        if (user != null) {
            user.setMail(email);
            user.setStatus(tags);
            user.setOrganization(organization);
            user.setPhotoUrl(photoUrl);
            user.setRole(organization_role);
            user.setFacebookId(facebookUserId);
            user.setFacebookProfileUrl(facebookProfileUrl);
            user.setFacebookFriendsCounter(facebookFriendsCounter);
            user.setTwitterId(twitterUserId);
            user.setTwitterProfileUrl(twitterProfileUrl);
            user.setTwitterFollowersCounter(twitterFollowersCounter);
            user.setGooglePlusId(googlePlusUserId);
            user.setGooglePlusProfileUrl(googlePlusProfileUrl);
            user.setGooglePlusFriendsCounter(googlePlusFollowersCounter);
            user.setLinkedInId(linkedInUserId);
            user.setLinkedInProfileUrl(linkedInProfileUrl);
            user.setLinkedInConnectionsCounter(linkedInConnectionsCounter);
            user.setPhotoThumbUrl(photoThumbUrl);
            user.setName(name);
            if(color.equals("")) {
                color = "#8d9697";
            }
            user.setColor(color);
            user.setBio(bio);

            user.save();
        }
    }

    /**
     * Creates a favourite for each object id that has none yet, owned by the not-logged-in id.
     * favouriteId comes from the record's id, and existing favourites are left unchanged.
     */
    public static void parseMainUserFavourites(String response) throws JSONException {
        JSONArray records = new JSONArray(response);
        for (int i=0; i<records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            int favouriteId = record.optInt("id");
            String objectId = JSONParser.parseItem(record.optString("object_id"));
            FavouriteModel favourite = FavouriteModel.getForEvent(objectId);
            if (favourite == null) {
                FavouriteModel.create(MainUserModel.getInstance().getNotLoggedId(), objectId, favouriteId);
            }
        }
    }

    /**
     * Returns the object ids as quoted, comma-separated text. For example, ids 5 and 7 give
     * "5","7" with the quotes included. An empty array gives "".
     */
    public static String parseUserFavourites(String response) throws JSONException {
        StringBuilder ids = new StringBuilder();
        JSONArray records = new JSONArray(response);
        for (int i=0; i<records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String objectId = JSONParser.parseItem(record.optString("object_id"));
            if (i == records.length() - 1)
                ids.append("\"" + objectId + "\"");
            else
                ids.append("\"" + objectId + "\",");
        }
        return ids.toString();
    }

    /**
     * Stores the server request id on the local favourite for that object, if one exists.
     */
    public static void parseAddFavourites(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        int requestId = record.optInt("id");
        String objectId = JSONParser.parseItem(record.optString("object_id"));
        FavouriteModel favourite = FavouriteModel.getForEvent(objectId);
        if (favourite != null) {
            favourite.setRequestId(requestId);
            favourite.save();
        }
    }

    /**
     * Deletes the pending request whose id is favorite_id. A missing key gives 0.
     */
    public static void parseRemoveFavourites(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        int requestId = record.optInt("favorite_id");
        PendingRequestModel.delete(requestId);
    }

    /**
     * Writes config and about-us rows from a JSON response, like parseApp but with org.json.
     * "booking_feature", "login" and "layout" are required; a missing one throws JSONException
     * before anything is stored.
     */
    public static void parseConfigurationLayout(String response) throws JSONException {
        JSONObject record = new JSONObject(response);

        String id = JSONParser.parseItem(record.optString("id"));
        String name = JSONParser.parseItem(record.optString("name"));
        String logo_url = JSONParser.parseItem(record.optString("logo_url"));
        String icon_url = JSONParser.parseItem(record.optString("icon_url"));
        String website_url = JSONParser.parseItem(record.optString("website"));
        String timezone = JSONParser.parseItem(record.optString("timezone"));
        String app_login = JSONParser.parseItem(record.optString("app_login"));
        String about = JSONParser.parseItem(record.optString("about"));
        String facebook = JSONParser.parseItem(record.optString("facebook"));
        String google_plus = JSONParser.parseItem(record.optString("google_plus"));
        String linkedIn = JSONParser.parseItem(record.optString("linkedin"));
        String youtube = JSONParser.parseItem(record.optString("youtube"));
        String instagram = JSONParser.parseItem(record.optString("instagram"));
        String twitter = JSONParser.parseItem(record.optString("twitter"));
        String phone = JSONParser.parseItem(record.optString("phone"));
        String email = JSONParser.parseItem(record.optString("email"));
        String hashtag = JSONParser.parseItem(record.optString("hashtag"));
        String etoken = JSONParser.parseItem(record.optString("etoken"));
        String eappId = JSONParser.parseItem(record.optString("eappid"));

        // These two flags are read as numbers here, while parseApp reads them as booleans.
        int code_authorization_required = record.optInt("code_authorization_required");
        int social_login = record.optInt("social_login");
        int booking_feature = record.getBoolean("booking_feature") ? 1 : 0;
        String login_type = JSONParser.parseItem(record.getJSONObject("login").optString("login_type"));

        JSONObject layout = record.getJSONObject("layout");
        String layout_master_color = JSONParser.parseItem(layout.optString("master_color"));
        String paper_layout_background = JSONParser.parseItem(layout.optString("text_color"));
        String layout_select_text_color = JSONParser.parseItem(layout.optString("select_text_color"));
        String layout_select_color = JSONParser.parseItem(layout.optString("select_color"));

        String text_color_or_default = paper_layout_background.equals("") ? "#000000" : paper_layout_background;
        String master_color_or_default = layout_master_color.equals("") ? "#FFFFFF" : layout_master_color;
        // The secondary color is fixed at "#119dda" and never read from the response.
        String paper_layout_secondary = "#119dda";
        String select_color_or_default = layout_select_color.equals("") ? "#119dda" : layout_select_color;
        String select_text_color_or_default = layout_select_text_color.equals("") ? "#FFFFFF" : layout_select_text_color;

        ConfigModel config = new ConfigModel(0, name, id, logo_url, website_url, icon_url, login_type, timezone, text_color_or_default,master_color_or_default,paper_layout_secondary,select_color_or_default,select_text_color_or_default,app_login,hashtag, code_authorization_required, social_login, booking_feature, etoken, eappId);
        ConfigModel existingConfig = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // An existing config is updated only when compare reports a difference, and a new one is
        // created only when none is stored. create receives the colors without defaults.
        if (existingConfig != null && !existingConfig.compare(config)) {
            existingConfig.update(config);
        } else if (existingConfig == null) {
            ConfigModel.create(name, id, logo_url, website_url, icon_url, login_type, timezone, paper_layout_background,layout_master_color,paper_layout_secondary,layout_select_color,layout_select_text_color,app_login,hashtag,code_authorization_required,social_login, booking_feature, etoken, eappId);
        }
        AboutUsModel about_us = new AboutUsModel(String.valueOf(Constant.APP_ID), about, website_url, phone, logo_url, facebook, google_plus, linkedIn, twitter, youtube, instagram, email);
        AboutUsModel existingAU = AboutUsModel.get(String.valueOf(Constant.APP_ID));
        if (existingAU != null && !existingAU.compare(about_us)) {
            existingAU.update(about_us);
        } else {
            AboutUsModel.create(String.valueOf(Constant.APP_ID), about, website_url, phone, logo_url, facebook, google_plus, linkedIn, twitter, youtube, instagram, email);
        }
    }

    /**
     * Returns a List of ConferenceObject when the response has an "apps" array, otherwise a single
     * ConferenceObject built from the top-level fields, so callers have to check the runtime type.
     * Bytes are decoded with the platform default charset.
     */
    public static Object parseMotherConferences(String response) throws IOException {
        JsonReader reader = new JsonReader (new InputStreamReader (new ByteArrayInputStream(response.getBytes())));
        reader.setLenient(true);

        ConferenceObject conference = null;
        List<ConferenceObject> conferences = null;

        int counter = 0;
        int appIndex = 0;
        String name = "";
        String logo_url = "";
        String icon_url = "";
        String place = "";
        String time = "";
        String date = "";
        String banner_url = "";
        long timestamp = 0L;
        int app_id = 0;
        long start_timestamp = 0L;
        long end_timestamp = 0L;

        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                String propertyName = reader.nextName();
                // counter has to come before "apps" in the response to reach the progress events;
                // otherwise they carry 0.
                if (propertyName.equalsIgnoreCase("counter")) {
                    counter = reader.nextInt();
                } else if (propertyName.equalsIgnoreCase("apps")) {
                    conferences = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // appIndex counts from 1, so the events report 1, 2, 3 and so on out of
                        // counter.
                        appIndex++;

                        conference = new GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(reader, ConferenceObject.class);

                        String logo_url_temp = conference.getLogoUrl();
                        String icon_url_temp = conference.getIconUrl();
                        String banner_url_temp = conference.getBannerUrl();

                        conference.setBannerUrl(banner_url_temp);
                        conference.setIconUrl(icon_url_temp);
                        conference.setLogoUrl(logo_url_temp);

                        conferences.add(conference);

                        // One sticky DownloadConferencesEvent is posted per conference with the
                        // running index.
                        EventBus.getDefault().postSticky(new DownloadConferencesEvent(counter, appIndex));
                    }
                    reader.endArray();

                    reader.close();

                    // Returning here ends parsing at the end of the array. Keys after "apps" are
                    // never read and endObject is not called.
                    return conferences;
                } else if (propertyName.equalsIgnoreCase("id")) {
                    app_id = reader.nextInt();
                } else if (propertyName.equalsIgnoreCase("name") && reader.peek() == JsonToken.STRING) {
                    name = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("logo_url") && reader.peek() == JsonToken.STRING) {
                    logo_url = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("icon_url") && reader.peek() == JsonToken.STRING) {
                    icon_url = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("place") && reader.peek() == JsonToken.STRING) {
                    place = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("time")) {
                    // time is read with no type check, so a null value makes nextString throw.
                    time = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("date") && reader.peek() == JsonToken.STRING) {
                    date = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("banner_url") && reader.peek() == JsonToken.STRING) {
                    banner_url = reader.nextString();
                } else if (propertyName.equalsIgnoreCase("timestamp")) {
                    timestamp = reader.nextLong();
                } else if (propertyName.equalsIgnoreCase("start_timestamp")) {
                    start_timestamp = reader.nextLong();
                } else if (propertyName.equalsIgnoreCase("end_timestamp")) {
                    end_timestamp = reader.nextLong();
                }
            } else {
                reader.skipValue();
            }
        }

        // Reached only when there is no "apps" key. Fields missing from the response keep their
        // defaults of "" or 0.
        conference = new ConferenceObject(name, logo_url, place, date, time, banner_url, icon_url, app_id, timestamp, start_timestamp, end_timestamp);

        reader.endObject();
        reader.close();

        return conference;
    }

    public static ConferenceObject parseMoherConference(String response) throws IOException {

        JsonReader reader = new JsonReader (new InputStreamReader (new ByteArrayInputStream(response.getBytes())));
        reader.setLenient(true);

        ConferenceObject conference = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .fromJson(reader, ConferenceObject.class);

        String logo_url_temp = conference.getLogoUrl();
        String icon_url_temp = conference.getIconUrl();
        String banner_url_temp = conference.getBannerUrl();
        conference.setBannerUrl(banner_url_temp);
        conference.setIconUrl(icon_url_temp);
        conference.setLogoUrl(logo_url_temp);

        reader.close();

        return conference;
    }

    /**
     * Increments the shared counter and posts a sticky progress event. Each new event replaces the
     * previous sticky one of the same type, so late subscribers see the latest count.
     */
    private static void updateProgress() {
        itemCounter++;
        EventBus.getDefault().postSticky(new UpdateConfigurationProgressEvent(allItemsCount, itemCounter));
    }

    /**
     * Maps null and the literal text "null" to "". org.json's optString returns "null" for a JSON
     * null value, so without this, stored fields would hold the word "null".
     */
    public static String parseItem(String item) {
        if (item == null || item.equals("null"))
            return "";
        return item;
    }

    /**
     * Returns the number of items processed since the counter was last reset.
     */
    public static int getItemCounter() {
        return itemCounter;
    }

    /**
     * Used to reset the shared progress count, usually to 0, before a new configuration run.
     */
    public static void setItemCounter(int itemCounter) {
        JSONParser.itemCounter = itemCounter;
    }

    /**
     * Creates a room for each array element. These values skip parseItem, so a JSON null is stored
     * as the text "null".
     */
    public static void parseRooms(String response) throws JSONException {
        JSONArray records = new JSONArray(response);
        for (int i=0; i<records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String roomId = record.optString("id");
            String app_id = record.optString("app_id");
            String name = record.optString("name");
            RoomModel.create(roomId, app_id, name);
        }
    }

    /**
     * Creates and returns one room, mapping a missing or null id, app id or name to "".
     */
    public static RoomModel parseRoom(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String roomId = JSONParser.parseItem(record.optString("id"));
        String app_id = JSONParser.parseItem(record.optString("app_id"));
        String name = JSONParser.parseItem(record.optString("name"));
        RoomModel room = RoomModel.create(roomId, app_id, name);
        return room;
    }

    /**
     * The response to a sent invitation is one appointment object, parsed and stored by
     * parseAppointment.
     */
    public static void parseResponseAfterSentInvitation(String response) throws JSONException {
        parseAppointment(response);
    }

    /**
     * A status change returns the updated appointment, which is stored through the same path.
     */
    public static void parseAfterChangingInvitationStatus(String response) throws JSONException {
        parseAppointment(response);
    }

    /**
     * Stores the first entry of "appointment_venues", then the appointment linked to that venue's
     * id. The venues array is required; an empty one makes getJSONObject(0) throw before either
     * row is written. Entries after the first are ignored.
     */
    private static void parseAppointment(String response) throws JSONException {
        JSONObject record = new JSONObject(response);
        String appointment_id = JSONParser.parseItem(record.optString("id"));
        String status = JSONParser.parseItem(record.optString("status"));
        String message = JSONParser.parseItem(record.optString("message"));
        String source_id = JSONParser.parseItem(record.optString("source_user_id"));
        String target_id = JSONParser.parseItem(record.optString("target_user_id"));
        String created_at = JSONParser.parseItem(record.optString("created_at"));
        String updated_at = JSONParser.parseItem(record.optString("updated_at"));
        String component_id = JSONParser.parseItem(record.optString("component_id"));
        String reminder_key = JSONParser.parseItem(record.optString("one_day_reminder"));
        String reminder_hour = JSONParser.parseItem(record.optString("one_hour_reminder"));

        JSONArray venues = record.getJSONArray("appointment_venues");
        JSONObject avenue = venues.getJSONObject(0);
        String avenue_id = JSONParser.parseItem(avenue.optString("id"));
        String selected = JSONParser.parseItem(avenue.optString("selected"));
        String room = JSONParser.parseItem(avenue.optString("room"));
        String date = JSONParser.parseItem(avenue.optString("date"));
        String appointment_id_in_venues = JSONParser.parseItem(avenue.optString("appointment_id"));
        String a_created_at = JSONParser.parseItem(avenue.optString("created_at"));
        String a_updated_at = JSONParser.parseItem(avenue.optString("updated_at"));

        // The venue is created first, so the appointment row can refer to avenue_id.
        AppointmentVenueModel.create(avenue_id, selected, room, date, appointment_id_in_venues, a_created_at, a_updated_at);

        AppointmentModel.create(appointment_id, status, message, source_id, target_id,
                created_at, updated_at, component_id, reminder_key, reminder_hour, avenue_id);
    }

    /**
     * Stores every appointment in the list, then the users that are returned alongside. A failure
     * in one appointment stops the loop, leaving earlier ones stored and the users unparsed.
     */
    public static void parseAppointments(String response) throws JSONException {
        JSONObject requestAppointments = new JSONObject(response);
        JSONArray appointments = requestAppointments.getJSONArray("appointments");
        for (int i=0; i<appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            parseAppointment(appointment.toString());
        }
        parseUsers(requestAppointments.getJSONArray("users").toString());
    }

    /**
     * Reads map components and passes each component, its maps and its QR codes to
     * GalriVoDbHelper. Any exception is logged with Timber and swallowed, so parseConfiguration's
     * result stays true.
     */
    private static void parseMaps(JsonReader reader) {
        try {
            Gson gson = new GsonBuilder().create();
            ArrayList<GalrivoComponents> configs = gson.fromJson(reader, new TypeToken<ArrayList<GalrivoComponents>>() {
            }.getType());
            if (configs != null) {
                for (GalrivoComponents config : configs) {
                    GalriVoDbHelper.updateComponent(config.getComponent());
                    GalriVoDbHelper.updateMaps(config.getMaps());
                    GalriVoDbHelper.updateQrCodes(config.getQrCodes());
                }
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Creates a banner component and its banner list for each wrapper. Exceptions here are not
     * caught, so they make parseConfiguration return false.
     */
    private static void parseBanners(JsonReader reader) {
        Gson gson = new GsonBuilder().create();
        ArrayList<BannersComponentWrapper> configs = gson.fromJson(reader, new TypeToken<ArrayList<BannersComponentWrapper>>() {
        }.getType());
        if (configs != null) {
            for (BannersComponentWrapper config : configs) {
                BannersComponentModel.create(config.getComponent());
                BannerModel.create(config.getList());
            }
        }
    }

    /**
     * Creates feed wall entries from each component's feedwall list. A null section value gives a
     * null list and nothing is written.
     */
    private static void parseFeedWall(JsonReader reader){
        Gson gson = new GsonBuilder().create();
        ArrayList<FeedWallComponents> configs = gson.fromJson(reader, new TypeToken<ArrayList<FeedWallComponents>>() {
        }.getType());
        if (configs != null) {
            for (FeedWallComponents config : configs) {
                FeedWallModel.create(config.getFeedwalls());
            }
        }
    }

    /**
     * Creates quizzes, then questions, then answers for each component, in that order.
     */
    private static void parseQuiz(JsonReader reader){
        Gson gson = new GsonBuilder().create();
        ArrayList<ComponentsQuizesItem> configs = gson.fromJson(reader, new TypeToken<ArrayList<ComponentsQuizesItem>>() {
        }.getType());
        if (configs != null) {
            for (ComponentsQuizesItem config : configs) {
                QuizDataBaseHelper.createQuizes(config.getQuizes());
                QuizDataBaseHelper.createQuestions(config.getQuestions());
                QuizDataBaseHelper.createAnswers(config.getAnswers());
            }
        }
    }

    /**
     * Clears all challenge data once, but only when the section deserializes to a non-null list,
     * then creates each component's challenges by passing a one-element list. A null section
     * leaves existing challenges untouched.
     */
    private static void parseChallenges(JsonReader reader){
        Gson gson = new GsonBuilder().create();
        ArrayList<ComponentChallengesItem> configs = gson.fromJson(reader, new TypeToken<ArrayList<ComponentChallengesItem>>() {
        }.getType());
        if (configs != null) {
            ChallengeDataBaseHelper.clearModuleData();
            for (ComponentChallengesItem config : configs) {
                List<ComponentChallengesItem> tempList = new ArrayList<>();
                tempList.add(config);
                ChallengeDataBaseHelper.createChallenges(tempList);
            }
        }
    }

}
