package app.sync

import D2.c_2
import D2.d_2

/**
 * The throwable is never read; only mode picks which steps run.
 */
class CancelHandler(private val owner: d_2, private val waiter: c_2, private val mode: Int) :
    Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        when (mode) {
            0 -> owner.a(waiter.b)
            else -> {
                // Modes other than 0 set d_2.h on owner to waiter.b before calling a.
                d_2.h.set(owner, waiter.b)
                owner.a(waiter.b)
            }
        }
    }
}
