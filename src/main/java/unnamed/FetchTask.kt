package unnamed

class FetchTask(
    private val key: String,
    private val holder: ContextHolder,
    private val amount: Double
) {
    // Runs an operation built from the key and amount against the repository of the holder's context
    suspend operator fun invoke() = TextSource(key)
        .let {
            // Context is read on every call, so later changes to the holder apply.
            val context = holder.context
            RepositoryProvider.forContext(context).execute(Operation(Request(it, amount)))
        }
}
