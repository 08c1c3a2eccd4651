package room.coroutines

import android.os.Build
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CoroutineRoomExecutor {

    companion object {
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            signal: CancellationSignal,
            callable: Callable<R>
        ): R {

            // When both db.isOpen and db.inTransaction() hold, the callable runs inline on the
            // caller without suspending or switching dispatcher.
            if (db.isOpen && db.inTransaction()) return callable.call()
            val transactionElement = coroutineContext[TransactionElement]
            // An interceptor from a TransactionElement in the context takes precedence; otherwise
            // inTransaction picks the transaction or the query executor.
            val dispatcher = transactionElement?.transaction ?:
            if (inTransaction) db.transactionExecutor.asCoroutineDispatcher() else db.queryExecutor.asCoroutineDispatcher()
            // Both the callable's result and any throwable it raises resume the suspended caller.
            return suspendCancellableCoroutine {
                val job = GlobalScope.launch(dispatcher) {
                    try {
                        val result = callable.call()
                        it.resume(result)
                    } catch (throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }
                }
                // Cancelling the caller cancels the launched job and, on API 16 and later, the
                // signal too.
                it.invokeOnCancellation {
                    if (Build.VERSION.SDK_INT >= 16) {
                        signal.cancel()
                    }
                    job.cancel()
                }
            }
        }
    }

}
