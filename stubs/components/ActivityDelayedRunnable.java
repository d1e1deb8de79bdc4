// Stand-in for Firebase components' LazySet (Firebase internal under an invented name): providers wait in pending
// until values exists.
package components;

import java.util.HashSet;
import java.util.Set;

import inject.ValueProvider;

public class ActivityDelayedRunnable {
    public final Set<ValueProvider> pending = new HashSet<ValueProvider>();
    public volatile Set<Object> values;
}
