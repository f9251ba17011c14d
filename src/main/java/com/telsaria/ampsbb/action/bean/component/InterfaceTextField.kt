/*
 * Provides a panel that pairs a Java type editor with a button for creating a new interface, and
 * InterfaceVisibilityChecker limits the editor to interfaces. A shared GraphProperty holds the
 * interface's type text. The document built by TypeEditorUtil receives that property and an
 * AtomicBoolean flag, and each property change rebuilds the document while holding the same flag.
 * After the dialog creates an interface, the editor shows its simple name and the property is set
 * to its qualified name.
 */
package com.telsaria.ampsbb.action.bean.component

import com.telsaria.ampjpb.util.findPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.BeanCreator
import com.telsaria.ampsbb.ui.create.clazz.CreateClassDialog
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.util.TypeEditorUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.components.BorderLayoutPanel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The graphProperty holds the typed interface text, and defaultName is the fallback name offered
 * in the create dialog. When module is null the typed text is never resolved.
 */
class InterfaceTextField(
    val project: Project,
    val directory: PsiDirectory,
    private val graphProperty: GraphProperty<String>,
    var defaultName: String,
    val module: Module?
) : BorderLayoutPanel() {
    val editorTextField: EditorTextField

    init {
        editorTextField = getTextField(project, graphProperty, InterfaceVisibilityChecker())
        val addBtn = FixedSizeButton(editorTextField)
        addBtn.icon = AllIcons.General.Add
        addBtn.toolTipText = SpringBundle.message("create.new.interface")
        addBtn.addActionListener {
            createInterfaceClass()
        }

        addToCenter(editorTextField)
        addToRight(addBtn)
    }

    /**
     * Picks the name offered in the dialog. The typed text is used only when it is non-empty, a
     * module exists and the text does not resolve to a class; otherwise defaultName is used. For
     * example, typing com.x.Repo with no such class offers com.x.Repo, while typing java.util.List
     * offers defaultName.
     */
    private fun createInterfaceClass() {
        val interfaceFqn = graphProperty.get()
        val defaultClassName = if (interfaceFqn.isNotEmpty() && module != null) {
            val psiClass = resolvePsiClass()
            if (psiClass == null) {
                interfaceFqn
            } else {
                defaultName
            }
        } else defaultName

        val createClassDialog = CreateClassDialog(
            project,
            directory,
            defaultClassName,
            SpringBundle.message("new.interface.title"),
            SpringBundle.title("interface.name"),
            SpringBundle.message("component.bean.interface"),
            null,
            null
        )
        // If the dialog is cancelled, or returns anything other than NewClassInfo, the method ends
        // with nothing changed.
        val moduleInfo = createClassDialog.showAndGetResult() as? NewClassInfo ?: return
        val language = createClassDialog.generationLanguage.language
        // The !! throws if the dialog reports no language. A missing creator for the language, or
        // a failed creation, also stops here with nothing changed.
        val creator = BeanCreator.getInstance(project, language!!) ?: return
        val createdInterface = creator.createInterface(moduleInfo.psiDirectory, moduleInfo.className) ?: return

        // update component interface field
        val createdInterfaceName = createdInterface.name
        // The editor gets the simple name and the property gets the qualified name. Writing the
        // property fires afterChange, which may rebuild the document again.
        if (createdInterfaceName != null) {
            this.editorTextField.text = createdInterfaceName
        }
        val
                interfaceFqn2 = createdInterface.qualifiedName
        if (interfaceFqn2 != null) {
            graphProperty.set(interfaceFqn2)
        }
    }

    /**
     * Also sets the child editor and button, because disabling a Swing container does not disable
     * its children.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        components.forEach {
            it.isEnabled = enabled
        }
    }

    private fun getTextField(
        project: Project,
        graphProperty: GraphProperty<String>,
        visibilityChecker: JavaCodeFragment.VisibilityChecker,
    ): EditorTextField {
        // The flag is shared with every document built here. A property change rebuilds the
        // document only if it can flip the flag from false to true.
        val mutex = AtomicBoolean()
        val codeFragment = TypeEditorUtil.createCodeFragment(graphProperty.get(), visibilityChecker, project)
        val document = TypeEditorUtil.createCodeDocument(codeFragment, project, mutex, graphProperty)
        val textField = EditorTextField(document, project, JavaFileType.INSTANCE)

        graphProperty.afterChange {
            // If the flag is already set, another update holds it and this change is ignored.
            val isChangedBySetText = mutex.compareAndSet(false, true)
            if (isChangedBySetText) {
                try {
                    val newCodeFragment = TypeEditorUtil.createCodeFragment(it, visibilityChecker, project)
                    val newDocument = TypeEditorUtil.createCodeDocument(newCodeFragment, project, mutex, graphProperty)
                    // A null document leaves the current one in place.
                    if (newDocument != null) {
                        textField.document = newDocument
                    }
                } finally {
                    // Cleared in finally, so an exception while building the document cannot block
                    // later changes.
                    mutex.set(false)
                }
            }
        }
        return textField
    }

    /**
     * Returns null when there is no module. Otherwise it parses the property text as a type in the
     * module's context under a read lock, then looks up that type's class.
     */
    fun resolvePsiClass(): PsiClass? {
        if (module == null) {
            return null
        }
        val psiClassType = runReadAction { graphProperty.get().toPsiType(module) }
        return psiClassType.findPsiClass(project)
    }
}
