/*
 * Base class for inspector properties bound to one repository method, with a helper that runs the
 * IDE's change-signature refactoring on that method. Callers pass a ChangeMethodSignature whose
 * defaults keep the method's current name, return type and parameters. An implementation therefore
 * overrides only the parts it changes.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl

abstract class RepositoryMethodItem<V>(method: RepositoryMethodPsi)
    : InspectorModelItem<RepositoryMethodPsi, V>(method.project, method) {

    fun runChangeSignatureProcessor(
            methodSignature: ChangeMethodSignature
    ) {
        val method: PsiMethod = model.psiMethod
        // After the method come generateDelegate set to false and a null visibility, then the new
        // name, return type and parameter list taken from the callback.
        val changeSignatureProcessor = ChangeSignatureProcessor(
                project,
                method,
                false,
                null,
                methodSignature.getNewName(method),
                methodSignature.getNewType(method),
                methodSignature.getParameterInfo(method)
        )
        // run() applies the refactoring to the method and its usages.
        changeSignatureProcessor.run()
    }

    interface ChangeMethodSignature {
        fun getNewName(psiMethod: PsiMethod): String {
            return psiMethod.name
        }

        fun getNewType(psiMethod: PsiMethod): PsiType? {
            return psiMethod.returnType
        }

        fun getParameterInfo(psiMethod: PsiMethod): Array<ParameterInfoImpl> {
            return ParameterInfoImpl.fromMethod(psiMethod)
        }
    }
}
