package app.account2

import app.account.ProfileFragment

/** Résultat de l'enregistrement d'un avatar prédéfini : applique l'index et réaffiche le profil. */
class UpdateAvatarCallback(
    private val owner: ProfileFragment,
    private val position: Int,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (!ok || !owner.isAdded) return
        owner.profile = owner.profile?.copy(avatarIndex = position, avatarUrl = "")
        owner.bindProfile(owner.profile)
    }
}
