/*
 * Converts a Kotlin bean's lifecycle method between Spring's InitializingBean/DisposableBean
 * interfaces and the PostConstruct/PreDestroy annotations. convert gathers the class, helpers and
 * module, then edits PSI inside a write action. In the annotation direction it removes the
 * interface, adds the annotation and drops override. In the interface direction it removes the
 * annotation, adds the interface and makes the method a public override, optionally renaming it
 * afterwards. The private setVisibility extension maps the light method back to its Kotlin
 * declaration and applies the modifier edits to every expect/actual counterpart.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.intention.lifecycle.ConvertBeanLifecycleHandler
import com.telsaria.ampsbb.intention.lifecycle.LifecycleConvertType
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.runWriteAction
import com.intellij.psi.PsiMethod
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.idea.base.resources.KotlinBundle
import org.jetbrains.kotlin.idea.core.canBePrivate
import org.jetbrains.kotlin.idea.core.canBePublic
import org.jetbrains.kotlin.idea.core.setVisibility
import org.jetbrains.kotlin.idea.refactoring.safeDelete.removeOverrideModifier
import org.jetbrains.kotlin.idea.util.runCommandOnAllExpectAndActualDeclaration
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPropertyAccessor
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.toUElementOfType

class KotlinConvertBeanLifecycleHandler : ConvertBeanLifecycleHandler {

    /**
     * needToChangeName is read only by the INITIALIZING and DISPOSABLE branches; the annotation
     * branches keep the method name.
     */
    override fun convert(psiMethod: PsiMethod, type: LifecycleConvertType, needToChangeName: Boolean) {
        // A method with no containing class cannot have an interface edited, so nothing is done.
        val psiClass = psiMethod.containingClass ?: return
        // A missing helper ends the conversion through the elvis return.
        val templateHelper = TemplateHelper.getInstance(psiMethod) ?: return
        val annotationReplacer = AnnotationReplacer.getInstance(psiMethod) ?: return
        // The module is needed because the annotation FQNs below are resolved per project and
        // module.
        val module = psiMethod.module() ?: return
        val project = psiMethod.project

        when (type) {
            LifecycleConvertType.POST_CONSTRUCT -> {
                runWriteAction {
                    // The Spring interface is removed from the class first; then the method is
                    // annotated with the module's PostConstruct FQN.
                    templateHelper.removeInterfaceFromClass(psiClass, "org.springframework.beans.factory.InitializingBean")
                    val postConstrFqn = JavaEeClasses.Annotation.PostConstruct.getFqn(project, module)
                    psiMethod.addAnnotation("@$postConstrFqn")
                    // only drops the override modifier, visibility is left unchanged
                    psiMethod.setVisibility(null)
                }
            }
            LifecycleConvertType.PRE_DESTROY -> {
                runWriteAction {
                    templateHelper.removeInterfaceFromClass(psiClass, "org.springframework.beans.factory.DisposableBean")
                    val preDestroyFqn = JavaEeClasses.Annotation.PreDestroy.getFqn(project, module)
                    psiMethod.addAnnotation("@$preDestroyFqn")
                    // Mirrors POST_CONSTRUCT for DisposableBean and PreDestroy, again only
                    // removing override.
                    psiMethod.setVisibility(null)
                }
            }
            LifecycleConvertType.INITIALIZING -> {
                runWriteAction {
                    val postConstrFqn = JavaEeClasses.Annotation.PostConstruct.getFqn(project, module)
                    // If the method has no such annotation, findAnnotation yields null, the chain
                    // stays null and no removal happens, but the interface is still added.
                    val annotation = AnnotationUtil.findAnnotation(psiMethod, postConstrFqn)
                            .toUElementOfType<UAnnotation>()
                    (annotation?.sourcePsi)?.let { elem ->
                        annotationReplacer.removeAnnotation(elem)
                    }
                    templateHelper.addInterfaceToClass(psiClass, "org.springframework.beans.factory.InitializingBean")
                    // The method now implements afterPropertiesSet, so it becomes public and gets
                    // the override modifier.
                    psiMethod.setVisibility(KtTokens.PUBLIC_KEYWORD, true)
                }
                // Renaming runs after the write action through ChangeSignatureProcessor, with no
                // delegate and a null visibility argument, keeping the return type and parameters.
                if (needToChangeName) {
                    ChangeSignatureProcessor(project,
                            psiMethod,
                            false,
                            null,
                            "afterPropertiesSet",
                            psiMethod.returnType,
                            ParameterInfoImpl.fromMethod(psiMethod)
                    ).run()
                }
            }
            LifecycleConvertType.DISPOSABLE -> {
                runWriteAction {
                    val preDestroyFqn = JavaEeClasses.Annotation.PreDestroy.getFqn(project, module)
                    val annotation = AnnotationUtil.findAnnotation(psiMethod, preDestroyFqn)
                            .toUElementOfType<UAnnotation>()
                    (annotation?.sourcePsi)?.let { elem ->
                        annotationReplacer.removeAnnotation(elem)
                    }
                    templateHelper.addInterfaceToClass(psiClass, "org.springframework.beans.factory.DisposableBean")
                    psiMethod.setVisibility(KtTokens.PUBLIC_KEYWORD, true)
                }
                // The DisposableBean method is destroy, so the rename targets that name.
                if (needToChangeName) {
                    ChangeSignatureProcessor(project,
                            psiMethod,
                            false,
                            null,
                            "destroy",
                            psiMethod.returnType,
                            ParameterInfoImpl.fromMethod(psiMethod)
                    ).run()
                }
            }
        }
    }

    /**
     * Only methods backed by a Kotlin declaration are changed; any other PsiMethod returns without
     * edits.
     */
    private fun PsiMethod.setVisibility(newVisibility: KtModifierKeywordToken?, isOverride: Boolean = false) {
        val ps = KtPsiFactory(project)
        val declaration = (this as? KtLightElement<*, *>)?.kotlinOrigin as? KtDeclaration ?: return
        // The block runs once per expect/actual declaration under a single command named by the
        // visibility-change message.
        declaration.runCommandOnAllExpectAndActualDeclaration(
                KotlinBundle.message("change.visibility.modifier"),
                true
        ) {
            // The override modifier is added or removed before any visibility check, so it changes
            // even when the visibility step is skipped.
            if (isOverride) {
                it.addModifier(KtTokens.OVERRIDE_KEYWORD)
            } else {
                it.removeOverrideModifier()
            }
            // Only PUBLIC and PRIVATE are applied, each only if the original declaration allows
            // it; null or any other token ends the block after the override change.
            when (newVisibility) {
                KtTokens.PUBLIC_KEYWORD -> {
                    if (declaration.canBePublic()) {
                        it.setVisibility(newVisibility)
                    } else {
                        return@runCommandOnAllExpectAndActualDeclaration
                    }
                }
                KtTokens.PRIVATE_KEYWORD -> {
                    if (declaration.canBePrivate()) {
                        it.setVisibility(newVisibility)
                    } else {
                        return@runCommandOnAllExpectAndActualDeclaration
                    }
                }
                else -> {
                    return@runCommandOnAllExpectAndActualDeclaration
                }
            }
            // property accessor: replace what follows the modifier list with a whitespace
            if (it is KtPropertyAccessor) {
                it.modifierList?.nextSibling?.replace(ps.createWhiteSpace())
            }
        }
    }

}
