/*
 * Lays out the shared part of a dialog that creates a Spring controller class and keeps a mutable
 * Model in step with it. Subclasses supply the panel through createComponent and a recent-package
 * key, and call requestPathRow and classCreationRows inside the panel DSL to add rows. The
 * components are built lazily, so each reads the model's starting values on first use. Text and
 * controller type sync through DSL bindings, while the root, package and language controls write
 * to the model only in onApply callbacks.
 */
package com.telsaria.ampsbb.controller

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanel
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampjpb.ui.SourceRootComboBox
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.ui.EndpointUrlField
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import com.intellij.refactoring.RefactorJBundle
import com.intellij.refactoring.ui.PackageNameReferenceEditorCombo
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.layout.ValidationInfoBuilder

abstract class AbstractControllerView<T : AbstractControllerView.Model>(
        protected val project: Project,
        val isMvcAvailable: Boolean,
        val model: T
) {

    /**
     * Assigned only when classCreationRows runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var restTypeRadioBtn: Cell<JBRadioButton>
    private val endpointUrlField: EndpointUrlField by lazy { EndpointUrlField(project) }

    /**
     * Lazy, so the abstract packageRecentKey is read only after the subclass has finished
     * construction.
     */
    private val packageCombo: PackageNameReferenceEditorCombo by lazy {
        PackageNameReferenceEditorCombo(model.packageName, project, packageRecentKey,
                RefactorJBundle.message("choose.destination.package.label"))
    }

    private val destinationFolderCombo: SourceRootComboBox by lazy {
        val destinationComboPanel = SourceRootComboBox(project)
        // Suggested roots that do not map to a PSI directory are dropped; model.selectedRootsDir
        // is preselected.
        val roots = model.suggestedSourceRoots.mapNotNull { it.toPsiDir(project) }
        destinationComboPanel.setModel(roots, model.selectedRootsDir)
        // Choosing a root offers that root's package name at the top of the package combo.
        destinationComboPanel.addChangeRootPackageListener { packageQualifiedName ->
            packageCombo.prependItem(packageQualifiedName)
        }
        // Sets the URL field's module once from the initial selection; the item listener below
        // repeats this on each change. With no selection or no module, the field keeps its current
        // module.
        val selectedDirectory = destinationComboPanel.selectedDirectory
        if (selectedDirectory != null) {
            selectedDirectory.module()?.let { endpointUrlField.setModule(it) }
        }

        destinationComboPanel.addItemListener {
            destinationComboPanel.selectedDirectory?.let { selectedItem ->
                selectedItem.module()?.let { endpointUrlField.setModule(it) }
            }
        }
        destinationComboPanel
    }

    private val languagePanel: SourceLanguageRadioButtonPanel by lazy {
        SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project).also {
            // Preselects the language stored in the model.
            it.selectedItem = model.generationLanguage
        }
    }

    abstract val packageRecentKey: String

    abstract fun createComponent(): DialogPanel

    protected fun Panel.requestPathRow() {
        row(SpringBundle.title("request.path")) {
            cell(endpointUrlField).bindItem(model::requestPath)
                    .align(AlignX.FILL)
                    .comment(SpringBundle.message("request.mapping.path.comment"))
        }
    }

    protected fun Panel.classCreationRows() {
        // The radio group binds to controllerType; when isMvcAvailable is false it is hidden and
        // the model keeps its current type, REST by default.
        buttonsGroup {
            row(SpringBundle.title("component.spring.bean.type")) {
                restTypeRadioBtn = radioButton("REST", ControllerType.REST)
                radioButton("MVC", ControllerType.MVC)
            }
        }.bind(model::controllerType.toMutableProperty())
                .visible(isMvcAvailable)

        row(MainResourceBundle.title("class")) {
            textField()
                    .bindText(model::className)
                    .focused()
                    .align(AlignX.FILL)
                    .validationOnApply { validateClassName(it.text) }
        }

        row(MainResourceBundle.title("source.root")) {
            cell(destinationFolderCombo)
                    .onApply { model.selectedRootsDir = destinationFolderCombo.selectedDirectory }
                    .align(AlignX.FILL)
        }

        row(MainResourceBundle.title("package")) {
            cell(packageCombo)
                    .onApply { model.packageName = packageCombo.text }
                    .align(AlignX.FILL)
        }

        // The language row exists only when the panel reports it should be shown.
        if (languagePanel.shouldBeAdded()) {
            row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                cell(languagePanel)
                        .onApply {
                            // Falls back to JAVA when no language button is selected; postProcess
                            // runs after the model is updated.
                            val selectedItem = languagePanel.selectedItem ?: SourceLanguage.JAVA
                            model.generationLanguage = selectedItem
                            languagePanel.postProcess()
                        }
                        .align(AlignX.FILL)
            }
        }
    }

    /**
     * Yields an error for empty text or for text PsiNameHelper rejects as a qualified name, so
     * "a.b.Foo" passes and "1Foo" fails.
     */
    private fun ValidationInfoBuilder.validateClassName(text: String): ValidationInfo? {
        return when {
            text.isEmpty() -> error("Class name must not be empty")
            !PsiNameHelper.getInstance(project).isQualifiedName(text) -> error("Not a valid class name")
            else -> null
        }
    }

    /**
     * Holds the dialog state that the bindings and onApply callbacks read and write.
     */
    abstract class Model(
            var className: String,
            var packageName: String,
            var selectedRootsDir: PsiDirectory?,
            var suggestedSourceRoots: List<VirtualFile>,
            var generationLanguage: SourceLanguage,
            var requestPath: String,
            var controllerType: ControllerType = ControllerType.REST
    ) {
        val isRestType: Boolean
            get() = controllerType == ControllerType.REST

        fun setPackageFromDir(dir: PsiDirectory) {
            val pp = JavaDirectoryService.getInstance().getPackage(dir)
            // An empty string stands for a directory with no Java package.
            packageName = pp?.qualifiedName ?: ""
        }

        fun setSourceRootFromDir(dir: PsiDirectory) {
            val dirVF = dir.virtualFile
            // Takes the first suggested root that contains dir or is dir itself; for roots
            // [src/main/java, src/test/java] and dir src/main/java/com/x it picks src/main/java.
            // No match leaves selectedRootsDir null.
            val file = suggestedSourceRoots.firstOrNull { VfsUtil.isAncestor(it, dirVF, false) }
            selectedRootsDir = file?.let { it.toPsiDir(dir.project) }
        }

        /**
         * Uses the package of the first Spring Boot application class found in the selected root's
         * resolve scope; an empty string when no root is selected or none is found.
         */
        fun setPackageFromSpringBootApplication() {
            packageName = selectedRootsDir?.let { directory ->
                return@let BeanSearch.getInstance(directory.project)
                        .querySpringBootApplications(directory.resolveScope)
                        .firstOrNull()
                        ?.getPackage()
            } ?: ""
        }
    }
}
