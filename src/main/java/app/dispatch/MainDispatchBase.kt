package app.dispatch

import kotlinx.coroutines.a1_2
import kotlinx.coroutines.l2_2

/**
 * Sealed, so no subclass can be declared outside this module.
 */
sealed class MainDispatchBase : l2_2(), a1_2
