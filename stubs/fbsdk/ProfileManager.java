// Stand-in for the Facebook SDK's Profile.Companion / ProfileManager (Facebook sign-in is not rebuilt
// here): holds the current profile, which stays null unless a test sets one.
package fbsdk;

public final class ProfileManager {
    public static final ProfileManager COMPANION = new ProfileManager();

    public volatile Object currentProfile;

    private ProfileManager() {
    }

    public ProfileManager getInstance() {
        return this;
    }
}
