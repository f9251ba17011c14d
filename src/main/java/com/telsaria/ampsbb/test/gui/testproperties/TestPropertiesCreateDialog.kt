/*
 * Shows a dialog that creates a test property file, either properties or YAML, in one of a
 * module's test resource or test source roots. The constructor hands the roots from sourceRoots to
 * the base dialog. The init block builds the form, then preselects a file type and, when the
 * module has no test resource root, puts a placeholder entry at the top of the root list. The
 * name, package and root chosen there feed the validation and uniqueness checks. createResult then
 * resolves or creates the target directory and passes a TestPropertiesModel to
 * TestPropertiesManager inside one write command.
 */
package com.telsaria.ampsbb.test.gui.testproperties

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.test.model.PropertyFileType
import com.telsaria.ampsbb.test.model.PropertyFileType.PROPERTIES
import com.telsaria.ampsbb.test.model.PropertyFileType.YAML
import com.telsaria.ampsbb.test.model.TestPropertiesModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestPropertiesManager
import com.intellij.ide.actions.CreateDirectoryOrPackageAction
import com.intellij.ide.util.DirectoryChooser.ItemWrapper
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.findFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.util.regex.Pattern
import javax.swing.JComponent
import org.jetbrains.jps.model.java.JavaResourceRootType

