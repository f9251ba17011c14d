/*
 * Builds a form for a new class (class name, package, source root and, when several exist, a
 * language) and binds it to a Model that is first filled from an action event and later turns the
 * chosen values into a PsiClass from a file template. ClassEditorView creates its package and
 * source-root combos lazily, copies their values into the model only on apply, and checks the
 * class name against the chosen root and package. Model.setUp must run first: it collects source
 * roots, then picks the package and root from the selected directory or from a Spring Boot
 * application. createClass needs a write lock and a selected root. The top-level helpers add
 * reusable rows and query source roots, skipping AOT modules and generated-source roots.
 */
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
import com.telsaria.ampintellij.ui.component.ClassField
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.project.modules
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.ui.validation.WHEN_PROPERTY_CHANGED
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KMutableProperty0

abstract class ClassEditorView<T : ClassEditorView.Model>(
    protected val project: Project,
    val model: T
) {
    /**
     * Created on first use, so it starts from whatever model.packageName holds at that moment; the
     * class-name validator also reads its text, which can trigger that creation.
     */
    private val packageCombo: PackageNameReferenceEditorCombo by lazy {
        PackageNameReferenceEditorCombo(
            model.packageName,
            project, packageRecentKey, RefactorJBundle.message("choose.destination.package.label")
        )
    }

    /**
     * Only roots that resolve to a PsiDirectory are offered, and model.selectedRootsDir is
     * preselected; roots that do not resolve are dropped from the list.
     */
    private val destinationFolderCombo: SourceRootComboBox by lazy {
        val sourceRootComboBox = SourceRootComboBox(project)

        sourceRootComboBox.setModel(
            model
                .sourceRoots
                .mapNotNull { it.toPsiDir(project) },
            model.selectedRootsDir
        )

        sourceRootComboBox
    }

    /**
     * Key under which the package combo keeps its recent entries; each subclass supplies its own.
     */
    abstract val packageRecentKey: String

    /**
     * The default layout is a focused class-name row followed by the footer group; subclasses
     * override this to add or reorder rows.
     */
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
                    // A hidden or disabled field skips validation, so a subclass can hide this row
                    // without blocking apply.
                    if (it.isVisible && it.isEnabled) {
                        // Reads the combos directly rather than the model, because the model gets
                        // package and root only in the onApply callbacks of the other rows.
                        validateClassName(it.text, packageCombo.text, destinationFolderCombo.item)
                    } else null
                }
                .apply { if (focused) focused() }
        }
    }

    protected fun Panel.packageField() {
        row(SpringBundle.title("classEditor.package")) {
            // The package reaches the model only on apply; until then the combo's text is the only
            // current value.
            cell(packageCombo)
                .onApply { model.packageName = packageCombo.text }
                .align(AlignX.FILL)
        }
    }

    protected fun Panel.sourceRootsField() {
        row(SpringBundle.title("classEditor.sourceRoot")) {
            // On apply this may store null if no directory is selected; getOrCreateClassDirectory
            // later throws in that case.
            cell(destinationFolderCombo)
                .onApply { model.selectedRootsDir = destinationFolderCombo.selectedDirectory }
        }
    }

    protected fun Panel.languageFieldIfNeeded() {
        // Adds nothing when the model lists fewer than two languages.
        languageRadioGroup(project, model.languages, model::selectedLanguage)
    }

    private fun ValidationInfoBuilder.validateClassName(
        className: String,
        packageName: String,
        sourceRoot: DirectoryChooser.ItemWrapper,
    ): ValidationInfo? {
        // Checks run in order and the first failure wins: an empty name, then syntax, then
        // availability. isQualifiedName accepts dotted names, so "a.B" passes the syntax check.
        return when {
            className.isEmpty() ->
                error("Class name must not be empty")

            !PsiNameHelper.getInstance(project).isQualifiedName(className) ->
                error("Not a valid class name")

            // A null directory gives null here, and comparing with true turns that into the "not
            // available" error too.
            sourceRoot.directory?.classNameIsAvailable(packageName, className) != true ->
                error(EntityResourceBundle.message("class.name.validation.error"))

            else -> null
        }
    }

    /**
     * Holds the dialog state; the defaults describe an empty Java class with no roots and nothing
     * selected.
     */
    abstract class Model(
        var className: String = "",
        var packageName: String = "",
        var selectedRootsDir: PsiDirectory? = null,
        var sourceRoots: List<VirtualFile> = emptyList(),
        var selectedLanguage: SourceLanguage = SourceLanguage.JAVA,
        var languages: List<SourceLanguage> = listOf(SourceLanguage.JAVA)
    ) {

        /**
         * Roots are collected first because both root setters search sourceRoots. In the else
         * branch the root is chosen before the package because setPackageFromSpringBootApplication
         * reads selectedRootsDir.
         */
        fun setUp(e: AnActionEvent, includeTestSources: Boolean = false) {
            val actionDir = e.getSelectedDir()
            // An event without a project is rejected with an exception before any state changes.
            val project = e.project ?: throw IllegalStateException()

            setSourceRootsFromProject(project, includeTestSources)
            if (actionDir != null) {
                setPackageFromDir(actionDir)
                setSourceRootFromDir(actionDir)
            } else {
                setSourceRootWithSpringBootApplication(project)
                setPackageFromSpringBootApplication()
            }

            languages = SourceLanguageUtil.getSupportedLanguages(project)
            // Falls back from the project's language to the first supported one, then to Java when
            // the list is empty.
            selectedLanguage = SourceLanguageUtil.getLanguage(project) ?: languages.firstOrNull() ?: SourceLanguage.JAVA
        }

        private fun setSourceRootsFromProject(
            project: Project,
            includeTests: Boolean,
        ) {
            // Test roots are appended after main roots, so first-match searches over sourceRoots
            // prefer main roots.
            val sourceRoots = project.sourceRootVirtualFiles(JavaSourceRootType.SOURCE)
            this.sourceRoots = if (includeTests) {
                sourceRoots + project.sourceRootVirtualFiles(JavaSourceRootType.TEST_SOURCE)
            } else {
                sourceRoots
            }
        }

        fun setPackageFromDir(dir: PsiDirectory) {
            val pp = dir.let { JavaDirectoryService.getInstance().getPackage(it) }
            // A directory with no package, such as one outside any source root, gives the empty
            // (default) package.
            packageName = pp?.qualifiedName ?: ""
        }

        // Keeps the current package when no Spring Boot application is found
        fun setPackageFromSpringBootApplication() {
            // Uses the package of the first Spring Boot application found in the selected root's
            // resolve scope; with no root selected or no application found, the return leaves
            // packageName unchanged.
            packageName = selectedRootsDir?.let { BeanSearch.getInstance(it.project) }
                ?.querySpringBootApplications(selectedRootsDir?.resolveScope!!)
                ?.map { psiClass -> psiClass.getPackage() }
                ?.firstOrNull()
                ?: return
        }

        fun setSourceRootWithSpringBootApplication(project: Project) {
            val beanSearch = BeanSearch.getInstance(project)

            // Walks the roots lazily in list order and stops at the first one whose resolve scope
            // holds a Spring Boot application; if none does, selectedRootsDir is left as it was.
            selectedRootsDir = sourceRoots
                .asSequence()
                .mapNotNull { it.toPsiDir(project) }
                .firstOrNull { beanSearch.querySpringBootApplications(it.resolveScope).any() }
                ?: return
        }

        fun setSourceRootFromDir(dir: PsiDirectory) {
            val dirVirtualFile = dir.virtualFile

            // The non-strict check also matches when dir is itself a root. A dir outside every
            // root yields null, which clears the selection.
            val file = sourceRoots.firstOrNull { VfsUtil.isAncestor(it, dirVirtualFile, false) }
            selectedRootsDir = file?.toPsiDir(dir.project)
        }

        fun setSourceRootsFromScope(
            project: Project,
            scope: GlobalSearchScope,
        ): List<VirtualFile> {
            // Replaces the roots with the project's suitable destination roots that the scope
            // accepts; the returned list is the same one now stored in the model.
            sourceRoots =
                JavaProjectRootsUtil.getSuitableDestinationSourceRoots(project).filter(scope::accept)

            return sourceRoots
        }

        fun getClassQName(): String {
            // For example, package "com.acme" and class "Foo" give "com.acme.Foo"; a blank package
            // gives just "Foo".
            return if (packageName.isBlank()) className else "$packageName.$className"
        }

        @RequiresWriteLock
        fun getOrCreateClassDirectory(): PsiDirectory {
            // Throws when no root is chosen; otherwise the package's nested directories under that
            // root are found or created.
            val sourceDir = selectedRootsDir
                ?: throw IllegalStateException("Source roots dir is not selected")

            return DirectoryUtil.findOrCreatePackageDirectoryWriteLockAware(sourceDir, packageName)
        }

        @RequiresWriteLock
        fun createClass(fileTemplate: FileTemplate): PsiClass {
            var templateName: String? = null
            // For Kotlin, the class name is passed as the file name and the template gets a
            // package line; for Java the name stays null.
            if (selectedLanguage == SourceLanguage.KOTLIN) {
                templateName = className
                insertKtPackageStatement(fileTemplate)
            }

            return FileTemplateUtil.createFromTemplate(
                fileTemplate,
                templateName,
                null as java.util.Properties?,
                getOrCreateClassDirectory(),
            ).also {
                // Shortens references in the new element only when a helper exists for it.
                TemplateHelper.getInstance(it)?.shortenReferences(it)
            }.let {
                // The template may yield the class itself or a file; for a file, its first class
                // is taken, and first() throws if the file declares none.
                when (it) {
                    is PsiClass -> it
                    is PsiClassOwner -> it.classes.first()
                    else -> throw IllegalStateException("Created element contains no class")
                }
            }
        }

        private fun insertKtPackageStatement(fileTemplate: FileTemplate) {
            // Only the very start of the text is checked. For example, "class Foo" with package
            // "com.acme" becomes "package com.acme", a blank line, then "class Foo". This changes
            // the passed template's text itself.
            val startsWithPackage = fileTemplate.text.startsWith("package")
            if (!startsWithPackage && packageName.isNotBlank()) {
                val text = buildString {
                    append("package $packageName").append('\n')
                    append('\n')
                    append(fileTemplate.text)
                }
                fileTemplate.text = text
            }
        }
    }
}

