// Stand-in for the Kotlin plug-in's KaConstantValue: the value of a compile-time constant.
package org.jetbrains.kotlin.analysis.api.base

/**
 * Byte, short, float and unsigned constants, which the plug-in has, have no kind here.
 */
sealed class KaConstantValue {
    abstract val value: Any?

    class StringValue(override val value: String) : KaConstantValue()
    class BooleanValue(override val value: Boolean) : KaConstantValue()
    class IntValue(override val value: Int) : KaConstantValue()
    class LongValue(override val value: Long) : KaConstantValue()
    class DoubleValue(override val value: Double) : KaConstantValue()
    class CharValue(override val value: Char) : KaConstantValue()
    object NullValue : KaConstantValue() { override val value: Any? get() = null }
    class ErrorValue(val errorMessage: String) : KaConstantValue() { override val value: Any? get() = null }
}
