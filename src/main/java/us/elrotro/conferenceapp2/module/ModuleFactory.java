/*
 * Builds the module object for a launch request. The "moduleType" parameter is used as a module
 * id, and the stored ModuleModel for that id supplies a type string. That string selects which
 * module class is constructed with the id and the full parameter map. SUPPORTED_MODULES decides
 * which types are accepted, and each listed type has a matching case in getModule. Any failure to
 * resolve yields null, so callers must check the result.
 */
package us.elrotro.conferenceapp2.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.module.aboutus.AboutUsModule;
import us.elrotro.conferenceapp2.module.abstracts.AbstractsModule;
import us.elrotro.conferenceapp2.module.appointments.AppointmentsModule;
import us.elrotro.conferenceapp2.module.consultants.ConsultantsModule;
import us.elrotro.conferenceapp2.module.events.EventsModule;
import us.elrotro.conferenceapp2.module.favourites.FavoritesModule;
import us.elrotro.conferenceapp2.module.feedwall.FeedWallModule;
import us.elrotro.conferenceapp2.module.gamifications.gamification.GamificationModule;
import us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.ScanningChallengeModule;
import us.elrotro.conferenceapp2.module.inbox.InboxModule;
import us.elrotro.conferenceapp2.module.galrivo.GalrivoModule;
import us.elrotro.conferenceapp2.module.media.MediaModule;
import us.elrotro.conferenceapp2.module.networking.NetworkingModule;
import us.elrotro.conferenceapp2.module.news.NewsModule;
import us.elrotro.conferenceapp2.module.partners.PartnersModule;
import us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothModule;
import us.elrotro.conferenceapp2.module.quiz.module.QuizModule;
import us.elrotro.conferenceapp2.module.speakers.SpeakersModule;
import us.elrotro.conferenceapp2.module.survey.SurveyModule;
import us.elrotro.conferenceapp2.module.users.UsersListModule;
import us.elrotro.conferenceapp2.module.venues.VenuesModule;
import us.elrotro.conferenceapp2.module.webview.WebViewModule;
import us.elrotro.conferenceapp2.utils.CustomLog;

public class ModuleFactory {
	public static final String LOG_TAG = ModuleFactory.class.getCanonicalName();
	/**
	 * Unmodifiable, so callers can read it, but adding or removing entries throws
	 * UnsupportedOperationException. A new type needs both an entry here and a case in getModule.
	 */
	public static final List<String> SUPPORTED_MODULES;
	static {
		List<String> temp = new ArrayList<>();
		temp.add("webviews");
		temp.add("inbox");
		temp.add("users_list");
		temp.add("abouts");
		temp.add("venues");
		temp.add("speakers");
		temp.add("timetables");
		temp.add("networking");
		temp.add("media");
		temp.add("surveys");
		temp.add("social_feed");
		temp.add("consultants");
		temp.add("partners");
		temp.add("photo_booth");
		temp.add("favorites");
		temp.add("appointments");
        temp.add("abstract");
        temp.add("interactive_maps");
        temp.add("gamification");
        temp.add("feedwall");
        temp.add("challenges");
        temp.add("quizes");
        SUPPORTED_MODULES = Collections.unmodifiableList(temp);
	}
	/**
	 * Example: params {moduleType=12} loads model 12; if its type is "speakers", a SpeakersModule
	 * is built with id "12". Unsupported types and failed lookups return null.
	 */
	public static BaseModule getModule(Map<String, String> params) {
		try {
			String moduleId = params.get("moduleType");
			ModuleModel model = ModuleModel.get(moduleId);
			String type = model.getType();
			// A null type also ends here, because the list contains no null.
			if (!isSupported(type)) {
				return null;
			}
			switch (type) {
			case "webviews":
				return new WebViewModule(moduleId, params);
			case "abouts":
				return new AboutUsModule(moduleId, params);
			case "venues":
				return new VenuesModule(moduleId, params);
			case "speakers":
				return new SpeakersModule(moduleId, params);
			case "timetables":
				return new EventsModule(moduleId, params);
			case "networking":
				return new NetworkingModule(moduleId, params);
			case "surveys":
				return new SurveyModule(moduleId, params);
			case "social_feed":
				return new NewsModule(moduleId, params);
			case "media":
				return new MediaModule(moduleId, params);
			case "consultants":
				return new ConsultantsModule(moduleId, params);
			case  "partners":
				return new PartnersModule(moduleId, params);
			case  "photo_booth":
				return new PhotoBoothModule(moduleId, params);
			case  "favorites":
				return new FavoritesModule(moduleId, params);
			case "appointments":
				return new AppointmentsModule(moduleId, params);
			case "abstract":
				return new AbstractsModule(moduleId, params);
			case "inbox":
				// Unlike the other cases, this one takes the id from the model found by the type
				// "inbox", not the id passed in params.
				ModuleModel inboxModel = ModuleModel.getByType("inbox");
				return new InboxModule(inboxModel.getId(), params);
			case "users_list":
				return new UsersListModule(moduleId, params);
			case "interactive_maps":
			    return new GalrivoModule(moduleId, params);
			case "gamification":
			    return new GamificationModule(moduleId, params);
			case "feedwall":
			    return new FeedWallModule(moduleId, params);
            case "challenges":
                return new ScanningChallengeModule(moduleId, params);
            case "quizes":
                return new QuizModule(moduleId, params);
			default:
				break;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			CustomLog.debug(LOG_TAG, "Cannot find module.");
		}
		return null;
	}
	/**
	 * Exact, case-sensitive match against SUPPORTED_MODULES.
	 */
	public static boolean isSupported(String moduleType) {
		return SUPPORTED_MODULES.contains(moduleType);
	}
}
