package app.account

/** Relance la mise à jour du téléphone si le fragment est attaché. */
class ProfileReloadAction(
    private val fragment: ProfileFragment,
    private val localNumber: String,
    private val countryCode: String,
    private val displayPhone: String
) : () -> Unit {
    override fun invoke() {
        // Does nothing once the fragment is detached.
        if (fragment.isAdded) fragment.updatePhone(localNumber, countryCode, displayPhone)
    }
}
