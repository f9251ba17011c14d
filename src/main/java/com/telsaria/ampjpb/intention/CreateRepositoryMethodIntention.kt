/*
 * Offers an intention on a persistent field of an entity or domain class. It lets the user pick a
 * repository method template from a popup and adds that method to a Spring Data repository for the
 * field's class. isAvailable and doInvoke resolve the field the same way, from the pointer
 * captured at construction or from the caret, and doInvoke passes it to CreateRepoMethodHandler.
 * The handler shows the template list and, after a selection, finds or creates the repository. It
 * then navigates to the repository and later runs the template's own action with the field preset
 * as an attribute.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampintellij.ui.toolwindow.palette.ItemList
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemListModel
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreationDialog
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.ScrollPaneFactory
import com.intellij.util.PsiNavigateUtil
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseAdapter
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType

class CreateRepositoryMethodIntention(psiElement: PsiElement? = null) : JpaBaseIntentionAction(), Iconable, PriorityAction {

    /**
     * Survives PSI edits between creation and invocation; it is null when the intention is built
     * without an element, and then the caret position is used instead.
     */
    private val pointer: SmartPsiElementPointer<PsiElement>? = psiElement?.let { SmartPointerManager.createPointer(it) }

    companion object {
        /**
         * Built without an element, so this instance always resolves its target from the caret.
         */
        val INSTANCE = CreateRepositoryMethodIntention()
    }

    override fun getFamilyName(): String = EntityResourceBundle.message("create.spring.data.repository.method")

    override fun getText() = familyName

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // Without an editor the intention is unavailable even when a pointer was captured.
        if (editor == null || ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }
        val module = file?.module()
        // The module is null when the file is null, and both project checks then receive a null
        // module.
        if (!HProjectUtils.isJpaProject(project, module) && !HProjectUtils.isSpringBootProject(project, module)) {
            return false
        }
        // the caret position is used only when running inside an IDE platform
        val targetElement = if (pointer != null) {
            pointer.element
        } else if (file != null && !System.getProperty("idea.platform.prefix").isNullOrEmpty()) {
            file.findElementAt(editor.caretModel.offset)
        } else {
            null
        }
        // With strict set to false, the element itself may be the UField; otherwise the nearest
        // enclosing field is taken, and javaPsi maps it to a PsiField.
        val uField = targetElement?.getUastParentOfType<UField>(false)
        val selectedElement = uField?.javaPsi
        val selectedMember = selectedElement as? PsiField ?: return false
        val persClass = selectedMember.containingClass ?: return false //selected resource is not persistent attribute
        // check entity
        return if (EntityUtil.isEntity(persClass)) {
            // For entities the field must be a real entity field that is neither in an embeddable
            // nor transient; for example, a transient field of an entity makes this false.
            !(EntityUtil.isEmbeddable(persClass) || !EntityUtil.isActualEntityField(selectedMember) || AttributeUtil.isTransient(selectedMember))
        } else {
            val domainEntityType = PojoBeanUtils.getDomainType(persClass)
            // A class that is not an entity qualifies only if it has a domain type and the field
            // counts as a persistent attribute of that type.
            if (domainEntityType == null) false else PojoBeanUtils.isPersistentAttribute(selectedMember)
        }
    }

    /**
     * Repeats the lookup from isAvailable because availability and invocation are separate calls;
     * here a missing field ends the call silently instead of returning false.
     */
    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        // the caret position is used only when running inside an IDE platform
        val targetElement = if (pointer != null) {
            pointer.element
        } else if (editor != null && file != null && !System.getProperty("idea.platform.prefix").isNullOrEmpty()) {
            file.findElementAt(editor.caretModel.offset)
        } else {
            null
        }
        val uField = targetElement?.getUastParentOfType<UField>(false)
        val selectedElement = uField?.javaPsi
        val selectedMember = selectedElement as? PsiField ?: return
        val handler = CreateRepoMethodHandler(project, editor, selectedMember)
        handler.run()
    }

    override fun getIcon(flags: Int): Icon = JpaIcons.SpringData.FindInstance

    /**
     * The handler opens a popup and possibly a modal dialog, so the invocation is not wrapped in a
     * write action.
     */
    override fun startInWriteAction() = false

    override fun getPriority() = PriorityAction.Priority.HIGH

    class CreateRepoMethodHandler(val project: Project, val editor: Editor?, private val selectedMember: PsiField) {
        fun run() {
            val domainClass = selectedMember.containingClass ?: return
            val clazzQName = domainClass.qualifiedName ?: return
            // With no domain type, no popup is shown at all.
            val domainType = PojoBeanUtils.getDomainType(domainClass) ?: return

            // Query-supported domain types use the fixed item set; other types get derived-method
            // items computed for this project.
            val items = if (domainType.isQuerySupported) {
                JpaItemComponentsStore.REPOSITORY_ITEMS
            } else {
                JpaItemComponentsStore.getRepositoryDerivedMethods(project)
            }

            val list = ItemList()
            list.itemCaptionSupplier = { it.captionWithCategory }
            val listModel = ItemListModel()
            listModel.update(items)
            list.model = listModel
            // Speed search filters on the same caption text that the list displays.
            ListSpeedSearch.installOn(list) { (it as Item).captionWithCategory }

            val scrollPane = createScrollPane(list)

            // Declared before the builder chain so the key handler lambda can cancel the popup;
            // the lambda reads it only on key presses, after createPopup has assigned it.
            var myPopup: JBPopup? = null

            myPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(scrollPane, list)
                    .setProject(project)
                    .setModalContext(false)
                    .setCancelOnClickOutside(true)
                    .setCancelKeyEnabled(true)
                    .setCancelOnOtherWindowOpen(true)
                    .setRequestFocus(true)
                    .setFocusable(true)
                    .setKeyEventHandler { keyEvent: KeyEvent? ->
                        if (keyEvent != null && keyEvent.id == KeyEvent.KEY_PRESSED && keyEvent.keyCode == KeyEvent.VK_ENTER) {
                            // The popup is closed first, and the work is deferred so it runs after
                            // the popup is gone; returning true consumes Enter, and other keys
                            // fall through.
                            myPopup?.cancel()
                            invokeLater {
                                val selectedMethod = list.selectedValue ?: return@invokeLater
                                createMethodAndNavigate(selectedMethod, clazzQName, domainType)
                            }
                            return@setKeyEventHandler true
                        }
                        return@setKeyEventHandler false
                    }
                    .setTitle("Repository Method")
                    .createPopup()

            list.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // Any click cancels the popup and acts at once on the current selection,
                    // unlike Enter, which defers the work.
                    myPopup?.cancel()
                    val selectedRepoItem = list.selectedValue ?: return
                    createMethodAndNavigate(selectedRepoItem, clazzQName, domainType)
                }
            })

            // Preselecting the first row lets Enter act immediately without moving the selection.
            list.selectedIndex = 0
            myPopup.showCenteredInCurrentWindow(project)
        }

        private fun createScrollPane(component: JComponent) = ScrollPaneFactory.createScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
            // The scroll bar moves 50 pixels per unit step and 25 per block step.
            verticalScrollBar.unitIncrement = 50
            verticalScrollBar.blockIncrement = 25
            border = BorderFactory.createEmptyBorder()
        }

        /**
         * Picks the target repository for the entity's qualified name in project scope. With none,
         * a new one is created through a dialog. With one, it is used only if its file can be
         * written. With several, only writable ones count: one is used directly, more go to a
         * chooser, and zero ends the call.
         */
        fun createMethodAndNavigate(selectedRepoItem: Item, entityFqn: String, domainEntityType: DomainEntityType) {
            val repositorySearch = RepositorySearch.getInstance(project)
            val searchScope = GlobalSearchScope.projectScope(project)
            val foundRepositories = repositorySearch.getRepositories(searchScope, entityFqn)
            if (foundRepositories.isEmpty()) {
                // no repositories - create new one using dialog
                val newRepoClass = createNewRepositoryClass(selectedMember,domainEntityType)
                if (newRepoClass != null) {
                    createMethodAndNavigate(selectedRepoItem,newRepoClass)
                }
            } else {
                // prepareFileForWrite returns false when a file cannot be made writable; in the
                // multi-repository case it is called for every candidate.
                val ms = FileModificationService.getInstance()

                if (foundRepositories.size == 1) {
                    val foundRepo = foundRepositories.first()
                    if (ms.prepareFileForWrite(foundRepo.containingFile)) {
                        createMethodAndNavigate(selectedRepoItem,foundRepo)
                    }
                } else {
                    // we have several repository to navigate
                    val writableRepos = foundRepositories.filter { ms.prepareFileForWrite(it.containingFile) }
                    if (writableRepos.size == 1) {
                        createMethodAndNavigate(selectedRepoItem,writableRepos.first())
                    } else if (writableRepos.isNotEmpty()) {
                        // The chooser needs an editor, so it falls back to the selected text
                        // editor; with neither available, nothing happens.
                        val ed = editor ?: FileEditorManager.getInstance(project).selectedTextEditor ?: return
                        showRepositoryChooser(writableRepos,ed,selectedRepoItem)
                    }
                }
            }
        }

        private fun createMethodAndNavigate(selectedRepoItem: Item, repositoryClass: PsiClass) {
            // Opens the repository class first; items that are not RepositoryItem stop after this
            // navigation.
            PsiNavigateUtil.navigate(repositoryClass)
            if (selectedRepoItem !is RepositoryItem) {
                return
            }
            // Deferred so the editor opened by navigate is the selected one when looked up; its
            // file is then taken as the repository file for the item's action.
            ApplicationManager.getApplication().invokeLater {
                val selectedEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return@invokeLater
                val file = selectedEditor.file ?: return@invokeLater
                val foundEditorFile = PsiManager.getInstance(project).findFile(file) ?: return@invokeLater
                // Preloads the item's dialog with the chosen field's name as an attribute whose
                // operator is NotSet.
                selectedRepoItem.beforeShowDialogAction = {
                    it.addRepositoryAttribute(RepositoryAttribute(RepositoryAttribute.OperatorType.NotSet, selectedMember.name))
                }
                selectedRepoItem.actionPerformed(project, foundEditorFile, false)
            }
        }

        /**
         * Opens the creation dialog in the field's directory with the field's class preselected,
         * and returns the first class of the first PsiClassOwner in the result.
         */
        private fun createNewRepositoryClass(entityAttribute: PsiField, domainEntityType: DomainEntityType): PsiClass? {
            val persClass = entityAttribute.containingClass ?: return null
            val project = entityAttribute.project
            val directory = entityAttribute.containingFile.containingDirectory
            val dialog = RepositoryCreationDialog(project, directory,domainEntityType)
            dialog.selectEntities(listOf(PojoBeanFactory.getBean(persClass)))
            // A null result, or a result with no class-owning file, yields null, and the caller
            // then does nothing.
            val repoCreationResult = dialog.showAndGetResult() as List<*>?
            return if(repoCreationResult != null)
            {
                val classOwner = repoCreationResult.firstOrNull { it is PsiClassOwner } as? PsiClassOwner
                classOwner?.classes?.firstOrNull()
            } else  null
        }

        private fun showRepositoryChooser(repositories: List<PsiClass>, editor: Editor, selectedRepoItem: Item) {
            // Offers the writable repositories as navigation targets; the callback creates the
            // method in whichever class the user picks and returns true.
            val navigator = PsiTargetNavigator(repositories.toTypedArray())
            navigator.navigate(editor,"Choose Repository Class") {
                createMethodAndNavigate(selectedRepoItem,it as PsiClass)
                true
            }
        }


    }
}
