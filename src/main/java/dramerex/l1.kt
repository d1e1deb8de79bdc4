/*
 * Base for request steps that run a subclass render under a trace and a timeout. The overriding
 * a(key, position) opens a trace, writes render metadata into traceMetaSet.c, and then runs the
 * abstract a(false) within adConfiguration's timeout. Failures are recorded on the trace and
 * rethrown: x0_2 and es0 pass through unchanged, and the rest are wrapped. a(J6_2, Boolean) feeds
 * every constructor value into a component builder.
 */
package dramerex

import C7.C0_2

import b.A0_2
import b.J6_2
import b.f2_2
import b.x0_2

import b4.p

import e7.s_2

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeout

abstract class l1(
    protected val traceMetaSet: n83,
    private val baseRequest: p,
    private val requestType: tl2,
    private val durationMillis: Long,
    private val count: Int,
    private val adConfiguration: h1_2,
    private val commonConfiguration: tt,
    private val serverTransaction: fs2,
    protected val uniqueRenderId: String,
    private val placementIdWrapper: p62,
) : f2_2 {
    /**
     * Every call is an overload of a, resolved by the static type of its argument, and the same
     * builder is returned.
     */
    fun a(componentBuilder: J6_2, inActivityScope: Boolean): J6_2 {
        return componentBuilder
            .a(adConfiguration)
            .a(commonConfiguration)
            .a(serverTransaction)
            .a(traceMetaSet.a)
            .a(traceMetaSet.b)
            .a(traceMetaSet.c)
            .a(traceMetaSet.d)
            .a(requestType)
            .a(baseRequest)
            .a(durationMillis)
            .a(inActivityScope)
            .a(count)
            .a(placementIdWrapper)
    }

    fun c(): h1_2 = adConfiguration

    fun d(): p = baseRequest

    fun e(): tl2 = requestType

    fun f(): fs2 = serverTransaction

    /**
     * Subclass render step; the override below only ever passes false.
     */
    abstract suspend fun a(inActivityScope: Boolean): A0_2

    override suspend fun a(
        key: String,
        position: Int,
    ): A0_2 {
        // Wrap with Trace
        l83.a(
            ts0.CUI_NAME_ADREQUEST_MEDIATION_ADAPTER,
            s_2.a,
            true,
        ).use { trace ->
            try {
                l83.a().a(traceMetaSet)
                // Add metadata to the trace.
                traceMetaSet.c.a = uniqueRenderId
                traceMetaSet.c.c = key
                traceMetaSet.c.b_3 = position
                traceMetaSet.c.d = adConfiguration.f
                traceMetaSet.c.g = adConfiguration.b()

                val renderedAd: A0_2 =
                    try {
                        // Takes the timeout in milliseconds from adConfiguration.a() and cancels
                        // the block if it runs longer.
                        withTimeout(adConfiguration.a()) {
                            a(false)
                        }
                    } catch (e: C0_2) {
                        // A C0_2 thrown here becomes an as0 result carrying the timeout text and
                        // is returned, not thrown.
                        as0("Timed out while waiting ${adConfiguration.a()} for rendering.", e)
                    }
                // Only tr0 results go to a93.a. Other results are returned as they are.
                if (renderedAd is tr0) {
                    a93.a(renderedAd)
                }
                return renderedAd
            } catch (e: Throwable) {
                // Runs for every failure, including x0_2, which is rethrown without trace.a.
                trace.b(e)
                if (e is x0_2) {
                    throw e
                }
                trace.a(e)
                // Map failures to the SDK's own exception types.
                when (e) {
                    is C0_2 -> throw it0(e)
                    is CancellationException -> throw hr0(e)
                    is es0 -> throw e
                    else -> throw mr0(e)
                }
            }
        }
    }
}
