/*
 * Holds a user's profile fields, and because every property has a default Kotlin also generates a
 * no-argument constructor.
 */
package app.account2

data class UserProfile(
    val uid: String = "",
    val nickname: String = "",
    val avatarIndex: Int = 0,
    val avatarUrl: String = "",
    val email: String = "",
    val phone: String = "",
    val countryCode: String = "+33",
    val createdAt: Long = 0L,
    val role: String = "free"
)
