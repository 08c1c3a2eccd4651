package te

import kotlin.reflect.KCallable

/**
 * Joins KCallable and Function for the same R; adds no members.
 */
interface d_2<R> : KCallable<R>, Function<R>
