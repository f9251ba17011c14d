/*
 * Base class for property-table rows that edit one index or unique constraint of an entity.
 * setValue_ wraps the subclass's setValueAndCommitToPsi in a filler that finds the matching index
 * on a fresh entity model. commitEntityToPsi builds that model from the class enclosing the
 * annotation, applies the filler and writes the entity back.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTreeUtil

abstract class IndexItem<V>(
        project: Project,
        model: EntityInspectorIndexModel,
        val attrName: String
) : InspectorModelItem<EntityInspectorIndexModel, V>(project, model) {

    override fun getName(): String {
        return attrName
    }

    override fun setValue_(value: V) {
        // The caret offset is saved before the rewrite and restored afterwards. With no selected
        // editor, neither step runs.
        val selectedEditor = FileEditorManager.getInstance(project).selectedTextEditor
        val offset = selectedEditor?.caretModel?.offset
        commitEntityToPsi(EntityItem.EntityFiller { entityModel ->
            val index = model.index ?: return@EntityFiller
            val indexByName = entityModel?.getIndexByName(index)
            indexByName?.let { setValueAndCommitToPsi(it, entityModel, value) }
        } )
        offset?.let { selectedEditor?.caretModel?.moveToOffset(it) }
    }

    abstract fun setValueAndCommitToPsi(index: Index, entityModel: EntityModel?, value: V?)

    protected open fun commitEntityToPsi(entityFiller: EntityItem.EntityFiller) {
        // Returns without writing if the pointer no longer resolves or the annotation has no
        // enclosing class.
        val element = model.annotationPointer.element as PsiAnnotation? ?: return
        val psiClass = PsiTreeUtil.getParentOfType(element, PsiClass::class.java, true) ?: return
        val entityPsi = EntityPsi.getInstance(psiClass)
        val entityModel = entityPsi.model
        entityFiller.fill(entityModel)
        val entityWriter = EntityWriter.getInstance(psiClass)
        entityWriter.commitEntityToPsiWithoutAttribute(entityModel, psiClass)
    }

    /**
     * Searches unique constraints or indexes according to the constraint flag and matches by name,
     * so the first match wins. No match yields null, and the subclass is then not called.
     */
    private fun EntityModel.getIndexByName(index: Index): Index? {
        val list = if (index.isConstraint) uniqueConstraints else this.indexes
        return list.firstOrNull { it.name == index.name }
    }
}
