/* Stand-in for a Kotlin/Kakao SDK singleton marker (library internal, not rebuilt here). */
package result;

public final class ResultMarker {
}
