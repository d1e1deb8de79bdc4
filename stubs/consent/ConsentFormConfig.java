/* Stand-in for a datatransport scheduler component taking seven inputs (library internal, not rebuilt here). */
package consent;

public class ConsentFormConfig {
    public final Object[] inputs;

    public ConsentFormConfig(Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
        this.inputs = new Object[]{a, b, c, d, e, f, g};
    }
}
