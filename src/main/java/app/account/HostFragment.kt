/*
 * Hosts the account screens inside hostContainer, swapping child fragments: AuthTabsFragment when
 * signed out, ProfileFragment when signed in, and VerifyCodeFragment for entering a code.
 * onViewCreated picks the first screen from the current sign-in state. The auth state listener is
 * attached in onStart and detached in onStop, so it only runs while the fragment is started. The
 * navigate helpers only forward to showGroupScreen or showVerification.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.account2.AccountManager
import app.auth.AuthTabsFragment
import app.auth.VerificationMethod
import app.auth.VerifyCodeFragment

class HostFragment : Fragment() {

    private val auth         get() = AccountManager.auth
    var userId: String? = null

    /**
     * Kept in a field so the same instance added in onStart is removed in onStop.
     */
    val authStateListener =
        ProfileAuthListener(this)

    fun showStartScreen() {
        // With a back stack entry, such as the "verify" screen, popping goes back to the screen
        // beneath it instead of building a new auth screen.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            childFragmentManager.commit {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.hostContainer, AuthTabsFragment(), null)
            }
        }
    }

    fun showGroupScreen() {
        // All entries are popped immediately so the replace runs on an empty stack; pressing back
        // then cannot return to the verification screen.
        repeat(childFragmentManager.backStackEntryCount) {
            childFragmentManager.popBackStackImmediate()
        }
        childFragmentManager.commit {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(R.id.hostContainer, ProfileFragment(), null)
        }
    }

    fun showVerification(verificationId: String, phone: String, isNew: Boolean) {
        val fragment = VerifyCodeFragment()
        fragment.arguments = bundleOf(
            "verificationId" to verificationId,
            "phone"          to phone,
            "isNew"          to isNew
        )
        childFragmentManager.commit {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(R.id.hostContainer, fragment, null)
            // The "verify" entry lets showStartScreen pop back to the screen that started
            // verification.
            addToBackStack("verify")
        }
    }

    fun navigateToJoinNetwork() = showGroupScreen()

    /**
     * isNewUser does not change the destination.
     */
    fun navigateToMainApp(isNewUser: Boolean) = showGroupScreen()

    /**
     * Only verificationId, phone and isNewAccount are passed on; method, credentials and nickname
     * are not used.
     */
    fun navigateToOtpVerify(phone: String, verificationId: String, isNewAccount: Boolean, method: VerificationMethod, credentials: Map<String, String>, nickname: String) =
        showVerification(verificationId, phone, isNewAccount)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_host, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // userId is captured from the current user before the first screen is chosen; it is null
        // when no one is signed in.
        userId = AccountManager.currentUser?.uid
        if (AccountManager.isSignedIn()) showGroupScreen()
        else showStartScreen()
    }

    override fun onStart() {
        super.onStart()
        auth.addAuthStateListener(authStateListener)
    }

    override fun onStop() {
        super.onStop()
        auth.removeAuthStateListener(authStateListener)
    }
}
