package app.account

/** Action vide acceptant un Boolean — remplace `{ _ -> }`. */
object NoopBooleanAction : (Boolean) -> Unit {
    /**
     * Used where a Boolean result must be supplied but is ignored, as with the avatar update.
     */
    override fun invoke(p1: Boolean) {}
}
