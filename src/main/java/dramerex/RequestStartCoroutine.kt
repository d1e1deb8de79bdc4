/*
 * Calls a on the cm receiver, with null typed as q50? to fix the argument type.
 */
package dramerex

internal suspend fun cm.runWithoutArgument() {
    a(null as q50?)
}
