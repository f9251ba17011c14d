/*
 * Represents a method name as a value computed lazily, with decorators that wrap another
 * MethodName and derive a new name from its value when first read. Decorators can be chained, for
 * example an Impl prefixed with a class name and then made valid as a bean method.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampsbb.kafka.util.NameGenerator
import com.intellij.psi.PsiClass
import com.intellij.psi.util.ClassUtil

interface MethodName {

    val value: String

    /**
     * For example, className "com.x.OrderEvent<String>" and value "consumerFactory" give
     * "orderEventConsumerFactory": generics are cut, the simple name is decapitalized, and the
     * wrapped value is capitalized.
     */
    fun withClassNamePrefix(className: String): MethodName {
        return object : MethodName {
            override val value: String by lazy {
                val classNameWithoutGenerics = className.substringBefore("<")
                ClassUtil.extractClassName(classNameWithoutGenerics).decapitalize() + this@MethodName.value.capitalize()
            }
        }
    }

    /**
     * Delegates to NameGenerator.validBeanMethod for ownerClass, passing the wrapped value as the
     * base name; this runs only on first access.
     */
    fun withValidBeanMethod(ownerClass: PsiClass): MethodName {
        return object : MethodName {
            override val value: String by lazy {
                NameGenerator
                    .validBeanMethod(ownerClass.project, ownerClass)
                    .generateName(this@MethodName.value)
            }
        }
    }

    class Impl(override val value: String) : MethodName
}
