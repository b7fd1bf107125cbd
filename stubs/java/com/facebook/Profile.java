/*
 * Stand-in for the Facebook SDK's Profile (Facebook sign-in is an outside service): the signed-in
 * Facebook user, set when a stand-in login succeeds and cleared on log out.
 */
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
