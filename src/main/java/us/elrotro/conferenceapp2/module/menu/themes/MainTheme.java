/*
 * Supplies the main menu theme: a fixed table from icon key strings to pairs of drawable resource
 * ids, a fallback pair and a background value. The table is built once when the class loads,
 * wrapped read-only, and shared by every instance through getMenuIcons. The fallback pair from
 * getMenuDefaultIcon holds the same two ids as the "info" entry but is a new array on each call.
 */
package us.elrotro.conferenceapp2.module.menu.themes;

import com.meetingapplication.play.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MainTheme class.
 */
public class MainTheme extends BaseTheme {

    /**
     * Menu background.
     */
    public static final int menuBackground = 0;

    /**
     * Map with Menu icons.
     */
    public static final Map<String, int[]> MENU_ICONS;

    static {
        // A plain HashMap is filled first and only then wrapped, since the read-only view rejects
        // puts; all 37 keys are distinct, so no entry overwrites another.
        Map<String, int[]> aMap = new HashMap<>();

        // Each value has exactly two elements, index 0 the _01 drawable and index 1 the _02 one;
        // keys match exactly, so "List" or "list " would not find this entry.
        aMap.put("list", new int[] {R.drawable.droid_menu_agenda_01, R.drawable.droid_menu_agenda_02});
        aMap.put("speaker", new int[] {R.drawable.droid_menu_audio_01, R.drawable.droid_menu_audio_02});
        aMap.put("award", new int[] {R.drawable.droid_menu_award_01, R.drawable.droid_menu_award_02});
        aMap.put("camera", new int[] {R.drawable.droid_menu_cam_01, R.drawable.droid_menu_cam_02});
        // Distinct from the "chat" key, which maps to the chat2 drawables; likewise "lifebuoy" and
        // "helpdesk" use different drawable sets.
        aMap.put("message", new int[] {R.drawable.droid_menu_chat_01, R.drawable.droid_menu_chat_02});
        aMap.put("clock", new int[] {R.drawable.droid_menu_clock_01, R.drawable.droid_menu_clock_02});
        aMap.put("exit", new int[] {R.drawable.droid_menu_exit_01, R.drawable.droid_menu_exit_02});
        aMap.put("star", new int[] {R.drawable.droid_menu_fav_01, R.drawable.droid_menu_fav_02});
        aMap.put("sheet", new int[] {R.drawable.droid_menu_file_01, R.drawable.droid_menu_file_02});
        aMap.put("photo", new int[] {R.drawable.droid_menu_gallery_01, R.drawable.droid_menu_gallery_02});
        aMap.put("dice", new int[] {R.drawable.droid_menu_game_01, R.drawable.droid_menu_game_02});
        aMap.put("people", new int[] {R.drawable.droid_menu_group_01, R.drawable.droid_menu_group_02});
        aMap.put("lifebuoy", new int[] {R.drawable.droid_menu_helpdesk_01, R.drawable.droid_menu_helpdesk_02});
        aMap.put("info", new int[] {R.drawable.droid_menu_info_01, R.drawable.droid_menu_info_02});
        aMap.put("envelope", new int[] {R.drawable.droid_menu_mail_01, R.drawable.droid_menu_mail_02});
        aMap.put("map-marker", new int[] {R.drawable.droid_menu_map_01, R.drawable.droid_menu_map_02});
        aMap.put("corner", new int[] {R.drawable.droid_menu_plans_01, R.drawable.droid_menu_plans_02});
        aMap.put("play", new int[] {R.drawable.droid_menu_play_01, R.drawable.droid_menu_play_02});
        aMap.put("cloud-download", new int[] {R.drawable.droid_menu_push_01, R.drawable.droid_menu_push_02});
        aMap.put("qr", new int[] {R.drawable.droid_menu_qr_01, R.drawable.droid_menu_qr_02});
        aMap.put("question-mark", new int[] {R.drawable.droid_menu_quiz_01, R.drawable.droid_menu_quiz_02});
        aMap.put("signal", new int[] {R.drawable.droid_menu_rss_01, R.drawable.droid_menu_rss_02});
        aMap.put("cart", new int[] {R.drawable.droid_menu_shop_01, R.drawable.droid_menu_shop_02});
        aMap.put("hands", new int[] {R.drawable.droid_menu_sponsors_01, R.drawable.droid_menu_sponsors_02});
        aMap.put("bar-graph", new int[] {R.drawable.droid_menu_statistics_01, R.drawable.droid_menu_statistics_02});
        aMap.put("statusboard", new int[] {R.drawable.droid_menu_statusboard_01, R.drawable.droid_menu_statusboard_02});
        aMap.put("survey", new int[] {R.drawable.droid_menu_survey_01, R.drawable.droid_menu_survey_02});
        aMap.put("person", new int[] {R.drawable.droid_menu_user_01, R.drawable.droid_menu_user_02});
        aMap.put("video-camera", new int[] {R.drawable.droid_menu_video_01, R.drawable.droid_menu_video_02});
        aMap.put("globe", new int[] {R.drawable.droid_menu_web_01, R.drawable.droid_menu_web_02});
        aMap.put("vinyl", new int[] {R.drawable.droid_menu_vinyl_01, R.drawable.droid_menu_vinyl_02});
        aMap.put("exclamation-mark", new int[] {R.drawable.droid_menu_exclamation_01, R.drawable.droid_menu_exclamation_02});
        aMap.put("chat", new int[] {R.drawable.droid_menu_chat2_01, R.drawable.droid_menu_chat2_02});
        aMap.put("helpdesk", new int[] {R.drawable.droid_menu_helpdesk2_01, R.drawable.droid_menu_helpdesk2_02});
        aMap.put("rollup", new int[] {R.drawable.droid_menu_rollup_01, R.drawable.droid_menu_rollup_02});
        aMap.put("ma-logo", new int[] {R.drawable.droid_menu_logo_01, R.drawable.droid_menu_logo_02});
        aMap.put("coffee", new int[] {R.drawable.droid_menu_coffee_01, R.drawable.droid_menu_coffee_02});

        // Any put or remove through MENU_ICONS throws UnsupportedOperationException, but the int
        // arrays inside stay writable and are shared by all callers, so they must not be changed
        // in place.
        MENU_ICONS = Collections.unmodifiableMap(aMap);
    }

    @Override
    public Map<String, int[]> getMenuIcons() {
        // Returns the same shared map on every call rather than a copy.
        return MENU_ICONS;
    }

    @Override
    public int[] getMenuDefaultIcon() {
        // A fresh array per call, so a caller may alter it without touching the "info" entry in
        // the table.
        return new int[] {R.drawable.droid_menu_info_01, R.drawable.droid_menu_info_02};
    }

    @Override
    public int getMenuBackground() {
        // Every instance reports the same value because it comes from a static constant.
        return menuBackground;
    }
}
