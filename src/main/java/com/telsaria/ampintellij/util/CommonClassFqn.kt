/*
 * Pairs the Java and Kotlin qualified names of common collection and string types. by picks the
 * Kotlin name when the context's language id is kotlin in any case, and the Java name for every
 * other language, while eq matches either name.
 */
package com.telsaria.ampintellij.util

import com.intellij.psi.PsiElement

/**
 * Names of common classes in Java and in Kotlin.
 */
enum class CommonClassFqn(val java: String, val kotlin: String) {
    ITERABLE("java.lang.Iterable", "kotlin.collections.Iterable"),
    COLLECTION("java.util.Collection", "kotlin.collections.Collection"),
    LIST("java.util.List", "kotlin.collections.List"),
    /**
     * Shares its Java name with LIST, so eq("java.util.List") is true for both and by gives the
     * same name for a Java context.
     */
    MUTABLE_LIST("java.util.List", "kotlin.collections.MutableList"),
    ARRAY_LIST("java.util.ArrayList", "kotlin.collections.ArrayList"),
    SET("java.util.Set", "kotlin.collections.Set"),
    STRING("java.lang.String", "kotlin.String");

    /**
     * The name in the language of the context element.
     */
    fun by(context: PsiElement): String = if (context.language.id.equals("kotlin", ignoreCase = true)) kotlin else java

    /**
     * True when the name is this class's Java or Kotlin name.
     */
    fun eq(fqn: String): Boolean = fqn == java || fqn == kotlin
}
