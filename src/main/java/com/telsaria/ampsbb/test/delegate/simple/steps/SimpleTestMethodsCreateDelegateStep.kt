/*
 * Generates JUnit test methods in a test class, one for each method the user selected, when the
 * delegate step runs outside preview mode. The step resolves the target class by its fully
 * qualified name and gets a template helper for it. Each name comes from the project's test-method
 * name template. Inside a single write action every method is created, inserted, shortened,
 * reformatted and annotated with the JUnit Test annotation, and the caret is placed in the first
 * one. No previews are ever produced.
 */
package com.telsaria.ampsbb.test.delegate.simple.steps

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.telsaria.ampsbb.test.delegate.simple.SimpleTestDelegateClass
import com.telsaria.ampsbb.util.TemplateUtils
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.startOffset
import com.intellij.util.PsiNavigateUtil

/**
 * A delegate step that acts on the shared mutable context; its results are edits to the PSI, not
 * returned values.
 */
class SimpleTestMethodsCreateDelegateStep(
        override val mutableContext: MutableDelegateContext
) : DelegateStep {
    /**
     * Every path returns an empty list, so callers get no preview entries from this step.
     */
    override fun delegate(): List<DelegateStep.Preview> {
        val context = mutableContext
        // In preview mode no PSI is touched.
        if (context.isPreview) {
            return emptyList()
        } else {
            // A missing target, or a target that is not a SimpleTestDelegateClass, skips all work
            // and falls through to the final empty return.
            context.context.target?.element?.let { targetElement ->
                (targetElement as? SimpleTestDelegateClass)?.let { ste ->
                    val project = context.context.project
                    // A missing FQN, an unresolvable class or a missing template helper each stop
                    // the step early with no changes.
                    val classFqn = ste.classInfo.fqn ?: return emptyList()
                    val psiClass = ClassFinder.findClass(project, classFqn) ?: return emptyList()

                    val templateHelper = TemplateHelper.getInstance(psiClass) ?: return emptyList()
                    val springState = SpringProjectSharedState.getInstance(project)
                    // All methods are added inside one write action, since PSI may only be
                    // modified under write access.
                    write(project) {
                        // The index is tracked only so the first created method gets navigation
                        // and caret placement.
                        context.selectedMethods.forEachIndexed { i, method ->
                            val name = TemplateUtils.mergeTemplate(
                                    mutableMapOf(
                                            "methodName" to method.methodName
                                    ),
                                    springState.testMethodNameTemplate,
                                    project
                            ) ?: method.methodName + "Test"


                            // If the template merge yields null, the name falls back to the method
                            // name plus "Test", for example "save" becomes "saveTest".
                            val newMethod = templateHelper.createMethod(psiClass, "public", false,
                                    psiClass.uniqueMethodName(name), "void", "")
                            // New methods are inserted before the class's closing brace so they
                            // follow existing members; offset 0 is used if no brace is found.
                            val offset = templateHelper.getOrCreateRBrace(psiClass)?.startOffset ?: 0
                            // A null result skips navigation, formatting and annotation for this
                            // method.
                            val element = (templateHelper.addElementToClass(psiClass, newMethod, offset))
                            element?.let { newElement ->
                                if (i == 0) {
                                    PsiNavigateUtil.navigate(newElement)
                                    // The last child whose text starts with '{' is taken as the
                                    // method body.
                                    val element = (newElement.children.lastOrNull { it.text.startsWith('{') })
                                    element?.let {
                                        newElement.findExistingEditor()?.let {
                                            // put the caret inside the body of the first created method
                                            val offset =
                                                    (element.children.lastOrNull { it is PsiWhiteSpace }?.startOffset
                                                            ?.let { it + 1 } ?: (element.startOffset + 2))
                                            it.caretModel.moveToOffset(offset)
                                        }
                                    }
                                }
                                // References are shortened and the method reformatted before
                                // annotating, so the annotation is added to the final element.
                                newElement.shortenReferences()
                                newElement.reformat()
                                (newElement.toLightElement() as? PsiMethod)?.addAnnotation("org.junit.jupiter.api.Test")
                            }
                        }
                    }
                }
            }
        }
        return emptyList()
    }
}
