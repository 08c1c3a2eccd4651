package reflect

import app.util.d_2
import app.util.t_2
import app.lookup.b_2

public val <T : Any> b_2<T>.java: Class<T>
    get() {
        // Assumes the receiver is a d_2. Any other implementation throws ClassCastException.
        val jClass = (this as d_2).a()
        if (!jClass.isPrimitive) @Suppress("UNCHECKED_CAST") return jClass as Class<T>

        // Primitive classes map to their boxed types, for example int to Integer and void to Void.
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
 * The result of t_2.b is cast without a check.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: b_2<T>
    get() = t_2.b(this) as b_2<T>
