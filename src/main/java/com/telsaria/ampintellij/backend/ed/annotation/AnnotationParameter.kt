/*
 * Defines the attribute values an AnnotationModel holds, which AnnotationRenderer turns into text
 * according to their class. The two layout flags, isOnNewLine and isMultiline, can only be
 * switched on, through onNewLine and multiline. Both of these return the same object, so calls can
 * be chained.
 */
package com.telsaria.ampintellij.backend.ed.annotation

/** A value of an annotation attribute. */
interface Parameter

/** A value of an annotation attribute, written out by an [AnnotationRenderer]. */
abstract class AnnotationParameter : Parameter {
    /** The value starts on a line of its own. */
    var isOnNewLine: Boolean = false
        private set

    /**
     * No call clears the flag, so once set it stays set for the object's lifetime.
     */
    fun onNewLine(): AnnotationParameter = apply { isOnNewLine = true }
}

/** A string: quoted when [needWrap], else written as it is (a constant's name, a literal already quoted). */
class StringParameter @JvmOverloads constructor(val value: String, val needWrap: Boolean = true) : AnnotationParameter()

class IntParameter(val value: Int) : AnnotationParameter()

class LongParameter(val value: Long) : AnnotationParameter()

class BooleanParameter(val value: Boolean) : AnnotationParameter()

/** A class literal of the class with this qualified name. */
class ClassParameter(val fqn: String) : AnnotationParameter()

/** A reference written as it is: an enum constant, a constant, an expression. */
class ReferenceParameter(val text: String) : AnnotationParameter()

/** An array of values; [multiline] puts each on a line of its own. */
class ArrayParameter(value: List<AnnotationParameter>) : AnnotationParameter() {
    /**
     * A copy of the given list, so the caller can change that list afterwards without affecting
     * this array.
     */
    val value: List<AnnotationParameter> = value.toList()

    var isMultiline: Boolean = false
        private set

    fun multiline(): ArrayParameter = apply { isMultiline = true }

    companion object {
        /**
         * A one-element array; JavaAnnotationRenderer writes it without braces unless it is
         * multiline.
         */
        @JvmStatic
        fun single(value: AnnotationParameter): ArrayParameter = ArrayParameter(listOf(value))
    }
}
