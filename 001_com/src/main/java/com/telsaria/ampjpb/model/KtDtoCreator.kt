package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.psi.KtDeclaration

/**
 * Null when the attribute is not a Kotlin light field or has no Kotlin origin.
 */
fun EntityAttribute.asKtDeclaration(): KtDeclaration? {
    val field = asPsiMember() as? KtLightField ?: return null
    return field.kotlinOrigin
}
