package app.util

/**
 * Adds the number of arguments to a function type.
 */
public interface FunctionBase<out R> : Function<R> {
    /**
     * The number of arguments expected by this function.
     *
     * @see Function
     */
    public val arity: Int
}
