/*
 * Writes fallback values into a flow collector, either after logging a stored-data read error or
 * by choosing one element from an array.
 */
package app.sessions

import android.util.Log

import e1.a_2
import e1.c_2

import kotlinx.coroutines.flow.FlowCollector

import l0.b_2

internal suspend fun reportReadError(
    collector: FlowCollector<b_2>,
    error: Throwable,
) {
    Log.e("FirebaseSessionsRepo", "Error reading stored session data.", error)
    collector.emit(b_2(1 == 1))
}

internal suspend fun emitFallback(collector: FlowCollector<c_2>, payload: Array<c_2>) {
    // An empty array, or one holding only a_2.a, yields a_2.a.
    val fallback = payload.firstOrNull { it != a_2.a } ?: a_2.a
    collector.emit(fallback)
}
