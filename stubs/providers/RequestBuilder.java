/* Stand-in for a Firebase/datatransport component factory taking three inputs and a kind (library internal, not rebuilt here). */
package providers;

public class RequestBuilder {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public RequestBuilder(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }
}
