/*
 * Same construction as SemaphoreSegmentCreator, but the declared return type is nullable.
 */
package app.sync

object SemaphoreSegmentFactory : Function2<Long?, SemaphoreSegment?, SemaphoreSegment?>
{
    override fun invoke(p1: Long?, p2: SemaphoreSegment?): SemaphoreSegment?
    {
        // A null first argument fails the Number cast and throws.
        return SemaphoreSegment((p1 as Number).toLong(), p2, 0)
    }
}
