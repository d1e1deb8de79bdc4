// Stand-in for a library-internal pending message value (origin not identified; not rebuilt here).
package messages;

public class PendingMessage {
}
