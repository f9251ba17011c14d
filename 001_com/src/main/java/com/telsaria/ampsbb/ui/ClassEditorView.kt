package com.telsaria.ampsbb.ui

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.SourceRootComboBox
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.classNameIsAvailable
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.action.getSelectedDir
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.RefactorJBundle
import com.intellij.refactoring.ui.PackageNameReferenceEditorCombo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.jps.model.java.JavaSourceRootType

abstract class ClassEditorView<T : ClassEditorView.Model>(
    protected val project: Project,
    val model: T
) {
    /**
     * Built lazily so that model.packageName is read when the panel is first built, after the
     * model has been set up.
     */
    private val packageCombo: PackageNameReferenceEditorCombo by lazy {
        PackageNameReferenceEditorCombo(
            model.packageName,
            project, packageRecentKey, RefactorJBundle.message("choose.destination.package.label")
        )
    }

    private val destinationFolderCombo: SourceRootComboBox by lazy {
        val sourceRootComboBox = SourceRootComboBox(project)

        // Roots that do not resolve to a PSI directory are dropped from the combo box.
        sourceRootComboBox.setModel(
            model
                .sourceRoots
                .mapNotNull { it.toPsiDir(project) },
            model.selectedRootsDir
        )

        sourceRootComboBox
    }

    abstract val packageRecentKey: String

    open fun buildPanel(panel: Panel) {
        with(panel) {
            classField(focused = true)
            footer()
        }
    }

    fun createComponent(): DialogPanel {
        return panel {
            buildPanel(this)
        }
    }

    protected fun Panel.footer() {
        group("", false) {
            packageField()
            sourceRootsField()

            languageFieldIfNeeded()
        }.topGap(TopGap.SMALL)
    }

    protected fun Panel.classField(
        @NlsContexts.Label label: String = SpringBundle.title("classEditor.className"),
        focused: Boolean = false,
    ) {
        row(label) {
            textField()
                .bindText(model::className)
                .align(AlignX.FILL)
                .validationOnApply {
                    // Hidden or disabled fields are skipped so subclasses can switch the class
                    // name field off without blocking apply.
                    if (it.isVisible && it.isEnabled) {
                        validateClassName(it.text, packageCombo.text, destinationFolderCombo.item)
                    } else null
                }
                .apply { if (focused) focused() }
        }
    }

    protected fun Panel.packageField() {
        row(SpringBundle.title("classEditor.package")) {
            cell(packageCombo)
                .onApply { model.packageName = packageCombo.text }
                .align(AlignX.FILL)
        }
    }

    protected fun Panel.sourceRootsField() {
        row(SpringBundle.title("classEditor.sourceRoot")) {
            cell(destinationFolderCombo)
                .onApply { model.selectedRootsDir = destinationFolderCombo.selectedDirectory }
        }
    }

    protected fun Panel.languageFieldIfNeeded() {
        languageRadioGroup(project, model.languages, model::selectedLanguage)
    }

    private fun ValidationInfoBuilder.validateClassName(
        className: String,
        packageName: String,
        sourceRoot: DirectoryChooser.ItemWrapper,
    ): ValidationInfo? {
        return when {
            className.isEmpty() ->
                error("Class name must not be empty")

            // Qualified names are accepted, so a dotted value such as "a.B" passes this check.
            !PsiNameHelper.getInstance(project).isQualifiedName(className) ->
                error("Not a valid class name")

            // A missing source root directory is reported with the same message as a name clash,
            // so the check can never pass without a root.
            sourceRoot.directory == null || !classNameIsAvailable(sourceRoot.directory, packageName, className) ->
                error(EntityResourceBundle.message("class.name.validation.error"))

            else -> null
        }
    }

    abstract class Model(
        var className: String = "",
        var packageName: String = "",
        var selectedRootsDir: PsiDirectory? = null,
        var sourceRoots: List<VirtualFile> = emptyList(),
        var selectedLanguage: SourceLanguage = SourceLanguage.JAVA,
        var languages: List<SourceLanguage> = listOf(SourceLanguage.JAVA)
    ) {

        fun setUp(e: AnActionEvent, includeTestSources: Boolean = false) {
            val actionDir = e.getSelectedDir()
            val project = e.project ?: throw IllegalStateException()

            // Source roots must be filled first, because both branches below pick the selected
            // root from this list.
            setSourceRootsFromProject(project, includeTestSources)
            if (actionDir != null) {
                setPackageFromDir(actionDir)
                setSourceRootFromDir(actionDir)
            } else {
                // The root must be chosen before the package, since the package lookup searches
                // within the selected root's resolve scope.
                setSourceRootWithSpringBootApplication(project)
                setPackageFromSpringBootApplication()
            }

            languages = SourceLanguageUtil.getSupportedLanguages(project)
            // Falls back from the project's language to the first supported one, then to JAVA when
            // the supported list is empty.
            selectedLanguage = SourceLanguageUtil.getLanguage(project) ?: languages.firstOrNull() ?: SourceLanguage.JAVA
        }

        private fun setSourceRootsFromProject(
            project: Project,
            includeTests: Boolean,
        ) {
            val sourceRoots = project.sourceRootVirtualFiles(JavaSourceRootType.SOURCE)
            this.sourceRoots = if (includeTests) {
                sourceRoots + project.sourceRootVirtualFiles(JavaSourceRootType.TEST_SOURCE)
            } else {
                sourceRoots
            }
        }

        fun setPackageFromDir(dir: PsiDirectory) {
            val pp = dir.let { JavaDirectoryService.getInstance().getPackage(it) }
            // A directory outside any Java package gives an empty package name.
            packageName = pp?.qualifiedName ?: ""
        }

        // Keeps the current package when no Spring Boot application is found
        fun setPackageFromSpringBootApplication() {
            // Each step short-circuits on null, and the elvis return leaves packageName unchanged
            // when no root is selected or no application is found.
            packageName = selectedRootsDir?.let { BeanSearch.getInstance(it.project) }
                ?.querySpringBootApplications(selectedRootsDir?.resolveScope!!)
                ?.map { psiClass -> psiClass.getPackage() }
                ?.firstOrNull()
                ?: return
        }

        fun setSourceRootWithSpringBootApplication(project: Project) {
            val beanSearch = BeanSearch.getInstance(project)

            // The first source root whose resolve scope contains a Spring Boot application wins;
            // with none found the previous selection is kept.
            selectedRootsDir = sourceRoots
                .asSequence()
                .mapNotNull { it.toPsiDir(project) }
                .firstOrNull { beanSearch.querySpringBootApplications(it.resolveScope).any() }
                ?: return
        }

        fun setSourceRootFromDir(dir: PsiDirectory) {
            val dirVirtualFile = dir.virtualFile

            // Roots are tested in list order, so when roots nest, the first ancestor listed is
            // chosen; a directory outside every root clears the selection to null.
            val file = sourceRoots.firstOrNull { VfsUtil.isAncestor(it, dirVirtualFile, false) }
            selectedRootsDir = file?.toPsiDir(dir.project)
        }

        fun setSourceRootsFromScope(
            project: Project,
            scope: GlobalSearchScope,
        ): List<VirtualFile> {
            // This replaces the roots chosen in setUp, keeping only suitable destination roots
            // that lie in the given scope.
            sourceRoots =
                JavaProjectRootsUtil.getSuitableDestinationSourceRoots(project).filter(scope::accept)

            return sourceRoots
        }

        fun getClassQName(): String {
            // With a blank package the plain class name is returned, e.g. "Foo"; otherwise "com.x"
            // and "Foo" give "com.x.Foo".
            return if (packageName.isBlank()) className else "$packageName.$className"
        }

        /**
         * Can create package directories, so a write lock is required; a missing root selection
         * throws.
         */
        @RequiresWriteLock
        fun getOrCreateClassDirectory(): PsiDirectory {
            val sourceDir = selectedRootsDir
                ?: throw IllegalStateException("Source roots dir is not selected")

            return DirectoryUtil.findOrCreatePackageDirectoryWriteLockAware(sourceDir, packageName)
        }

        @RequiresWriteLock
        fun createClass(fileTemplate: FileTemplate): PsiClass {
            var templateName: String? = null
            // Kotlin files take their name from the class name; for other languages a null name is
            // passed and the template supplies its own.
            if (selectedLanguage == SourceLanguage.KOTLIN) {
                templateName = className
                // This mutates the shared FileTemplate's text, so the package line is added only
                // when the text does not already start with "package"; a second call with the same
                // template therefore adds nothing more.
                insertKtPackageStatement(fileTemplate)
            }

            return FileTemplateUtil.createFromTemplate(
                fileTemplate,
                templateName,
                null,
                getOrCreateClassDirectory(),
            ).also {
                TemplateHelper.getInstance(it)?.shortenReferences(it)
            }.let {
                // A Kotlin template may yield a file rather than a class; the first class declared
                // in that file is returned, and a file with no class throws NoSuchElementException
                // from first().
                when (it) {
                    is PsiClass -> it
                    is PsiClassOwner -> it.classes.first()
                    else -> throw IllegalStateException("Created element contains no class")
                }
            }
        }

        private fun insertKtPackageStatement(fileTemplate: FileTemplate) {
            val startsWithPackage = fileTemplate.text.startsWith("package")
            if (!startsWithPackage && packageName.isNotBlank()) {
                val text = buildString {
                    // Gives "package com.x", then a blank line, then the original template text.
                    append("package $packageName").append('\n')
                    append('\n')
                    append(fileTemplate.text)
                }
                fileTemplate.text = text
            }
        }
    }
}