/** Module name suffixes of AOT-processing modules, which are never offered as targets. */
private val aotSuffixes = setOf(".aot", ".aotTest")

/**
 * Binds the radio buttons to prop, and on apply stores the chosen language for the project through
 * SourceLanguageUtil.
 */
fun Panel.languageRadioGroup(
    project: Project,
    languages: List<SourceLanguage>,
    prop: KMutableProperty0<SourceLanguage>,
) {
    // Nothing to choose from
    if (languages.size < 2) return

    buttonsGroup {
        row(SpringBundle.title("classEditor.language")) {
            for (language in languages) {
                radioButton(language.name, language).gap(RightGap.SMALL)
            }
        }
    }.bind(prop)
    onApply {
        SourceLanguageUtil.memorizeLastSelectedLanguage(project, prop.get())
    }
}

/**
 * Preselects prop's current value. On apply it throws if no directory is selected, so prop never
 * receives null.
 */
fun Row.sourceRootCombo(
    project: Project,
    sourceRoots: List<PsiDirectory>,
    prop: KMutableProperty0<PsiDirectory>,
): Cell<SourceRootComboBox> {
    val sourceRootCombo = SourceRootComboBox(project).also {
        it.setModel(sourceRoots, prop.get())
    }
    return cell(sourceRootCombo).onApply {
        val value = sourceRootCombo.selectedDirectory ?: error("Source root directory is not selected")
        prop.set(value)
    }
}

