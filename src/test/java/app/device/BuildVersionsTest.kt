/*
 * Checks isPreviewAtLeast: true when the second codename sorts at or after the first, ignoring
 * case, and false when it is REL.
 */
package app.device

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: reaching the object runs its init, which reads Build.VERSION.
@RunWith(RobolectricTestRunner::class)
class BuildVersionsTest {
    @Test
    fun comparesCodenamesIgnoringCaseAndNeverCountsReleases() {
        assertTrue(BuildVersions.isPreviewAtLeast("Tiramisu", "UPSIDEDOWNCAKE"))
        assertTrue(BuildVersions.isPreviewAtLeast("tiramisu", "TIRAMISU"))
        assertFalse(BuildVersions.isPreviewAtLeast("UpsideDownCake", "TIRAMISU"))
        // A release build never counts as a preview.
        assertFalse(BuildVersions.isPreviewAtLeast("A", "REL"))
    }
}
