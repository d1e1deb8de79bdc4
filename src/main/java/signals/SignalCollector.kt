/*
 * Gathers signals from a set of configured sources into one shared CollectedSignals and reports
 * the outcome as an OperationResult. Sources are filtered by their optional enable check and by a
 * comma-separated skip-list flag. qp sources that already hold an update from k() apply it inline;
 * all remaining sources are fetched one by one or in parallel under a shared parent Job that is
 * cancelled on any failure. collectAdRequestSignals wraps the whole collection in an overall
 * timeout and a trace span, while fetchSignal gives each source its own timeout.
 */
package signals

import dramerex.a93
import dramerex.as0
import dramerex.bw2
import dramerex.es0
import dramerex.gv2
import dramerex.hr0
import dramerex.it0
import dramerex.ix2
import dramerex.l83
import dramerex.mr0
import dramerex.oo0
import dramerex.qp
import dramerex.tm
import dramerex.to
import dramerex.tr0
import dramerex.ts0
import dramerex.uo
import dramerex.ur0
import dramerex.uu2
import dramerex.ww2
import dramerex.x81
import dramerex.xr0
import dramerex.zr0
import dramerex.zs0

import core.InternalAdRequestEventEmitter
import core.OperationResult
import core.PassThroughException
import core.SignalUpdate

import e7.s_2

import java.util.concurrent.CancellationException

import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeout

import request.BaseRequest

/**
 * The sets, scopes and emitter passed in are only read here; the async and sync fetches write into
 * the same CollectedSignals instance.
 */