/**
 * Checks only name syntax, so empty text fails; whether the class exists is not checked.
 */
fun Row.classField(project: Project): Cell<JBTextField> =
    textField().validationOnApply {
        if (!PsiNameHelper.getInstance(project).isQualifiedName(it.text)) error("Invalid class name") else null
    }

/**
 * Unbound variant: the caller reads the selection from the returned cell.
 */
fun Row.sourceRootCombo(
    project: Project,
    sourceRoots: List<DirectoryChooser.ItemWrapper>,
): Cell<SourceRootComboBox> {
    val sourceRootCombo = SourceRootComboBox(project)
    sourceRootCombo.setModel(sourceRoots)
    return cell(sourceRootCombo)
}

fun Row.packageField(project: Project, recentsKey: String, text: String): Cell<PackageNameReferenceEditorCombo> {
    // This check runs only when JVM assertions are enabled.
    assert(recentsKey.isNotBlank())
    val packageField = PackageNameReferenceEditorCombo(
        text,
        project,
        recentsKey,
        RefactorJBundle.message("choose.destination.package.label")
    )
    return cell(packageField).validationOnApply {
        // An empty package is allowed
        if (it.text.isBlank()) null
        else if (!PsiNameHelper.getInstance(project).isQualifiedName(it.text)) error("Invalid package name")
        else null
    }
}

