// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for ConsentRequestParameters.
package q6;

public final class b_2 {
    public final int a;

    public b_2(int flags) {
        this.a = flags;
    }
}
