/* Stand-in for Google Play Billing's ConsumeParams (filed under this name by the code; not rebuilt here): a is the purchase token. */
package androidx.emoji2.text;

public class o_2 {
    public String a;

    public o_2() {
    }
}
