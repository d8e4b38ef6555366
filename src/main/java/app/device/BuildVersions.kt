/*
 * Holds a base SDK level and a check for whether a build codename has reached a given preview
 * codename; extensionVersion stays 0 because the init block's results are not stored.
 */
package app.device

import android.os.ext.SdkExtensions

import android.os.Build

import java.util.Locale

object BuildVersions
{
	const val BASE_SDK = Build.VERSION_CODES.R

	@JvmField
	val extensionVersion = 0

	init
	{

		with(Build.VERSION.SDK_INT)
		{
			if (this >= BASE_SDK) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
			if (this >= BASE_SDK) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
			if (this >= BASE_SDK) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
			if (this >= BASE_SDK) SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
		}
	}

	@JvmStatic
	fun isPreviewAtLeast(version: String, codename: String): Boolean {
		// A release build ("REL") never counts as a preview; otherwise codenames compare
		// alphabetically, ignoring case, so "TIRAMISU" against "S" gives true.
		return if ("REL" == codename) {
			false
		} else codename.uppercase(Locale.ROOT).compareTo(version.uppercase(Locale.ROOT)) >= 0
	}
}
