/*
 * Generates missing members and inspects expressions through the Kotlin analysis API, as one
 * implementation of the template helper interface. Member generation first collects the
 * unimplemented members inside an analysis session, then hands that list to the generation
 * handler. Expression evaluation maps a UAST node to its Kotlin PSI and returns either a constant
 * value or an identifier pair for the referenced callable. Analysis in both methods runs with
 * write-action and EDT analysis temporarily permitted.
 */
package com.telsaria.ampjpb.util

import com.intellij.ide.util.EditorHelper
import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import org.jetbrains.kotlin.analysis.api.KaExperimentalApi
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.base.KaConstantValue
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.idea.core.overrideImplement.BodyType
import org.jetbrains.kotlin.idea.core.overrideImplement.KtClassMember
import org.jetbrains.kotlin.idea.core.overrideImplement.KtImplementMembersHandler
import org.jetbrains.kotlin.idea.k2.refactoring.changeSignature.KotlinChangeInfo
import org.jetbrains.kotlin.idea.k2.refactoring.changeSignature.KotlinChangeSignatureProcessor
import org.jetbrains.kotlin.idea.k2.refactoring.changeSignature.KotlinMethodDescriptor
import org.jetbrains.kotlin.idea.k2.refactoring.changeSignature.KotlinTypeInfo
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.uast.UExpression

object K2TemplateHelperImplementation : KtTemplateHelperImplementation {
    @OptIn(KaExperimentalApi::class)
    override fun implementMethods(ktClassOrObject: KtClassOrObject, editor: Editor?) {
        // When no editor is passed, the class is opened in one, because generation below needs a
        // non-null editor.
        val finalEditor = editor ?: EditorHelper.openInEditor(ktClassOrObject)
        // Analysis may be requested from a write action on the EDT, so both are allowed temporarily
        val missingMethods = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(ktClassOrObject) {
                    KtImplementMembersHandler.getUnimplementedMembers(this, ktClassOrObject)
                        .map {
                            KtClassMember(
                                memberInfo = it,
                                bodyType = BodyType.FromTemplate,
                                preferConstructorParameter = false
                            )
                        }
                }
            }
        }

        // Generation uses the list already computed above rather than analysing again here.
        allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                val implementMembersHandler = KtImplementMembersHandler()
                implementMembersHandler.generateMembers(
                    finalEditor!!,
                    ktClassOrObject,
                    missingMethods,
                    true
                )
            }
        }
    }

    override fun evaluate(expression: UExpression): Any? {
        val ktExpr =
            expression.sourcePsi as? KtExpression ?: return null
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(ktExpr) {
                    val referenceExpr =
                        unwrapKotlinValPropertyReference(this, ktExpr)
                            ?: return@analyze null
                    val constantValue =
                        referenceExpr.evaluate()?.let { if (it !is KaConstantValue.ErrorValue) it.value else null }
                    // The fallback returns a Pair of class id and callable name, so callers get a
                    // constant, this pair or null.
                    constantValue ?: resolveMemberCallSymbol(referenceExpr)?.callableId?.let {
                        it.classId to it.callableName
                    }
                }
            }
        }
    }

    /**
     * Only the return type is changed, taken from the new type text; nothing runs until the caller
     * runs the returned processor.
     */
    override fun createChangeTypeProcessor(
        element: KtNamedDeclaration,
        newType: String
    ): ChangeSignatureProcessorBase = KotlinChangeSignatureProcessor(
        element.project,
        KotlinChangeInfo(
            KotlinMethodDescriptor(element),
            returnTypeInfo = KotlinTypeInfo(
                newType,
                element
            )
        )
    )
}
