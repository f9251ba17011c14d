@file:JvmName("KtEnumParserKt")

package com.telsaria.ampjpb.backend.enumd

import com.intellij.psi.PsiClass
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject

/**
 * Non-light classes fail the cast; a missing kotlinOrigin throws.
 */
internal fun PsiClass.toKotlinClass(): KtClassOrObject {
    assert(this is KtLightClass)
    return (this as KtLightClass).kotlinOrigin!!
}
