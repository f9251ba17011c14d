/*
 * Supplies Kotlin editing helpers built on descriptor-based resolution through a stateless
 * singleton, so its methods share no state and need no call order. One method fills a class with
 * stubs for members it has not yet implemented. Another returns whatever value UAST evaluation
 * gives for an expression. The last builds a change-signature processor that retypes a callable
 * declaration's return value from type text.
 */
package com.telsaria.ampjpb.util

import org.jetbrains.kotlin.idea.core.overrideImplement.OverrideMemberChooserObject
import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.idea.caches.resolve.resolveToDescriptorIfAny
import org.jetbrains.kotlin.idea.refactoring.changeSignature.KotlinChangeInfo
import org.jetbrains.kotlin.idea.refactoring.changeSignature.KotlinChangeSignatureData
import org.jetbrains.kotlin.idea.refactoring.changeSignature.KotlinChangeSignatureProcessor
import org.jetbrains.kotlin.idea.refactoring.changeSignature.KotlinTypeInfo
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.kotlin.resolve.OverrideResolver
import org.jetbrains.kotlin.resolve.lazy.BodyResolveMode
import org.jetbrains.uast.UExpression

object K1TemplateHelperImplementation : KtTemplateHelperImplementation {

    /**
     * Does nothing if the class cannot be resolved to a descriptor.
     */
    override fun implementMethods(ktClassOrObject: KtClassOrObject, editor: Editor?) {
        val descriptor = ktClassOrObject.resolveToDescriptorIfAny() ?: return
        // Each missing implementation becomes a chooser object that passes the same descriptor as
        // both of its member arguments and asks for a body from the template; the trailing false
        // is passed to generateMembers unchanged.
        OverrideMemberChooserObject.generateMembers(
                editor, ktClassOrObject, OverrideResolver.getMissingImplementations(descriptor).map {
                    OverrideMemberChooserObject.create(ktClassOrObject.project, it, it, OverrideMemberChooserObject.BodyType.FROM_TEMPLATE)
                }, false
        )
    }

    override fun evaluate(expression: UExpression): Any? {
        // The result comes straight from the UAST expression's own evaluation and can be null when
        // no value is computed.
        return expression.evaluate()
    }

    override fun createChangeTypeProcessor(element: KtNamedDeclaration, newType: String): ChangeSignatureProcessorBase? {
        // Partial body resolve is enough here; non-callable declarations get no processor.
        val descriptor = element.resolveToDescriptorIfAny(BodyResolveMode.PARTIAL) as? CallableDescriptor ?: return null
        // The descriptor is its own only affected descriptor, so only this declaration changes.
        val methodDescriptor = KotlinChangeSignatureData(descriptor, element, listOf(descriptor))
        // The declaration itself serves as the context for the change.
        val changeInfo = KotlinChangeInfo(methodDescriptor, context = element)
        // Only the return type changes; parameters stay as they are.
        changeInfo.newReturnTypeInfo = KotlinTypeInfo(false, text = newType)
        // The string is the processor's command name; the caller still has to run the returned
        // processor before anything changes.
        return KotlinChangeSignatureProcessor(
            element.project,
            changeInfo,
            "ChangeSignature"
        )
    }
}
