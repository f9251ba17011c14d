/*
 * Offers and applies an attribute's cardinality in the inspector. The options are the enum values
 * in declared order, leaving out MANY_TO_MANY when the owning entity or the target entity has a
 * composite key, and none at all while the entity is invalid. A new cardinality is not written
 * directly. It is applied to a copy whose column, owner flag and collection fields are adjusted,
 * and that copy goes to the full attribute edit dialog in non-committing mode with the name
 * read-only. Only when the dialog is confirmed is its result copied back into attributeModel,
 * possibly followed by a LAZY fetch type.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.SlowOperationUtils
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class CardinalityAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<EntityAttribute.Cardinality>(project, attribute),
    OptionsTableItem<EntityAttribute.Cardinality> {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.cardinality")
    }

    override fun doGetValue(): EntityAttribute.Cardinality? {
        return model.cardinality
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: EntityAttribute.Cardinality?) {
        // Working on a copy leaves attributeModel untouched if the method returns early or the
        // dialog is cancelled.
        val newAttributeCopy = EntityAttributeModel().copyFrom(attributeModel) as EntityAttributeModel
        newAttributeCopy.setCardinality(value)

        // An existing column name is kept; one is generated only when none is set.
        if (newAttributeCopy.column == null) {
            // The name is generated after the new cardinality is set on the copy, so it uses the
            // chosen cardinality along with the name, mapping type, type and owner flag.
            newAttributeCopy.column = EntityDesignHelper.getInstance(project)
                .generateAttributeColumnNameWithoutUnderscore(newAttributeCopy.name, newAttributeCopy.mappingType,
                    newAttributeCopy.cardinality, newAttributeCopy.type, newAttributeCopy.isOwner)
        }

        // ONE_TO_MANY makes the copy the non-owning side before the dialog opens.
        if (EntityAttribute.Cardinality.ONE_TO_MANY == value) {
            newAttributeCopy.setOwner(false)
        }

        // Moving to a to-one cardinality clears both collection fields, while a null value keeps
        // them.
        if (value != null && !value.isToMany()) {
            newAttributeCopy.setCollectionType(null)
            newAttributeCopy.setCollectionTypeFqn(null)
        }
        // If the attribute or its class is invalid, or no text editor is selected, the method
        // returns silently and nothing changes.
        if (!model.isValid()) return
        val attributeClass: PsiClass = model.getPsiClass()
        if (!attributeClass.isValid()) return
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        // The entity model is read under a progress indicator and passed to the dialog.
        val readWithProgress = SlowOperationUtils.readWithProgress(project, "Reading Entity Model") {
            model.entity.model
        }
        val dialog: EntityAttributeEditDialog = EntityAttributeEditDialog.builder(newAttributeCopy, project)
            .editor(editor.editor)
            .entity(readWithProgress)
            .entityClass(attributeClass)
            .notCommit()
            .notNewAttribute()
            .readonlyProperty("name")
            .build()
        if (dialog.showAndGet()) {
            // The whole dialog attribute is copied back, not just the cardinality, so other edits
            // made in the dialog apply too.
            attributeModel.copyFrom(dialog.getAttribute())
            val cardinality = dialog.getAttribute().cardinality
            if (cardinality != null && !cardinality.isToMany()) {
                val config = JpaPluginProjectConfig.getInstance(project)
                val projectState = config.getState()
                // The LAZY setting applies only to to-one results; a to-many result keeps the
                // fetch type the dialog returned.
                if (projectState.useLazyOnToOneAssociations) {
                    attributeModel.setFetchType(EntityAttribute.FetchType.LAZY)
                }
            }
        }
    }

    override fun getOptions(): LinkedHashSet<EntityAttribute.Cardinality> {
        if (!model.entity.isValid) {
            return LinkedHashSet()
        }
        val type = model.getType()
        // The target counts only when its type is an Entity; other types add no composite-key
        // check.
        val haveCompositeKey: Boolean = (model.entity.getCompKeyType() != null
                || (type as? Entity)?.getCompKeyType() != null)

        return EntityAttribute.Cardinality.values().asSequence()
            .filter { !haveCompositeKey || it != EntityAttribute.Cardinality.MANY_TO_MANY }
            .toCollection(LinkedHashSet())

    }

    /**
     * A null cardinality gives null text.
     */
    override fun calculatePresentationText(value: EntityAttribute.Cardinality?): String? {
        return value?.label
    }
}
