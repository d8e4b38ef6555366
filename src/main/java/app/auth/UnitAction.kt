/*
 * A no-op zero-argument action: every kind, including the three shared companion instances, does
 * nothing when invoked.
 */
package app.auth

import kotlin.jvm.internal.Lambda

class UnitAction(
    arity: Int,
    private val kind: Int,
) : Lambda<Unit>(arity), () -> Unit {

    companion object {

        val first = UnitAction(0, 0)

        val second = UnitAction(0, 1)

        val third = UnitAction(0, 2)
    }

    override fun invoke() {
        when (kind) {
            0 -> Unit
            1 -> Unit
            else -> Unit
        }
    }
}
