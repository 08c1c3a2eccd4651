/*
 * Extension properties convert between KClass and Java Class. java unwraps the Kotlin class to its
 * backing Java class but swaps any primitive class for its boxed wrapper, and kotlin goes the
 * other way through Reflection.
 */
package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

public val <T : Any> KClass<T>.java: Class<T>
    get() {
        // Assumes the receiver is a ClassBasedDeclarationContainer. Any other implementation throws
        // ClassCastException.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        // Non-primitive classes come back unchanged, e.g. String::class gives java.lang.String.
        if (!jClass.isPrimitive) @Suppress("UNCHECKED_CAST") return jClass as Class<T>

        // Primitives are matched by name, e.g. Int::class has the primitive class int, so it maps
        // to java.lang.Integer.
        return when (jClass.name) {
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }

/**
 * The result of Reflection.getOrCreateKotlinClass is cast without a check.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
