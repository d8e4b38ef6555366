package app.factories

import java.util.concurrent.ThreadFactory

/**
 * Creates threads with the given name and daemon flag.
 */
class DaemonThreadFactory (private val name: String, private val daemon: Boolean) : ThreadFactory {
    /**
     * All threads from one factory share the same unnumbered name.
     */
    override fun newThread(runnable: Runnable) = Thread(runnable, name).apply { isDaemon = daemon }
}
