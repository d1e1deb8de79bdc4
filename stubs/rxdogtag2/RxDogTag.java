// Stand-in for RxDogTag (com.uber.rxdogtag2, not served here), which tags RxJava error stack traces with the
// subscribe site. The stand-in only records that it was installed; RxJava's own error handler still applies.
package rxdogtag2;

public final class RxDogTag {
    private static volatile boolean sInstalled;

    private RxDogTag() {
    }

    public static void install() {
        sInstalled = true;
    }
}
