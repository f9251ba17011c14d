/*
 * Builds a Swing panel where the user names, picks or creates a DTO or projection class tied to an
 * entity: an editor field in the centre and an add button on the right. The add button, or
 * Shift+Enter in the field, either opens the DTO creation dialog directly or shows a small popup
 * offering DTO or projection creation. Each dialog hands the first created class to the
 * ClassCreateListener. The browser from getBrowser lists known DTOs and projections of entityClass
 * and writes the chosen qualified name into the field, and psiClass resolves whatever text the
 * field holds. The caller sets entityClass and the mapper and repository flags before either
 * dialog opens, since both read them at that moment.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.DtoDialogProvider
import com.telsaria.ampjpb.action.creation.projection.ProjectionCreateDialog
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.execution.configuration.BrowseModuleValueActionListener
import com.intellij.execution.ui.ClassBrowser
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiJavaCodeReferenceCodeFragment
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.EditorTextField
import com.intellij.ui.FileColorManager
import com.intellij.ui.SimpleTextAttributes
import java.awt.Dimension
import javax.swing.JList
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import com.intellij.util.ui.components.BorderLayoutPanel

/**
 * includeType limits which kinds of class may be created or browsed, isIncludeEntity also offers
 * the entity itself in the browse popup, and newDtoDir, when given, replaces the target class's
 * directory as the place for new classes.
 */
