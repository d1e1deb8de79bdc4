// Stand-in for a Google Mobile Ads SDK internal listener (not rebuilt here): b() keeps the last event it was given.
package dramerex;

public class yu2 {
    public jc2 last;

    public void b(jc2 event) {
        last = event;
    }
}
