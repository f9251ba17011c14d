/*
 * An inspector checkbox that turns a repository method's dynamic projection on or off by running a
 * change-signature refactoring. Turning it on appends a `type` parameter of `java.lang.Class<T>`
 * and changes the return type to `T`. Turning it off drops the last `Class` parameter and returns
 * the repository's domain type, or `java.lang.Object` if none is found. In both cases an existing
 * generic wrapper such as `List` is kept. The type parameter `T` can only be added or removed
 * after the refactoring has finished. So `setValue_` subscribes a `ChangeSignatureListener` before
 * it starts the processor, and the listener does that step once the refactoring is done.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.refactoring.changeSignature.ParameterInfoImpl
import com.intellij.refactoring.listeners.RefactoringEventData
import com.intellij.refactoring.listeners.RefactoringEventListener

class DynamicProjectionRepoItem(private val method: RepositoryMethodPsi) : RepositoryMethodItem<Boolean>(method), BooleanTableItem {

    /**
     * The factory is built from the project's PSI and is shared by the parameter type in
     * `setValue_` and the return type in `getNewType`.
     */
    val elementFactory = PsiElementFactory.getInstance(project)

    override fun getName(): String = EntityResourceBundle.message("dynamic.projection")

    override fun doGetValue(): Boolean = method.isDynamicProjection
    override fun getDefaultValue(): Boolean = false

    /**
     * This is a one-shot listener tied to `disposable`. `addParameterType` records which way the
     * toggle went, so the listener knows whether to add or delete the type parameters.
     */
    inner class ChangeSignatureListener(private val repoPsiMethod: PsiMethod,
                                        private val disposable: Disposable,
                                        private val addParameterType: Boolean) : RefactoringEventListener {

        override fun refactoringStarted(refactoringId: String, beforeData: RefactoringEventData?) {}

        override fun refactoringDone(refactoringId: String, afterData: RefactoringEventData?) {
            // The listener reacts only to a completed change-signature refactoring whose target
            // PSI element is the method it was created for.
            if ("refactoring.changeSignature" == refactoringId && afterData != null) {
                (afterData.getUserData(RefactoringEventData.PSI_ELEMENT_KEY) as PsiElement?)?.let {
                    if (repoPsiMethod.isEquivalentTo(it)) {
                        changeParameterType()
                    }
                }
            }
            // The bus connection is disposed after the first completed refactoring of any kind, so
            // the listener never fires twice.
            Disposer.dispose(disposable)
        }

        override fun conflictsDetected(refactoringId: String, conflictsData: RefactoringEventData) {}
        override fun undoRefactoring(refactoringId: String) {}

        private fun changeParameterType() {
            val templateHelper = TemplateHelper.getInstance(repoPsiMethod)
            val typeParameterList = repoPsiMethod.typeParameterList
            if (addParameterType) {
                // add the type parameter T unless the method already declares type parameters
                ApplicationManager.getApplication().invokeLater {
                    if (typeParameterList != null && typeParameterList.typeParameters.isNotEmpty()) return@invokeLater
                    WriteCommandAction.runWriteCommandAction(project) {
                        templateHelper?.addTypeParameter(repoPsiMethod, "T")
                    }
                }
            } else {
                // remove the method's type parameters
                write(project) {
                    templateHelper?.deleteTypeParameters(repoPsiMethod)
                }
            }
        }
    }

    /**
     * Returns the raw wrapper's fully qualified name when the return type is a parameterized
     * class. For example, `java.util.List<User>` gives `java.util.List`, while `User` or `int`
     * gives null.
     */
    private fun getWrapTypeFqn(repoMethod: PsiMethod): String? {
        val type = repoMethod.returnType
        return if (type is PsiClassType && type.parameterCount != 0) type.rawType().canonicalText else null
    }

    override fun setValue_(isClass: Boolean?) {
        val repoPsiMethod = method.psiMethod
        val currParams = ParameterInfoImpl.fromMethod(repoPsiMethod)
        val newParameters = if (isClass == true) {
            // adding Class parameter
            if (doGetValue()) return
            val result = currParams.toMutableList()
            val parameterInfo = ParameterInfoImpl.createNew().withName("type")
                    .also { it.withType(elementFactory.createTypeFromText("java.lang.Class<T>", repoPsiMethod)) }
            // Existing call sites receive the canonical text of the method's `returnType` followed
            // by `.class` as the new argument.
            parameterInfo.withDefaultValue(method.returnType?.canonicalText + ".class")
            result.add(parameterInfo)
            result.toTypedArray()
        } else {
            // removing Class parameter
            if (!doGetValue()) return
            val lastClassParam =
                    currParams.findLast {
                        val type = it.typeWrapper.getType(repoPsiMethod)
                        if (type is PsiClassType) {
                            val resolve = type.resolve()
                            if (resolve != null && InheritanceUtil.isInheritor(resolve, "java.lang.Class")) {
                                return@findLast true
                            }
                        }
                        return@findLast false
                    }
            when(lastClassParam) {
                null -> {
                    // If there is no `Class` parameter, the parameters stay as they are and only
                    // the return type changes.
                    currParams
                }
                else -> {
                    val result = currParams.toMutableList()
                    result.remove(lastClassParam)
                    result.toTypedArray()
                }
            }
        }
        val disposable = Disposer.newDisposable("Change signature")
        project.messageBus.connect(disposable)
                .subscribe(
                        RefactoringEventListener.REFACTORING_EVENT_TOPIC,
                        ChangeSignatureListener(repoPsiMethod, disposable, isClass == true)
                )

        runChangeSignatureProcessor(object : ChangeMethodSignature {
            override fun getNewType(psiMethod: PsiMethod): PsiType {
                val wrapTypeFqn = getWrapTypeFqn(repoPsiMethod)
                // For example, with a `List` wrapper this gives `java.util.List<T>` when turning
                // on, and `java.util.List<Customer>` when turning off, if the repository's
                // supertypes give `Customer` as the domain type.
                val typeFqn = if (isClass == true) "T" else {
                    val repositoryClass = psiMethod.containingClass
                    RepositorySearch.getInstance(project)
                            .getDomainType { repositoryClass?.superTypes ?: emptyArray() }?.canonicalText ?: "java.lang.Object"
                }
                val newTypeFqn = if (wrapTypeFqn == null) typeFqn else "$wrapTypeFqn<$typeFqn>"
                return elementFactory.createTypeFromText(newTypeFqn, repoPsiMethod)
            }

            override fun getParameterInfo(psiMethod: PsiMethod) = newParameters
        })
    }
}
