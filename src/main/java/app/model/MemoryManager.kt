package app.model

/** Cache de la session : données du compte publiées (AccountManager.buildAccountMap). */
object MemoryManager {
    var accountCache: Map<String, Any> = emptyMap()
        private set

    fun setSessionCache(map: Map<String, Any>) {
        accountCache = map
    }
}
