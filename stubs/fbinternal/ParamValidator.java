// Stand-in for the Facebook SDK's Validate.notNull (Facebook sign-in is not rebuilt here).
package fbinternal;

public final class ParamValidator {
    private ParamValidator() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
