/*
 * Entity-creation dialog extended with a reference-type combo box. The choices depend on the
 * selected entity type and on isCollection(), which subclasses may override. A listener rebuilds
 * the list whenever the entity type selection changes. TRANSIENT is always the last option, and a
 * missing selection is reported as an error only while the combo box sits in a parent container.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.entity.EntityCreationDialog
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import java.awt.event.ItemEvent
import javax.swing.DefaultComboBoxModel

open class RefEntityCreationDialog(project: Project, directory: PsiDirectory, className: String?) :
    EntityCreationDialog(project, directory, className) {

    protected lateinit var referenceTypeField: ComboBox<ReferenceType>

    /**
     * Adds the combo box, fills it once for the current entity type, and then refills it on every
     * entity type change.
     */
    override fun setupAfterEntityType() {
        referenceTypeField = ComboBox()
        addComponent(REF_FIELD_CAPTION, referenceTypeField)
        initReferenceType()
        entityTypeField.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                initReferenceType()
            }
        })
    }

    fun initReferenceType() {
        // With no entity type selected, the list is left as it is.
        val selectedEntityType = entityTypeField.selectedItem ?: return

        when (selectedEntityType) {
            Entity.EntityType.PERSISTENT -> {
                // Example: a persistent entity with isCollection() true gets ONE_TO_MANY,
                // MANY_TO_MANY, TRANSIENT; otherwise it gets MANY_TO_ONE, ONE_TO_ONE, TRANSIENT.
                if (isCollection()) {
                    updateReferenceModelAndSelectFirstIfNeed(ReferenceType.ONE_TO_MANY, ReferenceType.MANY_TO_MANY)
                } else {
                    updateReferenceModelAndSelectFirstIfNeed(ReferenceType.MANY_TO_ONE, ReferenceType.ONE_TO_ONE)
                }
            }

            Entity.EntityType.MAPPED_SUPERCLASS -> {
                // With no types passed, only TRANSIENT is offered.
                updateReferenceModelAndSelectFirstIfNeed()
            }

            Entity.EntityType.EMBEDDABLE -> {
                updateReferenceModelAndSelectFirstIfNeed(ReferenceType.EMBEDDED)
            }
        }
    }

    /**
     * Overriding this to return true switches persistent entities to the to-many reference types.
     */
    open fun isCollection(): Boolean {
        return false
    }

    /**
     * Replaces the combo box model and then re-applies the previous selection to it. With no
     * previous selection, the first entry is chosen.
     */
    private fun updateReferenceModelAndSelectFirstIfNeed(vararg types: ReferenceType) {
        val selectedItem = referenceTypeField.getSelectedItemTyped<ReferenceType>()
        // TRANSIENT is appended to every list, so the model is never empty and first() cannot
        // fail.
        val types2 = types.toMutableList().apply { add(ReferenceType.TRANSIENT) }
        referenceTypeField.model = DefaultComboBoxModel(types2.toTypedArray())
        referenceTypeField.selectedItem = selectedItem ?: types2.first()
    }

    /**
     * The non-null assertion throws if nothing is selected; validateReferenceType reports that
     * case to the user instead.
     */
    val referenceType: ReferenceType
        get() = referenceTypeField.getSelectedItemTyped<ReferenceType>()!!

    @Suppress("SpellCheckingInspection")
    enum class ReferenceType(val cardinality: EntityAttribute.Cardinality?) {
        ONE_TO_ONE(EntityAttribute.Cardinality.ONE_TO_ONE),
        MANY_TO_ONE(EntityAttribute.Cardinality.MANY_TO_ONE),
        ONE_TO_MANY(EntityAttribute.Cardinality.ONE_TO_MANY),
        MANY_TO_MANY(EntityAttribute.Cardinality.MANY_TO_MANY),
        EMBEDDED(null),
        TRANSIENT(null);

        fun isAssociation(): Boolean = cardinality != null

        companion object {
            /**
             * Returns the first constant with a matching cardinality. A null argument yields
             * EMBEDDED because it is declared before TRANSIENT, and a cardinality that no constant
             * carries throws NoSuchElementException.
             */
            fun getByCardinality(cardinality: EntityAttribute.Cardinality?) =
                values().first { ref -> ref.cardinality == cardinality }
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // union builds a set, so an identical entry is kept once, and the null returned by a
        // passing reference check is filtered out.
        return (super.doValidateAll() union listOf(validateReferenceType())).filterNotNull().toList()
    }

    private fun validateReferenceType(): ValidationInfo? {
        // A missing selection is an error only while the combo box has a parent container.
        if (referenceTypeField.parent != null && referenceTypeField.selectedItem == null) {
            return ValidationInfo(MainResourceBundle.message("field.required", REF_FIELD_CAPTION))
        } else {
            return null
        }
    }

    companion object {
        val REF_FIELD_CAPTION: String = EntityResourceBundle.title("EntityPropertiesPanel.referenceType")
    }
}
