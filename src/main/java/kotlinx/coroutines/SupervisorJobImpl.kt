package kotlinx.coroutines

class SupervisorJobImpl(parent: Job?) : JobSupport(true), Job {
    init { F(parent) }
    /**
     * Set once, after init runs F(parent), since initializers follow declaration order. z()
     * returns this cached value.
     */
    @JvmField
    val l: Boolean = T()

    // Walks up the parent chain; true if any ancestor job reports z()
    fun T(): Boolean {
        var xParent = _parentHandle
        while (xParent != null && xParent is ChildHandleNode) {
            val job = xParent.job
            if (job.z()) return true
            xParent = job._parentHandle
        }
        return false
    }

    override fun z(): Boolean = l
    override fun n(cause: Throwable) = false
    override fun A() = true
}