class TestPropertiesCreateDialog(
    project: Project,
    targetDirectory: PsiDirectory,
    private val configurationPostfix: String = "test",
) : ClassAndPackageCreationDialog<PsiFile>(
    project, targetDirectory,
    TestGenerationBundle.message("spring.test.context.model.context.properties.dialog.caption"),
    sourceRoots(targetDirectory),
) {
    /**
     * Throws if the target directory belongs to no module; the same module is read again in
     * initResourceRoots, sourceRoots and getOrCreateTestSourceDirectory.
     */
    private val module = targetDirectory.module!!
    private val fileType = RadioButtonPanel(listOf(PROPERTIES, YAML)) {
        when (it) {
            PROPERTIES -> "properties"
            YAML -> "yaml"
        }
    }

    init {
        // Fixes the width at 600 scaled pixels; -1 leaves the height unchanged. The file type is
        // chosen only after init(), so a name generated before then falls back to the PROPERTIES
        // extension.
        setSize(JBUI.scale(600), -1)
        init()
        initFileType()
        initResourceRoots(targetDirectory)
    }

    /**
     * With no test resource root, a wrapper with a null directory is put first and selected. Its
     * null directory makes nameIsAvailable return true and sends getOrCreateTestSourceDirectory
     * into its branch that creates a directory.
     */
    private fun initResourceRoots(targetDirectory: PsiDirectory) {
        val hModule = HModule.of(targetDirectory.module!!)

        if (hModule.testResourceRoots.isEmpty()) {
            val resourcesDirectory = ItemWrapper(null, TEST_RESOURCE_PATH)
            (listOf(resourcesDirectory) + (0 until sourceRootField.itemCount).map { sourceRootField.getItemAt(it) })
                    .let {
                        (sourceRootField as ComboBox<ItemWrapper>).model =
                                CollectionComboBoxModel(it as List<ItemWrapper?>, resourcesDirectory)
                    }
        }
    }

    /**
     * Copies the type of the module's main property file. If that file's extension equals either
     * extension of a PropertyFileType, that type is chosen. No file, or an unmatched extension
     * such as "conf", gives PROPERTIES.
     */
    private fun initFileType() {
        val mainModuleProperties  = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
        val mainPropertiesExtension = mainModuleProperties?.file?.virtualFile?.extension
        val defaultPropertiesType = when (mainPropertiesExtension) {
            null -> PROPERTIES
            else -> PropertyFileType.values().firstOrNull { it.extension == mainPropertiesExtension || it.altExtension == mainPropertiesExtension }
                    ?: PROPERTIES
        }
        fileType.selectedItem = defaultPropertiesType
    }

    private fun createDialogPanel(): DialogPanel {
        return panel {
            // With the default postfix the suggested name starts as application-test and is made
            // unique for the current package.
            classNameField.text = generateUniqueName(getPackageName(), "application-$configurationPostfix")
            row(TestGenerationBundle.title("spring.test.context.model.context.properties.dialog.fileName")) {
                cell(classNameField)
                        .align(AlignX.FILL)
            }
            row(SpringBundle.title("package")) {
                cell(targetPackageField)
                        .align(AlignX.FILL)
            }
            row(EntityResourceBundle.title("source.root")) {
                cell(sourceRootField)
                        .align(AlignX.FILL)
            }
            row(TestGenerationBundle.title("spring.test.context.model.context.properties.dialog.fileType")) {
                cell(fileType)
            }
        }
    }

    /**
     * Checks uniqueness on the full file name, then strips the extension again. For example,
     * application-test is checked as application-test.<ext>, and only the bare name goes back into
     * the field.
     */
    override fun generateUniqueName(packageFqn: String?, presetElementName: String): String {
        val propertyFileType = this.fileType.selectedItem ?: PROPERTIES
        val propertyFileName = "$presetElementName.${propertyFileType.extension}"
        return super.generateUniqueName(packageFqn, propertyFileName).substringBefore(".${propertyFileType.extension}")
    }

    /**
     * The package must match PACKAGE_PATTERN as a whole; any mismatch gives one generic error.
     */
    override fun validatePackage(pack: String, component: JComponent?): ValidationInfo? {
        if (!PACKAGE_PATTERN.matcher(pack).matches()) {
            return ValidationInfo(MainResourceBundle.message("Validation.cuba.package.invalid"), component)
        }
        return null
    }

    /**
     * Availability is checked before the name pattern, so a taken name reports "already exists"
     * even if it is also malformed.
     */
    override fun validateClassName(fqn: String, component: JComponent?): ValidationInfo? {
        val fileName = "$fqn"
        if (!nameIsAvailable(getPackageName(), fileName)) {
            return ValidationInfo(
                TestGenerationBundle.title("spring.test.context.model.context.properties.dialog.fileName.alreadyExists"),
                component
            )
        }
        if (!FILE_NAME_PATTERN.matcher(fqn).matches()) {
            return ValidationInfo(
                TestGenerationBundle.title("spring.test.context.model.context.properties.dialog.fileName.incorrect"),
                component
            )
        }
        return null
    }

    override fun nameIsAvailable(packageFqn: String?, elementName: String): Boolean {
        val selectedItem = sourceRootField.selectedItem
        // An empty selection or the placeholder has no directory to search, so every name counts
        // as available there.
        if (selectedItem == null || selectedItem !is ItemWrapper || selectedItem.directory == null) {
            return true
        }
        val extension = (fileType.selectedItem ?: PROPERTIES).extension
        // A root whose path ends with TEST_RESOURCE_PATH is searched directly; any other root uses
        // selectedDirectory from the base dialog. getOrCreateTestSourceDirectory makes the same
        // choice, so the check and the creation look at the same folder.
        val directory: PsiDirectory? = if (isResourceRoot(selectedItem)) selectedItem.directory else this.selectedDirectory
        return directory?.virtualFile?.let { it.findFile("$elementName.$extension") } == null
    }

    override fun createCenterPanel(): JComponent {
        setupComponents()
        // The destination folder row is made visible before the panel is built.
        setVisible("DESTINATION_FOLDER", true)
        return createDialogPanel()
    }

    override fun getPreferredFocusedComponent(): JComponent? = classNameField

    /**
     * Left empty so the base dialog adds no top panel.
     */
    override fun setupTopPanel() {
        // no-op
    }

    override fun getPackageRecentKey(): String =
        "TestPropertiesCreateDialog.RecentKey"

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("configuration.already.exists.error", "Test property file")
    }

    /**
     * Runs in a write command because it may create directories as well as the file. result is
     * assigned inside the Runnable and read after runWriteCommandAction returns; it stays null
     * when no directory can be found or created.
     */
    override fun createResult(): PsiFile? {
        val manager = project.service<TestPropertiesManager>()
        var result: PsiFile? = null
        WriteCommandAction.runWriteCommandAction(project, "Create ${className} Test Properties File", null, Runnable {
            val directory = getOrCreateTestSourceDirectory() ?: return@Runnable
            val className = className
            val packageName = packageName
            val selectedItem = fileType.selectedItem ?: PROPERTIES
            val model = TestPropertiesModel(className, packageName, directory, selectedItem)
            result = manager.createTestPropertiesFile(model)
        })
        return result
    }

    private fun getOrCreateTestSourceDirectory(): PsiDirectory? {
        val selectedItem = sourceRootField.selectedItem
        // With no real directory selected, the code asks every CreateDirectoryOrPackageAction
        // provider for directory variants of the module directory. It keeps only TEST_RESOURCE
        // variants and creates the first one that does not exist yet.
        if (selectedItem == null || selectedItem !is ItemWrapper || selectedItem.directory == null) {
            val moduleDir = ProjectUtil.guessModuleDir(module)
            if (moduleDir != null) {
                val toPsiDir = moduleDir.toPsiDir(project)
                if (toPsiDir != null) {
                    val vDir = toPsiDir.virtualFile
                    for (provider in CreateDirectoryOrPackageAction.EP.extensionList) {
                        for (variant in provider.getVariants(toPsiDir)) {
                            if (variant.rootType != JavaResourceRootType.TEST_RESOURCE) continue
                            var relativePath = FileUtil.toSystemIndependentName(variant.path)
                            // An absolute variant is kept only if it lies under the module
                            // directory, and it is rewritten relative to that directory. A variant
                            // outside the module is skipped.
                            if (OSAgnosticPathUtil.isAbsolute(relativePath)) {
                                if (!FileUtil.isAncestor(vDir.path, relativePath, true)) continue
                                relativePath = FileUtil.getRelativePath(vDir.path, relativePath, '/') ?: continue
                            }
                            if (vDir.findFileByRelativePath(relativePath) == null) {
                                // Slashes become dots because the path is passed as a package
                                // name. For example, src/test/resources becomes
                                // src.test.resources, and each segment is found or created below
                                // the module directory.
                                return DirectoryUtil.findOrCreatePackageDirectory(toPsiDir, relativePath.replace('/', '.'))
                            }
                        }
                    }
                }
            }
            // Reached when the module directory is unknown or every test resource variant already
            // exists; createResult then creates nothing.
            return null
        }
        return if (selectedItem.let { isResourceRoot(it) }) selectedItem.directory else this.selectedDirectory
    }

    private fun isResourceRoot(item: ItemWrapper): Boolean {
        // Both paths are turned into forward-slash form, so the endsWith test works the same on
        // every OS.
        val systemItemPath = FileUtil.toSystemIndependentName(item.relativeToProjectPath)
        val systemResourcePath = FileUtil.toSystemIndependentName(TEST_RESOURCE_PATH)
        return systemItemPath.endsWith(systemResourcePath)
    }

    companion object {
        /**
         * Used with matches(), so the whole name must fit. It needs a leading run from the A-z
         * range, followed by word characters, hyphens or dollar signs.
         */
        private val FILE_NAME_PATTERN = Pattern.compile("\\b[A-z]+[-\\w$]*")

        /**
         * Written with backslashes; isResourceRoot converts it before comparing. It is also passed
         * to the placeholder ItemWrapper.
         */
        private const val TEST_RESOURCE_PATH = "…\\src\\test\\resources"
    }
}

/**
 * Lists test resource roots before test source roots, as virtual files, for the base dialog's root
 * list. Throws if the directory belongs to no module.
 */
internal fun sourceRoots(targetDirectory: PsiDirectory) =
        HModule.of(targetDirectory.module!!)
                .let { module -> module.testResourceRoots + module.testSourceRoots }
                .map { it.virtualFile }
