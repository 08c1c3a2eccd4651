/*
 * Sealed base that combines a main-thread coroutine dispatcher with Delay support.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatchBase : MainCoroutineDispatcher(), Delay
