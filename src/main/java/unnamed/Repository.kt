/*
 * Keeps keyed amounts for each context and runs every write on a worker thread, behind a suspend
 * call that Java code can drive. execute enters load, which suspends while a CompletableFuture
 * stores the amount and copies the map. The future's completion resumes the state, and load then
 * runs again to answer the copy.
 */
package unnamed

import android.content.Context
import java.util.WeakHashMap
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Holds the context whose repository a [FetchTask] writes to; it may change between calls. */
class ContextHolder(var context: Context)

/** The key that a value is stored under. */
class TextSource(val key: String)

/** A value to store and where to store it. */
class Request(val source: TextSource, val amount: Double)

/** A write that a [Repository] carries out. */
class Operation(val request: Request)

/** The work of one write, held by [ResultContinuation] while it waits: the values left after it. */
class ResultDelegate : CompletableFuture<Map<String, Double>>()

/** Keeps the one [Repository] of each context. */
object RepositoryProvider {
    /**
     * Weak keys let a repository go once its context is unreachable; a wrapper around a context
     * counts as a different key.
     */
    private val repositories = WeakHashMap<Context, Repository>()

    /**
     * Synchronized because WeakHashMap is not thread-safe, so concurrent first calls for one
     * context share a single repository.
     */
    @JvmStatic
    @Synchronized
    fun forContext(context: Context): Repository = repositories.getOrPut(context) { Repository() }
}

/** The amounts stored for one context, written off the caller's thread. */
class Repository {
    /**
     * Insertion-ordered: a repeated key keeps its first place and takes the new amount.
     */
    private val values = LinkedHashMap<String, Double>()

    /** Stores the operation's amount under its key and answers the values stored after it. */
    suspend fun execute(operation: Operation): Any? =
        suspendCoroutineUninterceptedOrReturn { load(operation, it) }

    /**
     * The suspend step of [execute], as compiled Kotlin writes it: the first call starts the
     * write and suspends; [ResultContinuation] calls again, with no operation, once it is done.
     */
    fun load(operation: Operation?, continuation: Continuation<Any?>): Any? {
        // The sign bit marks a resumption: it is cleared and the state is reused, so MIN_VALUE + 1
        // becomes 1. Any other continuation means a fresh call and gets new state.
        val state = if (continuation is ResultContinuation && continuation.resultState and Int.MIN_VALUE != 0) {
            continuation.resultState -= Int.MIN_VALUE
            continuation
        } else {
            ResultContinuation(this, continuation as ContinuationBase)
        }
        if (state.resultState == 0) {
            val request = operation!!.request
            val work = ResultDelegate()
            // Set before the write starts, because its completion may resume on the worker at
            // once.
            state.delegate = work
            state.resultState = 1
            work.whenComplete { _, _ -> state.resumeWith(Result.success(Unit)) }
            work.completeAsync {
                synchronized(values) {
                    values[request.source.key] = request.amount
                    // Copied under the lock so that a later write cannot change this answer.
                    LinkedHashMap(values)
                }
            }
            return COROUTINE_SUSPENDED
        }
        // The write is done: join() answers at once, or throws what the write threw.
        return state.delegate!!.join()
    }
}
