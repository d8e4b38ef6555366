package app.factories

import app.auth.AuthResultCallback
import app.auth.ErrorCallback
import app.auth.GroupListFragment
import app.auth.LoginMethodFragment
import app.auth.ReloginClickListener
import app.account2.AccountManager

import W0.p_2

import coil.ImageLoader
import coil.request.ImageRequest

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import okhttp3.Call
import okhttp3.EventListener

/**
 * Which interface method is called and mode together decide how target is cast, so a mismatched
 * pair throws ClassCastException.
 */
class CallbackAdapter(
    private val target: Any,
    private val mode: Int
) : EventListener.Factory, p_2, b.b_2<Any?>, coil.EventListener.Factory, SuccessContinuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?> {
    override fun then(p1: Any?): Task<Any?> {
        return DefaultFirebaseAppCheck.c(target as DefaultFirebaseAppCheck, p1 as AppCheckToken)
    }

    @Throws(FirebaseFirestoreException::class)
    override fun then(p1: Task<Any?>): Any? {
        return Transaction.a(target as Transaction, p1)
    }

    override fun a(p1: Any?) {
        val that = target
        // This local target shadows the property and holds mode, not the object.
        val target = mode
        val that2 = p1 as b.a_2
        // Mode 4 passes the Google sign-in result to the group list screen; every other mode
        // assumes a LoginMethodFragment.
        when (target) {
            4 -> {
                val fragment = that as GroupListFragment
                // Loading is hidden before the result is handed on.
                fragment.hideLoading()
                AccountManager.handleGoogleSignInResult(
                    that2.b,
                    ReloginClickListener.GROUP_LIST,
                    ErrorCallback(fragment, 0)
                )
            }
            else -> {
                val fragment = that as LoginMethodFragment
                fragment.hideLoading()
                AccountManager.handleGoogleSignInResult(that2.b, ReloginClickListener.LOGIN_METHOD, AuthResultCallback(fragment, 0))
            }
        }
    }

    override fun b(call: Call): EventListener {
        // Every call gets the same listener instance.
        return target as EventListener
    }

    override fun create(request: ImageRequest): coil.EventListener {
        return ImageLoader.Builder.d(target as coil.EventListener, request)
    }

    override fun handle(p1: Provider<Any?>) {
        when (mode) {
            // Mode 9 routes to the App Check token provider; any other mode to the auth
            // credentials provider.
            9 -> FirebaseAppCheckTokenProvider.a(target as FirebaseAppCheckTokenProvider, p1)
            else -> FirebaseAuthCredentialsProvider.b(target as FirebaseAuthCredentialsProvider, p1)
        }
    }
}
