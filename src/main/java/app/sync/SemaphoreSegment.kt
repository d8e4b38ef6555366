/*
 * Node with an id, a link to its previous segment and a pointers count.
 */
package app.sync

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
