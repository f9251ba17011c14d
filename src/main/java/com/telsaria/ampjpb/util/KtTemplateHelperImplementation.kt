/*
 * Declares the Kotlin operations that templates need, and picks the K1 or K2 implementation on
 * every getInstance() call from the plug-in's current mode. Callers should therefore fetch the
 * instance when they need it rather than keep it.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.uast.UExpression

/** The Kotlin template work that differs between the K1 and K2 modes of the Kotlin plug-in. */
interface KtTemplateHelperImplementation {
    /**
     * Callers without an open editor pass null for editor.
     */
    fun implementMethods(ktClassOrObject: KtClassOrObject, editor: Editor?)

    fun evaluate(expression: UExpression): Any?

    fun createChangeTypeProcessor(element: KtNamedDeclaration, newType: String): ChangeSignatureProcessorBase?

    companion object {
        /** The implementation for the mode the Kotlin plug-in runs in. */
        @JvmStatic
        fun getInstance(): KtTemplateHelperImplementation =
            if (KotlinPluginModeProvider.isK2Mode()) K2TemplateHelperImplementation else K1TemplateHelperImplementation
    }
}
