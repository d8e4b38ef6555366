/*
 * Holds one group row's name, PIN and connection state. Equality and hashing are written by hand
 * over all three fields, so two groups differing only in connected are unequal.
 */
package app.account2

class ClientGroup(
    val name: String,
    val pin: String,
    var connected: Boolean = false
) {

    override fun toString(): String {
        return "ClientGroupItem(name=" + this.name + ", pin=" + this.pin + ", isConnected=" + this.connected + ")"
    }

    override fun hashCode(): Int {
        // Computed as (pin.hashCode() + name.hashCode() * 31) * 31 + connected.hashCode(). Because
        // connected is mutable, changing it while the object sits in a hash set moves its hash.
        return (this.pin.hashCode() + this.name.hashCode() * 31) * 31 + this.connected.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ClientGroup) {
            return false
        }
        val clientGroup = other
        if (this.name != clientGroup.name || this.pin != clientGroup.pin || this.connected != clientGroup.connected) {
            return false
        }
        return true
    }

}
