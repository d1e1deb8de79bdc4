/* Stand-in for Firebase Sessions' SessionEvent (library internal, not rebuilt here). */
package sessions;

public class SessionEvent {
}
