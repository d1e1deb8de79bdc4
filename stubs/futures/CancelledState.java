// Stand-in for AndroidX concurrent-futures' AbstractFuture.Cancellation (library internal under an invented name).
package futures;

public final class CancelledState extends CancelledMarker {
}
