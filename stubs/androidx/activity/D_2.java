/* Stand-in for AndroidX Activity's OnBackPressedDispatcher (obfuscated AndroidX internal, not rebuilt here). */
package androidx.activity;

public class D_2 {
}
