package te

/**
 * Joins a_2 and ce.c_2 for the same R; adds no members.
 */
interface d_2<R> : a_2<R>, ce.c_2<R>