/**
 * Keeps the combo text and prop in sync both ways and reruns validation whenever prop changes.
 */
fun Cell<PackageNameReferenceEditorCombo>.bind(prop: ObservableMutableProperty<String>): Cell<PackageNameReferenceEditorCombo> {
    validationRequestor(WHEN_PROPERTY_CHANGED(prop))
    with(component) {
        component.text = prop.get()
        // Prevents the property and the editor from updating each other in a loop
        val mutex = AtomicBoolean()
        // lockOrSkip skips the block while the mutex is held, so a text change caused by prop does
        // not write back to prop, and the reverse.
        prop.afterChange { mutex.lockOrSkip { component.text = it } }
        component.childComponent.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                mutex.lockOrSkip { prop.set(text) }
            }
        })
    }
    return this
}

fun Row.classField(
    project: Project,
    prop: KMutableProperty0<String>,
    scope: GlobalSearchScope = GlobalSearchScope.allScope(project),
): Cell<ClassEditorField> {
    // The field suggests classes from the given scope, the whole project by default, and binds its
    // item to prop.
    val component = ClassField.classTextField(project, scope)
    return cell(component).bindItem(prop)
}

/**
 * Gathers each non-AOT module's main source roots, plus test roots when asked, leaving out
 * generated-source roots.
 */
fun Project.suitableSourceRoots(includeTests: Boolean): List<SourceFolder> =
    suitableModules.map { module -> module.getSuitableSourceRootFolders(includeTests) }.flatten()

/**
 * Folders whose virtual file does not resolve are dropped.
 */
internal fun Project.sourceRootVirtualFiles(type: JavaSourceRootType): List<VirtualFile> =
    suitableSourceRoots(setOf(type)).mapNotNull { it.file }.toList()

private fun Project.suitableSourceRoots(sourceRootTypes: Set<JpsModuleSourceRootType<*>>): List<SourceFolder> =
    suitableModules.flatMap { module -> module.getSuitableSourceRootFolders(sourceRootTypes) }.toList()

/**
 * Every project module except those whose names end in an AOT suffix.
 */
val Project.suitableModules: List<Module>
    get() = modules.filterNot { it.isAot() }

/**
 * Collects folders of the given types from each content entry in turn, then removes folders marked
 * for generated sources.
 */
fun Module.getSuitableSourceRootFolders(sourceRootTypes: Set<JpsModuleSourceRootType<*>>): List<SourceFolder> =
    ModuleRootManager.getInstance(this).contentEntries.asSequence()
        .map { entry -> entry.getSourceFolders(sourceRootTypes) }
        .flatten()
        .filterNot(JavaProjectRootsUtil::isForGeneratedSources)
        .toList()

fun Module.getSuitableSourceRootFolders(includeTests: Boolean): List<SourceFolder> {
    // The main source type is always included; the test type is added only when asked.
    val sourceRootTypes = buildSet<JpsModuleSourceRootType<*>> {
        add(JavaSourceRootType.SOURCE)
        if (includeTests) add(JavaSourceRootType.TEST_SOURCE)
    }
    return getSuitableSourceRootFolders(sourceRootTypes)
}

fun Iterable<SourceFolder>.toPsiDirs(project: Project): List<PsiDirectory> =
    mapNotNull { sf -> sf.file?.toPsiDir(project) }

/**
 * For example, "app.aot" and "app.aotTest" count as AOT, while "app.main" does not.
 */
private fun Module.isAot(): Boolean = aotSuffixes.any { name.endsWith(it) }
