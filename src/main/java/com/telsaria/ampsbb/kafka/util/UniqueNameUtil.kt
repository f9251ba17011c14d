/*
 * Produces a name that is not yet taken by appending nothing, or else the smallest counter from 1
 * to 100, to a base name. One variant checks a class's methods, including inherited ones; the
 * other checks a caller-supplied predicate.
 */
package com.telsaria.ampsbb.kafka.util

import com.intellij.psi.PsiClass

object UniqueNameUtil {

    fun createUniqueMethodName(methodName: String, psiClass: PsiClass): String {
        val methodNames = psiClass.allMethods.map { it.name }

        // The bare name is tried first, then foo1 up to foo100. If foo and foo1 are taken, this
        // returns foo2; if all 101 are taken, it throws.
        return (0..100)
                .map { if (it == 0) "" else it.toString() }
                .map { methodName + it }
                .firstOrNull { it !in methodNames }
                ?: throw IllegalStateException("Too many iterations")
    }

    fun createUniqueName(name: String, isUnique: (String) -> Boolean): String {
        return (0..100)
                .map { if (it == 0) "" else it.toString() }
                .map { name + it }
                .firstOrNull(isUnique)
                ?: throw IllegalStateException("Too many iterations")
    }
}
