/*
 * Writes 11 after field marker 1 and 33 after marker 3, rewinds, and expects readField(3) to stop
 * right before 33 and a fresh reader from the start to report field 2 missing.
 */
package app.parcel

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelReaderTest {
    @Test
    fun findsWrittenFieldAndReportsMissingOne() {
        val parcel = Parcel.obtain()
        val writer = ParcelReader(parcel)
        writer.setOutputField(1)
        parcel.writeInt(11)
        writer.setOutputField(3)
        parcel.writeInt(33)
        parcel.setDataPosition(0)

        val reader = ParcelReader(parcel)
        assertTrue(reader.readField(3))
        assertEquals(33, parcel.readInt())
        parcel.setDataPosition(0)
        assertFalse(ParcelReader(parcel).readField(2))
        parcel.recycle()
    }
}
