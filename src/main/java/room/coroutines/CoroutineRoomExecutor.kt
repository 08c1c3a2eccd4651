package room.coroutines

import android.os.Build
import android.os.CancellationSignal
import androidx.room.g0_2
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CoroutineRoomExecutor {

    companion object {
        @JvmStatic
        suspend fun <R> execute(
            db: g0_2,
            inTransaction: Boolean,
            signal: CancellationSignal,
            callable: Callable<R>
        ): R {

            // When both db.v() and db.p() hold, the callable runs inline on the caller without
            // suspending or switching dispatcher.
            if (db.v() && db.p()) return callable.call()
            val transactionElement = coroutineContext[TransactionElement]
            // An interceptor from a TransactionElement in the context takes precedence; otherwise
            // inTransaction picks h_2.b or h_2.a.
            val dispatcher = transactionElement?.transaction ?:
            if (inTransaction) androidx.room.h_2.b(db) else androidx.room.h_2.a(db)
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
