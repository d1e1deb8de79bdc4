/*
 * Runs one database query for a key, value and source as a Callable, with the mode choosing the
 * query. Every branch first initializes the helper held by the ResetLoadingRunnable and requires
 * its database, then queries.
 */
package app.tasks;

import java.util.concurrent.Callable;

public final class HeartExchangeConfirmListener implements Callable {
    public final int mode;
    public final String key;
    public final String value;
    public final String source;
    /**
     * Supplies the helper whose database every mode queries.
     */
    public final ResetLoadingRunnable holder;

    public HeartExchangeConfirmListener(ResetLoadingRunnable holder, String key, String value, String source, int mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
        this.source = source;
        this.holder = holder;
    }

    @Override
    public final Object call() {
        // Modes 0 and 2 both run queryFirst, while mode 1 and every other mode run querySecond;
        // for example, mode 5 falls to the default and calls querySecond.
        return switch (mode) {
            case 0 -> {
                AnalyticsHelper helper = holder.helper;
                helper.ensureInitialized();
                AnalyticsDatabase database = helper.database;
                // Fails before the query when the helper has no database.
                AnalyticsHelper.requireDatabase(database);
                yield database.queryFirst(key, value, source);
            }
            case 1 -> {
                AnalyticsHelper helper = holder.helper;
                helper.ensureInitialized();
                AnalyticsDatabase database = helper.database;
                AnalyticsHelper.requireDatabase(database);
                yield database.querySecond(key, value, source);
            }
            case 2 -> {
                AnalyticsHelper helper = holder.helper;
                helper.ensureInitialized();
                AnalyticsDatabase database = helper.database;
                AnalyticsHelper.requireDatabase(database);
                yield database.queryFirst(key, value, source);
            }
            default -> {
                AnalyticsHelper helper = holder.helper;
                helper.ensureInitialized();
                AnalyticsDatabase database = helper.database;
                AnalyticsHelper.requireDatabase(database);
                yield database.querySecond(key, value, source);
            }
        };
    }
}
