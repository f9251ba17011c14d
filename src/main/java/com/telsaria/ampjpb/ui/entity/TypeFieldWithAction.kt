/*
 * Wraps the attribute type field with an add button that creates a related entity and puts its
 * qualified name into the field. The button works only for association or embedded mappings. On
 * click, the listener looks up the form's "type" field and opens an entity creation dialog in the
 * current entity's directory. When a class is created, it selects that class's qualified name and
 * appends it to the combo box model.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.action.creation.entity.CreateEntityAction
import com.telsaria.ampjpb.inspection.fix.RefEntityCreationDialog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute.MappingType
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeTypeField
import com.telsaria.ampjpb.util.firstClass
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultComboBoxModel

class TypeFieldWithAction(field: AttributeTypeField,
                          entityPointer: SmartPsiElementPointer<PsiClass>,
                          props: JpaAttributeForm,
                          item: EntityAttributeModel) :
        ComponentWithBrowseButton<AttributeTypeField>(field,
                CreateRelatedEntityActionListener(entityPointer, props, item)
        ) {

    init {
        // Only ASSOCIATION and EMBEDDED mapping types enable the button; every other mapping type
        // leaves it disabled.
        setButtonEnabled(item.mappingType in listOf(MappingType.ASSOCIATION, MappingType.EMBEDDED))
        setButtonIcon(AllIcons.General.Add)
    }

    /**
     * Reports the wrapped type field's enabled state, not the wrapper's own.
     */
    override fun isEnabled() = childComponent.isEnabled

    class CreateRelatedEntityActionListener(val entityPointer: SmartPsiElementPointer<PsiClass>,
                                            val props: JpaAttributeForm,
                                            val item: EntityAttributeModel) : ActionListener {

        override fun actionPerformed(e: ActionEvent) {
            // If the pointed-to class no longer resolves, the click does nothing.
            val thisClass = entityPointer.element?:return
            // The field is fetched from the form by the "type" key, not taken from this wrapper.
            // The cast on the next line throws if that field's child is not an AttributeTypeField.
            val typeField = props.getFieldNN<TypeFieldWithAction>("type").childComponent
            typeField as AttributeTypeField

            val createdEntity =  CreateEntityAction.createEntity(entityPointer.project,
                    object : RefEntityCreationDialog(entityPointer.project, thisClass.containingFile.containingDirectory, null) {

                // For embedded attributes the dialog offers only EMBEDDABLE as the entity type,
                // and the type choice is locked in both cases.
                override fun setupAfterEntityType() {
                    referenceTypeField = ComboBox()
                    if (item.isEmbedded) {
                        entityTypeField.setItems(listOf(Entity.EntityType.EMBEDDABLE))
                    }
                    entityTypeField.isEnabled = false
                }
            })


            ((createdEntity?.entity as PsiFile?).firstClass?.qualifiedName)?.let {
                // The name is selected before it is added, and it is added only when the model is
                // a DefaultComboBoxModel. If creation returns null or yields no class, the field
                // is unchanged.
                typeField.selectedItem = it
                (typeField.model as? DefaultComboBoxModel<String>)?.addElement(it)

            }
        }

    }
}
