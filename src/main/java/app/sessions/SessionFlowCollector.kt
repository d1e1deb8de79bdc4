/*
 * Collects the repository's sessionFlow with the collector that markLowPriority returns for it.
 */
package app.sessions

internal suspend fun collectSessionFlow(repository: SessionRepository) {
    repository.sessionFlow.collect(markLowPriority(repository))
}
