/*
 * Decides whether the class focused in the editor gets a Spring bean inspector model, and supplies
 * the shared "transactional" table groups used by class and method models. buildModel returns null
 * when no class is focused, the project is disposed, the IDE is in dumb mode or bean search does
 * not recognise the class. The two group builders follow the same rule. They always add the
 * transactional row. They add the isolation, propagation and read-only rows only when BeanParser
 * finds transactional settings for the class or method. Those three rows therefore appear only
 * when they have something to describe.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiFile
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.bean.item.BeanTransactionalItem
import com.telsaria.ampsbb.inspector.impl.bean.item.TransactionIsolationItem
import com.telsaria.ampsbb.inspector.impl.bean.item.TransactionPropagationItem
import com.telsaria.ampsbb.inspector.impl.bean.item.TransactionReadOnlyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodTransactionIsolationItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodTransactionPropagationItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodTransactionReadOnlyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodTransactionalItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.msg.SpringBundle

class SpringComponentInspectorModelProvider : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null
        val project = psiClass.project
        // Because && short-circuits, BeanSearch.isBean is never called on a disposed project or
        // while the project is dumb.
        return if (!project.isDisposed && !DumbService.isDumb(project) && BeanSearch.isBean(psiClass))
            SpringComponentInspectorModel(psiClass)
        else null
    }

}

fun PTableItemsContainer.methodTransactionalGroup(model: PsiMethodSpringInspectorModel) = group(
    SpringBundle.message("transactional"), false) {
    item(BeanMethodTransactionalItem(model))
    // A null method makes the whole expression null, so only the transactional row is added.
    if (model.psiMethod?.let { BeanParser.getInstance(it.project).getTransactional(it) } != null) {
        item(BeanMethodTransactionIsolationItem(model))
        item(BeanMethodTransactionPropagationItem(model))
        item(BeanMethodTransactionReadOnlyItem(model))
    }
}

fun PTableItemsContainer.classTransactionalGroup(model: PsiClassSpringInspectorModel) = group(
    SpringBundle.message("transactional"), false) {
    item(BeanTransactionalItem(model))
    // This is the same rule as for methods, using the class's own transactional lookup.
    if (model.psiClass?.let { BeanParser.getInstance(it.project).getTransactional(it) } != null) {
        item(TransactionIsolationItem(model))
        item(TransactionPropagationItem(model))
        item(TransactionReadOnlyItem(model))
    }
}
