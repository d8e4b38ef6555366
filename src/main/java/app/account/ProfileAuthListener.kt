package app.account

import com.google.firebase.auth.FirebaseAuth

class ProfileAuthListener(val host: HostFragment) : FirebaseAuth.AuthStateListener {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        if (!host.isAdded) return
        val newUid = auth.currentUser?.uid
        when {
            newUid == null -> {
                // L'utilisateur s'est déconnecté ou son compte a été supprimé
                host.userId = null
                host.showStartScreen()
            }
            newUid != host.userId -> {
                // Connexion d'un nouvel utilisateur (ou première ouverture avec session existante)
                host.userId = newUid
                host.showGroupScreen()
            }
            else -> {
                // Même utilisateur — recharger le profil si fragment profil affiché
                val current = host.childFragmentManager.findFragmentById(R.id.hostContainer)
                if (current is ProfileFragment) {
                    current.loadProfile()
                }
            }
        }
    }
}
