/*
 * Bridges a Play services success callback to a function stored as Any, so one listener class can
 * serve callers of different shapes. Each recognised kind casts the stored callback to a
 * one-argument function and forwards the task result to it unchanged. Adapter callbacks such as
 * UserLookupCallback and NicknameLookupCallback are passed in this way to interpret that result.
 */
package app.account2

import com.google.android.gms.tasks.OnSuccessListener

class SuccessListener(
    private val callback: Any,
    private val kind: Int,
) : OnSuccessListener<Any> {
    /**
     * Kinds 0 to 14 expect a (Any?) -> Unit and pass the result through unchanged.
     */
    override fun onSuccess(o: Any?) {
        // A kind outside 0 to 14 matches no branch, so the result is dropped and no callback runs.
        when (kind) {
            0 -> {
                // The generic parameter types are not checked at runtime. Only a callback that is
                // not a one-argument function throws ClassCastException here, and a wrong argument
                // type fails later, inside the callback.
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            1 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            2 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            3 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            4 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            5 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            6 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            7 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            8 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            9 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            10 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            11 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            12 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            13 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
            14 -> {
                val l = callback as (Any?) -> Unit
                l.invoke(o)
                return
            }
        }
    }
}
