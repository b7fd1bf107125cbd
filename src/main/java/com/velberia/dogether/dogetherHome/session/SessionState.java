/*
 * Keeps profile-edit and sign-up data in static fields that the dialogs of those flows read and
 * write directly, so values survive between screens until overwritten. The Facebook history arrays
 * must be set first. onFacebookDataLoaded then turns them into option name lists whose positions
 * match the arrays, and selectWork or selectEducation copies the chosen entry's details into the
 * single-value fields.
 */
package com.velberia.dogether.dogetherHome.session;

import com.velberia.dogether.hive.InterestCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the profile-edit and sign-up flows: the picked location, the work and
 * education history read from Facebook and the entries picked from it, the interests picked, and the
 * address of an uploaded picture.
 */
public final class SessionState {

    public static String bio;
    public static String email;
    public static String locationName;
    public static double latitude;
    /**
     * Default to 0 until a location is picked; nothing here marks whether one was picked.
     */
    public static double longitude;

    public static boolean facebookLinked;
    /**
     * Must be assigned before onFacebookDataLoaded or selectWork are called; educationHistory
     * likewise before selectEducation.
     */
    public static JSONArray workHistory;
    public static JSONArray educationHistory;
    /**
     * Index i holds the employer name of workHistory entry i, which is what lets a picked list
     * position go straight to selectWork.
     */
    public static List<String> workOptions = new ArrayList<>();
    public static List<String> educationOptions = new ArrayList<>();
    public static String workName;
    public static String workDesignation;
    public static String workLocation;
    public static String educationName;
    public static String degree;
    public static String concentration;

    public static List<Long> selectedInterestIds = new ArrayList<>();
    public static List<InterestCategory> selectedInterestCategories = new ArrayList<>();
    public static JSONArray selectedInterestsJson;

    /**
     * A mutable builder shared process-wide, so writers that append rather than reset will
     * accumulate text.
     */
    public static StringBuilder uploadedImageUrl = new StringBuilder();
    public static String profilePictureUrl;

    /**
     * Held statically; clearInterestsListener drops it so a closed screen is not kept reachable.
     */
    public static InterestsListener interestsListener;

    private SessionState() {
    }

    /**
     * Told when the interests picked in the interests dialog were saved.
     */
    public interface InterestsListener {

        void onInterestsSaved();
    }

    public static void clearInterestsListener() {
        interestsListener = null;
    }

    /** Builds the work and education options from the history that Facebook returned. */
    public static void onFacebookDataLoaded() {
        // Entries without a name are added as null instead of being skipped, so option positions
        // stay aligned with the history arrays.
        workOptions.clear();
        if (workHistory != null) {
            for (int i = 0; i < workHistory.length(); i++) {
                workOptions.add(nameOf(workHistory.optJSONObject(i), "employer"));
            }
        }
        educationOptions.clear();
        if (educationHistory != null) {
            for (int i = 0; i < educationHistory.length(); i++) {
                educationOptions.add(nameOf(educationHistory.optJSONObject(i), "school"));
            }
        }
    }

    /**
     * Needs workHistory to be non-null. A position outside the array gives a null entry, and all
     * three fields become null.
     */
    public static void selectWork(int position) {
        JSONObject work = workHistory.optJSONObject(position);
        workName = nameOf(work, "employer");
        workDesignation = nameOf(work, "position");
        workLocation = nameOf(work, "location");
    }

    public static void selectEducation(int position) {
        JSONObject education = educationHistory.optJSONObject(position);
        educationName = nameOf(education, "school");
        degree = nameOf(education, "degree");
        JSONArray concentrations = education == null ? null : education.optJSONArray("concentration");
        // Only the first concentration is used; passing a null key makes nameOf read "name" from
        // that entry itself.
        concentration = concentrations == null ? null : nameOf(concentrations.optJSONObject(0), null);
    }

    public static String getWorkName() {
        return workName;
    }

    public static String getEducationName() {
        return educationName;
    }

    public static String getProhibitedMessage() {
        return "This can't be changed here.";
    }

    /**
     * Reads entry[key].name, or entry.name when key is null; any missing level gives null.
     */
    private static String nameOf(JSONObject entry, String key) {
        if (entry == null) {
            return null;
        }
        JSONObject named = key == null ? entry : entry.optJSONObject(key);
        return named == null ? null : named.optString("name", null);
    }
}
