/*
 * Builds a SemaphoreSegment from a Long and a preceding segment, passing 0 as the third argument.
 */
package app.sync

object SemaphoreSegmentCreator : Function2<Long?, SemaphoreSegment?, SemaphoreSegment?>
{
    override fun invoke(p1: Long?, p2: SemaphoreSegment?): SemaphoreSegment
    {
        // A null first argument fails the Number cast and throws.
        return SemaphoreSegment((p1 as Number).toLong(), p2, 0)
    }
}
