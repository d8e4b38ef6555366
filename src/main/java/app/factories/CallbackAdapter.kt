/*
 * One adapter plays several callback roles for the same held target. As an activity result
 * callback, it hides the sign-in screen's loading state and passes the result intent to
 * AccountManager, choosing the action and result callback by mode. As an OkHttp or Coil event
 * listener factory, it returns the target itself, so that factory use needs a target that already
 * is the listener.
 */
package app.factories

import app.auth.AuthResultCallback
import app.auth.ErrorCallback
import app.auth.AuthFragment
import app.auth.LoginMethodFragment
import app.auth.UnitAction
import app.account2.AccountManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import coil.request.ImageRequest

import okhttp3.Call
import okhttp3.EventListener

class CallbackAdapter(
    private val target: Any,
    private val mode: Int
) : EventListener.Factory, ActivityResultCallback<ActivityResult>, coil.EventListener.Factory {
    override fun onActivityResult(p1: ActivityResult) {
        val that = target
        // The local named target holds the mode, not the held object; that is the object.
        val target = mode
        val that2 = p1
        // Mode 4 passes the Google sign-in result to the sign-in screen; every other mode
        // assumes a LoginMethodFragment.
        when (target) {
            4 -> {
                val fragment = that as AuthFragment
                // Loading is hidden before the result is handled, so it is hidden on both success
                // and error.
                fragment.hideLoading()
                AccountManager.handleGoogleSignInResult(
                    that2.data,
                    UnitAction.first,
                    ErrorCallback(fragment, 0)
                )
            }
            else -> {
                val fragment = that as LoginMethodFragment
                fragment.hideLoading()
                AccountManager.handleGoogleSignInResult(that2.data, UnitAction.second, AuthResultCallback(fragment, 0))
            }
        }
    }

    override fun create(call: Call): EventListener {
        // Every call gets the same listener instance; a target that is not an
        // okhttp3.EventListener throws ClassCastException here.
        return target as EventListener
    }

    override fun create(request: ImageRequest): coil.EventListener {
        return target as coil.EventListener
    }
}
