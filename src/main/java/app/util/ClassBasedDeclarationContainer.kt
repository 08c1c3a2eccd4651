package app.util

/**
 * A declaration container backed by a Java class, such as ClassContainer.
 */
interface ClassBasedDeclarationContainer {
    val jClass: Class<*>
}
