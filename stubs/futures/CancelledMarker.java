// Stand-in for Guava's AbstractFuture.Cancellation as WorkManager uses it (library internal under an invented name):
// the value a cancelled future holds.
package futures;

public class CancelledMarker {
}
