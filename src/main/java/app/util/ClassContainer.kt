package app.util

/**
 * Identifies a container by its Java class alone: moduleName is never stored and plays no part in
 * equality.
 */
internal class ClassContainer(override val jClass: Class<*>, moduleName: String) : ClassBasedDeclarationContainer {
    override fun equals(other: Any?): Boolean =
            other is ClassContainer && jClass == other.jClass

    override fun hashCode(): Int =
            jClass.hashCode()

    override fun toString(): String =
            jClass.toString() + " (Kotlin reflection is not available)"
}
