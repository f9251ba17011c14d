/*
 * Everything derives from the array's text: ClassUtil recomputes the package, class name and label
 * on each read, and equality and hash use that text alone.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.util.ClassUtil

/**
 * An array type (arrayFqn is its text, such as "java.lang.Integer[]"), with the basic type of its
 * elements.
 */
class ArrayDatatype(
    private val arrayFqn: String,
    val targetType: Datatypes.BasicDatatype
) : Datatype {

    override val packageName: String
        get() = ClassUtil.extractPackageName(arrayFqn)

    override val className: String
        get() = ClassUtil.extractClassName(arrayFqn)

    override val fqn: String
        get() = arrayFqn

    override val label: String
        get() = className

    override fun toString(): String = arrayFqn

    /**
     * Two arrays with the same text are equal even if their element types differ.
     */
    override fun equals(other: Any?): Boolean = other is ArrayDatatype && other.arrayFqn == arrayFqn

    override fun hashCode(): Int = arrayFqn.hashCode()
}
