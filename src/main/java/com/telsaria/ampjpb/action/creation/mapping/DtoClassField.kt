/*
 * A Swing panel pairs a text field holding a DTO class name with an add button that opens a DTO
 * creation dialog and passes any created class, with the dialog's DTO and mapper model, to the
 * ClassCreateListener. Shift+Enter in the text field is registered as a shortcut for the add
 * button. The externally set entityClass ties the parts together: it preselects the class in the
 * dialog, picks the module for class browsing, and fills the chooser popup with the entity and its
 * DTOs. Choosing from that popup writes a qualified name into the field, and psiClass resolves the
 * field's text back to a class.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.DtoDialogProvider
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.execution.configuration.BrowseModuleValueActionListener
import com.intellij.execution.ui.ClassBrowser
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.JButton
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel

class DtoClassField(
    val project: Project,
    val directory: PsiDirectory,
    classCreateListener: ClassCreateListener,
    val isIncludeEntity: Boolean = false,
    private val mapperFieldVisibleInCreateDto: Boolean = false
    ) : BorderLayoutPanel(), AssociatedFieldCreator {

        /**
         * When null, the dialog preselects no class, the chooser popup is empty and the browser
         * falls back to the first sorted module.
         */
        var entityClass: PsiClass? = null
        var editorTextField = createClassEditorField(directory)
        /**
         * Accepts every attribute, so the creation dialog filters none out.
         */
        private val availableDtoAttributesPredicate: (EntityAttribute) -> Boolean = { true }

        init {
            val addBtn = FixedSizeButton(editorTextField)
            addBtn.icon = AllIcons.General.Add
            addBtn.toolTipText = EntityResourceBundle.message("create.new.dto.class")
            addBtn.addActionListener {
                createDtoDialog(directory, classCreateListener)
            }
            addToCenter(editorTextField)
            addToRight(addBtn as JButton)
            ActionUtils.addShortcutWithTooltipToNotifyListeners(
                focusComponent = editorTextField,
                actionButton = addBtn,
                keyStroke = KeyStroke.getKeyStroke(
                    KeyEvent.VK_ENTER,
                    InputEvent.SHIFT_DOWN_MASK
                )
            )
        }

        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // Swing does not cascade setEnabled to children, so the text field and add button are
            // switched explicitly.
            components.forEach { it.isEnabled = enabled }
        }

        private fun createDtoDialog(directory: PsiDirectory, classCreateListener: ClassCreateListener) {
            // If the provider yields no dialog, nothing is shown or reported.
            val dialog = DtoDialogProvider.INSTANCE.dtoCreateDialog(project, directory) ?: return
            dialog.showAttributesPredicate = availableDtoAttributesPredicate
            entityClass?.let { dialog.selectPojoClass(it, false) }
            // Mapper field visibility is only changed in MapStruct projects; elsewhere the dialog
            // keeps its own default.
            if (MapStructUtil.isMapStructProject(project)) {
                dialog.setMapperFieldsVisible(mapperFieldVisibleInCreateDto)
            }
            // Only the first created class is used; with no result the listener is not called.
            val dtoClass = dialog.showAndGetResult()?.firstOrNull()
            if (dtoClass != null) {
                classCreateListener.created(dtoClass, dialog.getDtoAndMapperModel())
            }
        }

        val psiClass: PsiClass? get() {
            // The field's document is treated as a code fragment; text that does not form a class
            // type makes psiClass null.
            val migrationType = (HCodeFragmentFactory.getInstance(project).getMigrationType(editorTextField.document))
            return (migrationType as? PsiClassType)?.resolve()
        }

        override fun getBrowser(): BrowseModuleValueActionListener<*> {
            return object : ClassBrowser.AppClassBrowser<EditorTextField>(project, Computable {
                /**
                 * Prefers the entity's own module, else the first of the project's sorted modules,
                 * or null if there are none.
                 */
                val module = entityClass?.let { ModuleUtilCore.findModuleForFile(it.containingFile) }
                module ?: ModuleManager.getInstance(project).sortedModules.firstOrNull()
            }) {
                override fun getText(): String {
                    return editorTextField.text
                }

                override fun actionPerformed(e: ActionEvent) {
                    val entityFqn = entityClass?.qualifiedName

                        // Order is the entity first, when isIncludeEntity is set, then its DTOs by
                        // name, e.g. entity Owner with OwnerInfo and OwnerDto gives Owner,
                        // OwnerDto, OwnerInfo.
                        val allPopupElements = mutableListOf<PsiClass>()
                        entityClass?.let {
                            if (isIncludeEntity) { allPopupElements.add(it) }
                        }
                        entityFqn?.let {
                            allPopupElements.addAll(EntityDtoService.getInstance(project).getDtosForEntity(it).sortedBy { it.name })
                        }
                        // Each class is wrapped in a one-element navigator, so filtering and the
                        // callback read the first supplied element.
                        val popupElements = allPopupElements.map { PsiTargetNavigator(listOf(it)) }

                    JBPopupFactory.getInstance().createPopupChooserBuilder(popupElements)
                        .setSelectionMode( ListSelectionModel.SINGLE_SELECTION)
                        .setNamerForFiltering { psiTargetNavigator ->  psiTargetNavigator?.supplier?.get()?.firstOrNull()?.name }
                        .setRenderer(AssociatedEntityClassField.DtoClassRenderer(project))
                        .setItemChosenCallback {
                            val dtoClass = it?.supplier?.get()?.firstOrNull()
                            // A choice that resolves to no class clears the field to an empty
                            // string.
                            editorTextField.text = dtoClass?.qualifiedName ?: ""
                        }
                        .setMinSize(Dimension(editorTextField.width, -1))
                        .createPopup()
                        .showUnderneathOf(editorTextField)
                }
            }

        }
}
