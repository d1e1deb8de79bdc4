// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for ConsentForm.OnConsentFormDismissedListener (a(error); null error = no failure).
package L4;

public interface c_2 {
    void a(b_2 formError);
}
