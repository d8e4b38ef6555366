/*
 * Adapts a Kotlin function to a Play services task success listener; every listenerType value,
 * including unknown ones, passes the task result to the callback unchanged.
 */
package app.group

import com.google.android.gms.tasks.OnSuccessListener

class FunctionSuccessListener(
    private val callback: (Any?) -> Any?,
    private val listenerType: Int
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        when (listenerType) {
            0 -> {
                callback.invoke(result)
            }
            1, 2, 3, 4, 5 -> {
                callback.invoke(result)
            }
            else -> callback.invoke(result)
        }
    }
}
