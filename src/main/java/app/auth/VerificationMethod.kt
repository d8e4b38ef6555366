package app.auth

/** Méthode de connexion choisie : SMS, e-mail ou Google. */
enum class VerificationMethod {
    SMS, EMAIL, GOOGLE;

    /** Un pays du sélecteur d'indicatif. */
    class CountryCode(val flag: String, val name: String, val prefix: String)

    companion object {
        val COUNTRY_CODES = listOf(
            CountryCode("🇫🇷", "France", "+33"),
            CountryCode("🇧🇪", "Belgique", "+32"),
            CountryCode("🇨🇭", "Suisse", "+41"),
            CountryCode("🇨🇦", "Canada", "+1"),
            CountryCode("🇲🇦", "Maroc", "+212"),
            CountryCode("🇱🇺", "Luxembourg", "+352"),
            CountryCode("🇬🇧", "Royaume-Uni", "+44"),
        )
    }
}
