/*
 * Holds the mutable state shared by the delegation dialog: candidate methods, a model per method,
 * parameters the user edited, and the chosen models, all reset by clear. Components subscribe
 * through the project message bus. When any part calls modelUpdated, they are notified
 * synchronously and receive the sender, so they can skip their own changes.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.asSafely

class DelegateDialogState(val context: DelegationContext) {

    val project: Project = context.project

    var methods: List<DelegateMethod> = emptyList()
    var models: Map<DelegateMethod, DelegationMethodModel?> = emptyMap()

    var paramsChangedByUser: MutableList<DelegationParamModel> = ArrayList()

    var selectedModels: List<DelegationMethodModel> = emptyList()

    fun clear() {
        methods = emptyList()
        models = emptyMap()
        paramsChangedByUser = ArrayList()
        selectedModels = emptyList()
    }

    /**
     * The connection is tied to the disposable, so the listener is dropped when that disposable is
     * disposed.
     */
    fun subscribe(disposable: Disposable, listener: DelegateDialogModelUpdatedListener) {
        project
                .messageBus
                .connect(disposable)
                .subscribe(DelegateDialogModelUpdatedListener.TOPIC, listener)
    }

    fun modelUpdated(updatedModel: Any? = null) {
        project
                .messageBus
                .syncPublisher(DelegateDialogModelUpdatedListener.TOPIC)
                .modelUpdated(updatedModel)
    }

}

/**
 * Null unless the target's element is a PsiDelegateClass.
 */
fun DelegateDialogState.targetPsiClass(): PsiClass? {
    val target = context.target?.element.asSafely<PsiDelegateClass>()
    return target?.psiClass
}

fun DelegateDialogState.sourcePsiClass(): PsiClass? {
    val source = context.source?.element.asSafely<PsiDelegateClass>()
    return source?.psiClass
}