class SignalCollector(
    private val signalSourceConfigs: Set<ix2>,
    private val uiScope: CoroutineScope,
    private val backgroundScope: CoroutineScope,
    private val flags: oo0,
    private val baseRequest: BaseRequest,
    private val internalAdRequestEventEmitter: InternalAdRequestEventEmitter
) {

    suspend fun collectSignals(): OperationResult {
        // Runs before any source is consulted; collectAdRequestSignals calls f() on the same
        // emitter only after collection finishes within its timeout.
        internalAdRequestEventEmitter.a(baseRequest)

        // Parent of every async fetch, so a single cancel() stops all sibling fetches that are
        // still running.
        val job = Job()
        val signals = CollectedSignals()

        // For example, a flag value "3,abc,7" yields the zs0 values for 3 and 7, and "abc" is
        // dropped; repeated ids collapse in the set.
        val skippedSignalIds =
            (flags.a("gad:signal_ids_to_skip", "", tm.o) as String)
                .split(",")
                .toSet()
                .mapNotNull { signalId ->
                    try {
                        // An exception from toInt or from zs0.a drops only that entry, so one bad
                        // id never stops collection.
                        zs0.a(signalId.toInt())
                    } catch (e: Exception) {
                        null
                    }
                }
                .toSet()

        // Partition the signal sources into plugin and non-plugin sources and filter out skipped
        // signal sources.
        val (localSignalSources, remoteSignalSources) =
            signalSourceConfigs
                .filter { it.e?.invoke() ?: true }
                .filterNot { skippedSignalIds.contains(it.b().a()) }
                .partition { it is qp }

        // Fetch signals from plugins; plugins without an update are handled like the other sources.
        val unhandledSignalSources =
            try {
                // The result is every non-qp source plus each qp source that had no pending
                // update; handled qp sources are removed by returning null.
                remoteSignalSources +
                    localSignalSources.mapNotNull { signalSource ->
                        signalSource as qp
                        val signalUpdater = signalSource.f
                        val pluginSignals = signalUpdater.k()
                        // A null from k() sends the source through the normal timed fetch below
                        // instead.
                        return@mapNotNull if (pluginSignals == null) {
                            signalSource
                        } else {
                            // The span is tagged through ww2 with the source's id before the
                            // update is written into signals.
                            l83.a(ts0.CUI_NAME_SIGNAL_UPDATE_SIGNALS, s_2.a, true).use { span ->
                                try {
                                    l83.a().e().t = ww2(signalSource.f.a())
                                    pluginSignals.a(signals)
                                } catch (e: Throwable) {
                                    // Record the failure on the trace span and rethrow it wrapped.
                                    span.b(e)
                                    // Order matters: PassThroughException escapes before span.a
                                    // records it, TimeoutCancellationException is tested before
                                    // CancellationException because it is a subclass, and es0
                                    // passes unchanged while anything else is wrapped in mr0.
                                    if (e is PassThroughException) {
                                        throw e
                                    }
                                    span.a(e)
                                    if (e is TimeoutCancellationException) {
                                        throw it0(e)
                                    }
                                    if (e is CancellationException) {
                                        throw hr0(e)
                                    }
                                    if (e is es0) {
                                        throw e
                                    }
                                    throw mr0(e)
                                }
                            }
                            null
                        }
                    }
            } catch (e: Exception) {
                job.cancel()
                // An update failure aborts collection before any fetch has started; signals
                // already applied stay in the discarded CollectedSignals.
                return ur0(e)
            }

        // Asynchronously fetch unhandled signals.
        val (asyncSignalSources, syncSignalSources) =
            unhandledSignalSources.partition { it.b == gv2.ASYNC }
        // The async fetches start before the sync loop runs, so the two groups overlap in time.
        val asyncSignalCollections =
            asyncSignalSources.map { s ->
                // Select the scope to use for fetching the signal.
                val scope =
                    when (s.c.ordinal) {
                        // Ordinal 0 of the source's c value picks the background scope and 1 the
                        // UI scope; any other value throws.
                        0 -> backgroundScope
                        1 -> uiScope
                        else -> throw NoWhenBranchMatchedException()
                    }
                // Passing job as context makes it the parent, so job.cancel() below reaches these
                // coroutines.
                scope.async(job) {
                    fetchSignal(s, signals)
                }
            }

        try {
            // Synchronously fetch unhandled signals.
            syncSignalSources.forEach { s -> fetchSignal(s, signals) }
            // awaitAll rethrows the first failure among the async fetches, which the catches below
            // handle in the same way as sync failures.
            asyncSignalCollections.awaitAll()
        } catch (e: uu2) {
            job.cancel()
            // uu2 comes from a failed source marked bw2.REQUIRED in fetchSignal and is reported as
            // xr0 with INTERNAL_ERROR.
            return xr0(e.a, x81.INTERNAL_ERROR)
        } catch (e: Exception) {
            job.cancel()
            return ur0(e)
        }

        // Reached only after every sync and async source has finished without throwing.
        return zr0(signals)
    }

    /** Collects ad request signals. */
    suspend fun collectAdRequestSignals(): OperationResult =
        l83.a(ts0.CUI_NAME_ADREQUEST_SIGNALS, s_2.a, true).use { span ->
            try {
                val result: OperationResult =
                    try {
                        // flags.v0() bounds the entire collection, including the sync loop and the
                        // await; an overrun becomes as0 rather than an exception.
                        val signalsResult = withTimeout(flags.v0()) {
                            collectSignals()
                        }
                        internalAdRequestEventEmitter.f()
                        signalsResult
                    } catch (e: TimeoutCancellationException) {
                        as0(e, 1)
                    }
                // Only tr0 results are passed to a93.a; other results are returned unchanged.
                if (result is tr0) {
                    a93.a(result, false)
                }
                result
            } catch (e: Throwable) {
                // Record the failure on the trace span and rethrow it wrapped.
                span.b(e)
                // Same exception mapping as in collectSignals, applied to anything escaping the
                // collection.
                if (e is PassThroughException) {
                    throw e
                }
                span.a(e)
                if (e is TimeoutCancellationException) {
                    throw it0(e)
                }
                if (e is CancellationException) {
                    throw hr0(e)
                }
                if (e is es0) {
                    throw e
                }
                throw mr0(e)
            }
        }

    /** Fetches the signal and applies it to [signals]. */
    suspend fun fetchSignal(signalSource: ix2, signals: CollectedSignals) {
        val result: OperationResult =
            try {
                // In integration tests the flag value is used as a lower bound for the timeout.
                val timeout =
                    if (to.a() == uo.INTEGRATION_TEST && flags.y0() > Duration.ZERO) {
                        signalSource.c().coerceAtLeast(flags.y0())
                    } else signalSource.c()
                withTimeout(timeout) {
                    signalSource.d()
                }
            } catch (exception: Exception) {
                // Any exception, including the per-source timeout, becomes ur0 and is then checked
                // by the branches below.
                ur0(exception)
            }
        // Only zr0 results are applied; for these, result.a() must be a SignalUpdate or the cast
        // throws and the exception is mapped as below.
        if (result is zr0) {
            l83
                .a(ts0.CUI_NAME_SIGNAL_UPDATE_SIGNALS, s_2.a, true)
                .use { span ->
                    try {
                        l83.a().e().t =
                            ww2(
                                signalSource.b().a()
                            )
                        (result.a() as SignalUpdate).a(signals)
                    } catch (e: Throwable) {
                        // Record the failure on the trace span and rethrow it wrapped.
                        span.b(e)
                        if (e is PassThroughException) {
                            throw e
                        }
                        span.a(e)
                        if (e is TimeoutCancellationException) {
                            throw it0(e)
                        }
                        if (e is CancellationException) {
                            throw hr0(e)
                        }
                        if (e is es0) {
                            throw e
                        }
                        throw mr0(e)
                    }
                }
        } else if (result is tr0) {
            // A failed optional source is ignored, while a failed required one aborts the whole
            // collection through uu2.
            if (signalSource.a() == bw2.REQUIRED) {
                throw uu2(
                    "Required signal with id " + signalSource.b().a().name + " failed: " +
                        result
                )
            }
        }
    }
}
