package app.util

/** Numéro complet pour la vérification SMS : indicatif suivi des seuls chiffres du numéro local. */
object PhoneNumberFormatter {
    fun format(dialCode: String, number: String): String = dialCode.trim() + number.filter { it.isDigit() }
}