open class AssociatedEntityClassField(
        val project: Project,
        val targetClass: PsiClass,
        classCreateListener: ClassCreateListener,
        val includeType: IncludeType? = IncludeType.DTO,
        val isIncludeEntity: Boolean = false,
        newDtoDir: PsiDirectory? = null,
        searchScope: GlobalSearchScope? = null,
        var mapperInfo: MapperInfo? = null)
    : BorderLayoutPanel(), AssociatedFieldCreator {
    /**
     * Read each time a dialog or the browse popup opens; while null, no class is preselected and
     * the browse popup lists nothing.
     */
    var entityClass: PsiClass? = null
    // A class with no directory on disk gives a plain field, as a default project does.
    val editorTextField: EditorTextField = targetClass.containingFile.containingDirectory
            ?.let { createClassEditorField(it, searchScope) } ?: EditorTextField()
    /**
     * When false and the target's module is a MapStruct project, the DTO dialog's mapper fields
     * are made invisible.
     */
    var isMapStructAvailable = true
    /**
     * True hides the mapper fields in the DTO dialog; false instead preselects mapperInfo there.
     */
    var isHiddenMapperFields = true
    var isCreatingFromRepository = false
    /**
     * Passed to the DTO dialog as its attribute filter; the default lets every attribute through.
     */
    var availableDtoAttributesPredicate: (EntityAttribute) -> Boolean = { true }

    init {
        val addBtn = FixedSizeButton(editorTextField).apply {
            icon = AllIcons.General.Add
            // A null includeType falls to the else branch, as DTO does, so it gets the plain DTO
            // tooltip.
            val s = when (includeType) {
                IncludeType.DTO_AND_PROJECTION -> EntityResourceBundle.message("create.dto.or.projection.class")
                IncludeType.PROJECTION -> EntityResourceBundle.message("create.new.projection.class")
                else -> EntityResourceBundle.message("create.new.dto.class")
            }
            toolTipText = s
            addActionListener {
                // Without newDtoDir and with a target class that has no directory, only a
                // notification is shown and no dialog opens.
                val directory = newDtoDir ?: targetClass.containingFile.containingDirectory
                if (directory == null) {
                    HNotificationManager.getInstance(project)
                            .showNotification(EntityResourceBundle.message("director.of.class.not.found", targetClass.qualifiedName
                                    ?: ""))
                    return@addActionListener
                }
                if (includeType == IncludeType.DTO_AND_PROJECTION) {
                    JBPopupFactory.getInstance().createActionGroupPopup(null, DefaultActionGroup().apply {
                        add(object : AnAction("Create DTO", null, JpaIcons.Jpa.Dto) {
                            override fun actionPerformed(e: AnActionEvent) {
                                createDtoDialog(directory, targetClass, classCreateListener)
                            }
                        })
                        // The projection entry is added only in Spring Data projects, so elsewhere
                        // the popup holds just the DTO entry.
                        if (HProjectUtils.isSpringDataProject(project)) {
                            add(object : AnAction("Create Projection", null, JpaIcons.SpringData.Projection) {
                                override fun actionPerformed(e: AnActionEvent) {
                                    createProjectionDialog(directory, classCreateListener)
                                }
                            })
                        }
                    }, DataManager.getInstance().getDataContext(this@AssociatedEntityClassField),
                            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false).showUnderneathOf(this)
                } else {
                    createDtoDialog(directory, targetClass, classCreateListener)
                }
            }
        }
        addToCenter(editorTextField)
        addToRight(addBtn)
        // Shift+Enter in the editor field fires the add button, and the shortcut is also shown in
        // the button's tooltip.
        val keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK)
        ActionUtils.addShortcutWithTooltipToNotifyListeners(editorTextField, addBtn, keyStroke)
    }

    /**
     * Swing does not pass the enabled state on to child components, so the field and the button
     * are set one by one.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setOf("") - emptySet<String>()
        components.forEach {
            it.isEnabled = enabled
        }
    }

    override fun getBrowser(): BrowseModuleValueActionListener<*> {
        // The module supplier uses the entity's module, else the first of the project's sorted
        // modules, and gives null if the project has no modules.
        return object : ClassBrowser.AppClassBrowser<EditorTextField>(project,
                {
                    (this@AssociatedEntityClassField.entityClass?.let {
                        ModuleUtilCore.findModuleForFile(it.containingFile)
                    } ?: ModuleManager.getInstance(project).sortedModules.firstOrNull())
                }) {
            override fun actionPerformed(e: ActionEvent) {

                val entityClass = this@AssociatedEntityClassField.entityClass
                val entityFqn = entityClass?.qualifiedName
                var allPopupElements = mutableListOf<PsiClass>()
                // The entity, when included, comes first; its DTOs and projections follow, sorted
                // by simple name.
                if (entityClass != null) {
                    if (isIncludeEntity)
                        allPopupElements.add(entityClass)
                }
                if (entityFqn != null) {
                    // Projections are interfaces here. PROJECTION keeps only interfaces, DTO or a
                    // null includeType keeps only non-interfaces, and DTO_AND_PROJECTION keeps
                    // both. For example, with DTO, an interface gives false == false-mismatch? No:
                    // isInterface true compared with false, so the interface is dropped.
                    allPopupElements.addAll(EntityDtoService.getInstance(project).getDtosAndProjectionsForEntity(entityFqn).filter {
                        includeType == IncludeType.DTO_AND_PROJECTION
                                || (it.isInterface == (includeType == IncludeType.PROJECTION))
                    }.sortedBy { it.name })
                }

                // Each class gets its own navigator, so the filter, the renderer and the callback
                // all read the first element of its supplier.
                val targets = allPopupElements.map { PsiTargetNavigator(listOf(it)) }
                JBPopupFactory.getInstance().createPopupChooserBuilder(targets)
                        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                        .setNamerForFiltering { navigator ->
                            navigator?.supplier?.get()?.firstOrNull()?.name
                        }
                        .setRenderer(DtoClassRenderer(project)).setItemChosenCallback { navigator ->
                            editorTextField.text = navigator?.supplier?.get()?.firstOrNull()?.qualifiedName ?: ""
                        }
                        .setMinSize(Dimension(editorTextField.width, -1))
                        .createPopup()
                        .showUnderneathOf(editorTextField)
            }

            override fun getText(): String = editorTextField.text
        }
    }

    /**
     * The entity, turned into a pojo bean, is preselected; the first created class reaches the
     * listener with a null model.
     */
    fun createProjectionDialog(directory: PsiDirectory, classCreateListener: ClassCreateListener) {
        val dialog = ProjectionCreateDialog(project, directory)

        this.entityClass?.let {
            val pojo = PojoBeanFactory.getBean(it)
            dialog.selectPojoBean(pojo, false)
        }

        dialog.showAndGetResult()?.firstOrNull()?.let {
            classCreateListener.created(it, null)
        }
    }

    /**
     * Returns without a dialog when the provider gives none.
     */
    fun createDtoDialog(directory: PsiDirectory, targetClass: PsiClass, classCreateListener: ClassCreateListener) {
        val dialog = DtoDialogProvider.INSTANCE.dtoCreateDialog(project, directory) ?: return
        dialog.showAttributesPredicate = availableDtoAttributesPredicate

        this.entityClass?.let {
            dialog.selectPojoClass(it, false)
        }

        // A target that is itself a MapStruct mapper is preselected as the mapper.
        if (MapStructUtil.isMapStructMapper(targetClass)) {
            dialog.selectMapper(targetClass, false)
        }

        val module = targetClass.module()
        if (!isMapStructAvailable && MapStructUtil.isMapStructProject(project, module)) {
            dialog.setMapperFieldsVisible(false)
        }

        // Runs after the target-mapper preselection above, and either hides the mapper fields or
        // selects mapperInfo.
        if (isHiddenMapperFields) {
            dialog.hideMapperFields()
        } else {
            dialog.selectMapper(mapperInfo, true)
        }

        if (isCreatingFromRepository) {
            dialog.isCreatingFromRepository = true
            // When the dialog's repository predicate holds, mutable is forced off and the all-args
            // constructor forced on, and neither can then be changed.
            if (dialog.isCreatingFromRepositoryPredicate.invoke()) {
                dialog.propertyPanel.mutable.isEnabled = false
                dialog.propertyPanel.mutable.isSelected = false
                dialog.propertyPanel.allArgsConstructor.isEnabled = false
                dialog.propertyPanel.allArgsConstructor.isSelected = true
            }
        }

        // Only the first created class is passed on, together with the dialog's DTO and mapper
        // model.
        dialog.showAndGetResult()?.firstOrNull()?.let {
            classCreateListener.created(it, dialog.getDtoAndMapperModel())
        }

    }

    /**
     * Resolves the typed text to a class, or gives null when the text is not a class type.
     */
    val psiClass: PsiClass? get() {
        val document = editorTextField.document
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        if (psiDocumentManager.isUncommited(document)) {

            if (psiDocumentManager.getPsiFile(document) is PsiJavaCodeReferenceCodeFragment) {
                // Commit the code fragment document on the EDT before resolving its type
                psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)
                ApplicationManager.getApplication().invokeAndWait {
                    psiDocumentManager.commitDocument(document)
                }
            }

        }
        // The type is read only after any commit above, so the text just typed is what gets
        // resolved.
        val type = HCodeFragmentFactory.getInstance(project).getMigrationType(document)
        return (type as? PsiClassType)?.resolve()
    }

    override fun createClassEditorField(directory: PsiDirectory, scope: GlobalSearchScope?): EditorTextField {
        return super.createClassEditorField(directory, scope)
    }

    /**
     * Draws each browse entry as its icon, its simple name and then its package in grey.
     */
    class DtoClassRenderer(val project: Project) : ColoredListCellRenderer<PsiTargetNavigator<PsiClass>>() {
        private val colorManager = FileColorManager.getInstance(project)
        override fun customizeCellRenderer(list: JList<out PsiTargetNavigator<PsiClass>>, value: PsiTargetNavigator<PsiClass>?, index: Int, selected: Boolean, hasFocus: Boolean) {
            value ?: return
            val pc = value.supplier.get().firstOrNull() ?: return
            // The entity-specific icon is used when there is one; otherwise the class's own icon
            // with read status is used.
            icon = JpbUiUtil.getIconForEntity(pc) ?: pc.getIcon(Iconable.ICON_FLAG_READ_STATUS)
            append(pc.name ?: "")
            append(" " + ClassUtil.extractPackageName(pc.qualifiedName), SimpleTextAttributes.GRAY_ATTRIBUTES)
            // A class whose navigation element is not writable gets the file colour named Yellow,
            // unless selected, so that the selection highlight stays visible.
            if (!selected && !pc.isNavigationElementWritable()) background = colorManager.getColor("Yellow")
        }
    }
}
