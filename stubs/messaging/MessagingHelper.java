/* Stand-in for a datatransport uploader component taking four inputs (library internal, not rebuilt here). */
package messaging;

public class MessagingHelper {
    public final Object[] inputs;

    public MessagingHelper(Object a, Object b, Object c, Object d) {
        this.inputs = new Object[]{a, b, c, d};
    }
}
