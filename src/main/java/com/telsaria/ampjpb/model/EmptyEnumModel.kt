/*
 * Enum type known only by its fully qualified name, which has no values. Its package and class
 * name are split from that name on first use, and the class name also serves as its label.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.util.ClassUtil

class EmptyEnumModel(private val myFqn: String) : EnumType() {

    private val myClassName: String by lazy {
        ClassUtil.extractClassName(myFqn)
    }

    private val myPackage: String by lazy {
        ClassUtil.extractPackageName(myFqn)
    }

    override val packageName: String get() = myPackage

    override val className: String get() = myClassName

    override val fqn: String get() = myFqn

    override val label: String get() = myClassName

    override fun getValues(): MutableList<EnumType.Value> = mutableListOf()
}
