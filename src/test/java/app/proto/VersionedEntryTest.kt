/*
 * Round-trips an entry with only keyValue set through its bytes: the key keeps its é, the unset
 * version reads 0, and re-serializing gives identical bytes.
 */
package app.proto

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class VersionedEntryTest {
    @Test
    fun keyValueRoundTripsThroughBytes() {
        val builder = VersionedEntry.newBuilder()
        builder.setKeyValue(ByteString.copyFromUtf8("clé"))
        val entry = builder.build() as VersionedEntry
        val parsed = VersionedEntry.parseFrom(entry.toByteString())
        assertEquals(ByteString.copyFromUtf8("clé"), parsed.keyValue)
        assertEquals(0, parsed.version)
        assertEquals(entry.toByteString(), parsed.toByteString())
    }
}
