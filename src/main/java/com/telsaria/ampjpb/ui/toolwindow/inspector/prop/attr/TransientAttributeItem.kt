/*
 * Edits the transient flag of an entity attribute as a boolean property. Marking an id or version
 * attribute transient first asks the user for confirmation. If the user accepts, the attribute is
 * reset to a bare model that keeps only its name, type, collection type, read-only flag and
 * unknown annotation parameters. Setting the value to null instead restores type-based defaults
 * and a generated column name, and the flag then falls back to false.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.CommonBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

class TransientAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.transient")
    }

    override fun doGetValue(): Boolean {
        return (model as EntityAttributePsi).isTransient
    }

    override fun getDefaultValue(): Boolean {
        return false
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        if (value != null) {
            // Only a switch to true on an id or version attribute needs confirmation; a plain
            // false just sets the flag.
            if (value && (attributeModel.isId || attributeModel.isVersion)) {
                val result = Messages.showOkCancelDialog(
                    EntityResourceBundle.message("AttributePropertiesPanel.transientWarning"),
                    MainResourceBundle.message("ConfirmDialog.title"),
                    CommonBundle.getContinueButtonText(),
                    CommonBundle.getCancelButtonText(),
                    Messages.getInformationIcon()
                )
                // Any answer other than OK leaves the attribute non-transient and skips the reset.
                if (result != Messages.OK) {
                    attributeModel.isTransient = false
                    return
                }
                copyEmptyFrom(attributeModel)
            }
        } else {
            setDefaultValues(attributeModel)
        }
        // A null value becomes the default, false.
        attributeModel.isTransient = value ?: defaultValue
    }

    private fun setDefaultValues(attributeModel: EntityAttributeModel) {
        val type = attributeModel.type
        // String attributes get a length of 255. Entity-typed attributes get a relationship:
        // one-to-many, lazy and with orphan removal for collections, and many-to-one otherwise.
        if (type == Datatypes.BasicDatatype.String) {
            attributeModel.length = "255"
        } else if (type is Entity) {
            if (attributeModel.collectionType != null) {
                attributeModel.cardinality = EntityAttribute.Cardinality.ONE_TO_MANY
                attributeModel.fetchType = EntityAttribute.FetchType.LAZY
                attributeModel.orphanRemoval = true
            } else {
                attributeModel.cardinality = EntityAttribute.Cardinality.MANY_TO_ONE
            }
        }
        // The column name is generated from the model after the type-specific fields above have
        // been set.
        val defaultColumnName = EntityDesignHelper.getInstance(project).generateAttributeColumnName(attributeModel)
        attributeModel.setColumnPhysical(defaultColumnName)
    }

    private fun copyEmptyFrom(attributeModel: EntityAttributeModel): EntityAttribute {
        val emptyModel = EntityAttributeModel()
        emptyModel.setReadOnly(attributeModel.isReadOnly)
        emptyModel.collectionType = attributeModel.collectionType
        emptyModel.setName(attributeModel.getName())
        emptyModel.type = attributeModel.type

        //==================================SAVE==PARAMS====================================
        for ((key, value) in attributeModel.annotationUnknownParams) {
            emptyModel.annotationUnknownParams[key] = value
        }
        //==================================================================================
        return attributeModel.copyFrom(emptyModel)
    }

}
