/*
 * Answers type questions about PSI types and classes: whether they are throwable, temporal,
 * numeric, boolean, text or UUID. It also lists the classes a method declares it throws and gives
 * a Java form of a type. Class types go through inheritance checks, while primitives are matched
 * against fixed PsiTypes lists.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.codeInspection.isInheritorOf
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.util.PsiTypesUtil

fun PsiType.isThrowable(project: Project): Boolean {
    val pc = project.findLibraryClass("java.lang.Throwable") ?: return false
    val throwable = PsiTypesUtil.getClassType(pc)
    // Primitive and array types fail the PsiClassType test, so int is never throwable. Throwable
    // itself passes, since a type is assignable from itself.
    return this is PsiClassType && throwable.isAssignableFrom(this)
}

val PsiClass.isThrowable: Boolean
    get() {
        val pc = project.findLibraryClass("java.lang.Throwable") ?: return false
        // This is a deep inheritor check. Unlike the PsiType form, the class Throwable itself
        // gives false here.
        return isInheritor(pc, true)
    }

/**
 * References that do not resolve are dropped, so the list can be shorter than the throws clause.
 */
fun PsiMethod.throwsClasses(): List<PsiClass> = throwsList.referencedTypes.mapNotNull { it.resolve() }

val PsiType.isTemporal: Boolean
    get() {
        this as? PsiClassType ?: return false

        return this.isInheritorOf("java.time.temporal.Temporal") || isInheritorOf("java.util.Date")
    }

/**
 * Only the int, double, long and float primitives count, so primitive short, byte and char give
 * false.
 */
val PsiType.isNumber: Boolean
    get() = isInheritorOf("java.lang.Number") || this in listOf(
        PsiTypes.intType(), PsiTypes.doubleType(), PsiTypes.longType(), PsiTypes.floatType()
    )

val PsiType.isDouble: Boolean
    get() = isInheritorOf("java.lang.Double") || this in listOf(PsiTypes.doubleType())

val PsiType.isInt: Boolean
    get() = isInheritorOf("java.lang.Integer") || this in listOf(PsiTypes.intType())

val PsiType.isBoolean: Boolean
    get() = isInheritorOf("java.lang.Boolean") || this in listOf(PsiTypes.booleanType())

val PsiType.isCharSequence: Boolean
    get() = isInheritorOf("java.lang.CharSequence")

val PsiType.isUUID: Boolean
    get() = isInheritorOf("java.util.UUID")

/** The checks above called as functions, e.g. type.isTemporal(). */
@JvmName("isTemporalType")
fun PsiType.isTemporal(): Boolean = isTemporal

/**
 * Without a JVM name, this function and the isNumber getter would both compile to
 * isNumber(PsiType).
 */
@JvmName("isNumberType")
fun PsiType.isNumber(): Boolean = isNumber

@JvmName("isCharSequenceType")
fun PsiType.isCharSequence(): Boolean = isCharSequence

fun PsiType.toJavaType(project: Project): PsiType {
    return PlatformSpecificTypeProvider.getInstance(project)
        .getPlatformSpecificType(JavaLanguage.INSTANCE, this, false)
}
