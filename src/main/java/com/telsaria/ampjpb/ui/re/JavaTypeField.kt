/*
 * Shows an editable combo box for typing a Java type, with a side button that offers to generate a
 * JPA converter or a Hibernate custom type and then writes the new class's qualified name into the
 * box. When the field is built, the combo history is filled with the non-primitive types from
 * HARD_TYPES. The create factory attaches AddConverterListener, which takes the project and target
 * directory from the entity class. Clicking the button opens a two-item popup. Choosing an item
 * opens the editor dialog later on the UI queue, runs the generator that matches the dialog's
 * result, and sets the field's text.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.action.creation.converter.JpaConverterCreationInfo
import com.telsaria.ampjpb.action.creation.converter.JpaConverterGenerator
import com.telsaria.ampjpb.action.creation.customType.CustomTypeCreationInfo
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeEditorDialog
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeGenerator
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiClass
import com.intellij.ui.EditorComboBox
import com.intellij.ui.LayeredIcon

import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

class JavaTypeField(document: Document, project: Project) : ComponentWithBrowseButton<EditorComboBox>(EditorComboBox(document, project, JavaFileType.INSTANCE), null) {

    init {
        val list = Datatypes.BasicDatatype.HARD_TYPES
        // Primitive types are dropped, so only names such as fully qualified class types show up
        // as history suggestions.
        val historyList = list.filter { !it.isPrimitive() }.map { it.fqn }.toMutableList()

        this.childComponent.setHistory(historyList.toTypedArray())
        setButtonIcon(LayeredIcon.ADD_WITH_DROPDOWN)
    }

    companion object {
        fun create(document: Document, entityClass: PsiClass): JavaTypeField {
            val project = entityClass.project
            val javaTypeField = JavaTypeField(document, project)
            // Building the field directly leaves the button without this listener, so clicking it
            // does nothing; create is the only shown path that wires it.
            javaTypeField.addActionListener(AddConverterListener(entityClass, javaTypeField))
            return javaTypeField
        }
    }

    class AddConverterListener(val entityClass: PsiClass, val javaTypeField: JavaTypeField) : ActionListener {

        companion object {
            /**
             * These labels are both the popup items and the values compared in onChosen, so
             * changing one changes which dialog mode is picked.
             */
            const val ADD_JPA_CONVERTER = "Add JPA Converter"
            const val ADD_HIBERNATE_TYPE = "Add Hibernate Type"
        }

        override fun actionPerformed(e: ActionEvent) {
            val title = EntityResourceBundle.message("jpa.converter.or.hibernate.type")
            val popupStep = object : BaseListPopupStep<String>(title, arrayOf(ADD_JPA_CONVERTER, ADD_HIBERNATE_TYPE).asList()) {
                override fun getTextFor(value: String): String {
                    return value
                }

                override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*> {
                    // If the entity's file has no directory, the popup just closes and no dialog
                    // is shown.
                    val directory = entityClass.containingFile.containingDirectory ?: return PopupStep.FINAL_CHOICE

                    // Any choice other than the converter label, which here can only be
                    // ADD_HIBERNATE_TYPE, opens the dialog in Hibernate-type mode.
                    val isJpaConverter = selectedValue == ADD_JPA_CONVERTER
                    val project = entityClass.project
                    // The dialog is queued with invokeLater, so onChosen returns and the popup
                    // closes before the modal dialog opens.
                    ApplicationManager.getApplication().invokeLater {
                        val dialog = HibernateCustomTypeEditorDialog(project, directory, null, null, isJpaConverter, false)
                        // A null result, for example when the dialog is cancelled, leaves the
                        // field as it was.
                        val createInfo = dialog.showAndGetResult() ?: return@invokeLater
                        // The generator is chosen by the result's type, not by the popup label. An
                        // unknown result type, or a generator that returns nothing, exits without
                        // changing the text.
                        val converterElement: PsiClass = when (createInfo) {
                            is CustomTypeCreationInfo -> {
                                // Only the first generated class is used for the field, even if
                                // the generator returns several.
                                HibernateCustomTypeGenerator.getInstance(project)
                                        .generateType(createInfo)
                                        .firstOrNull() ?: return@invokeLater
                            }
                            is JpaConverterCreationInfo -> {
                                JpaConverterGenerator.getInstance(project)
                                        .generate(createInfo) ?: return@invokeLater
                            }
                            else -> return@invokeLater
                        }
                        javaTypeField.childComponent.text = converterElement.qualifiedName
                    }
                    return FINAL_CHOICE
                }
            }
            val popup = JBPopupFactory.getInstance().createListPopup(popupStep)
            // The popup is anchored under the component that fired the event, and the code assumes
            // that source is an AWT Component.
            popup.showUnderneathOf(e.source as Component)
        }
    }
}
