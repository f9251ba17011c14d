// Stand-in for the Kotlin plug-in's analysis types: a type named by its class, with its arguments and nullability.
package org.jetbrains.kotlin.analysis.api.types

import org.jetbrains.kotlin.analysis.api.symbols.KaClassLikeSymbol
import org.jetbrains.kotlin.name.ClassId

class KaTypeNullability private constructor(val isNullable: Boolean) {
    companion object {
        @JvmField val NULLABLE = KaTypeNullability(true)
        @JvmField val NON_NULLABLE = KaTypeNullability(false)
    }
}

abstract class KaType {
    abstract val nullability: KaTypeNullability
    val isMarkedNullable: Boolean get() = nullability.isNullable

    /** The type as written in source: qualified class name, arguments, question mark. */
    abstract fun render(qualified: Boolean): String
    override fun toString(): String = render(true)
}

/** A type whose class is known by its id; its symbol, when given, is the class it names. */
class KaClassType(
    val classId: ClassId,
    val typeArguments: List<KaType>,
    override val nullability: KaTypeNullability,
    internal val classSymbol: KaClassLikeSymbol?,
) : KaType() {
    override fun render(qualified: Boolean): String {
        val name = if (qualified) classId.asFqNameString() else classId.shortClassName.asString()
        // Arguments are plain types, so a star or in/out projection, which the plug-in's type
        // arguments carry, is never rendered.
        val args = if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">") { it.render(qualified) }
        return name + args + if (nullability.isNullable) "?" else ""
    }
}

/** A type written in source that names no known class: kept as written. */
class KaErrorType(val text: String, override val nullability: KaTypeNullability) : KaType() {
    override fun render(qualified: Boolean): String = text
}

val KaType.symbol: KaClassLikeSymbol? get() = (this as? KaClassType)?.classSymbol
