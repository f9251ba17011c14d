package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.modules
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope

/**
 * ClassComboBoxBuilder is a builder class for creating a ClassComboBoxWithAddButton component.
 * It allows to customize the component settings and build it with the specified items.
 *
 * @constructor Creates a ClassComboBoxBuilder with the given project.
 * @param project The project used for class and package creation.
 */
class ClassComboBoxBuilder(private val project: Project) {
    /**
     * The title of the creation dialog.
     */
    @NlsContexts.DialogTitle
    var dialogTitle: String = "Create Class"

    /**
     * The list of PsiClass items to be available in the combo box.
     */
    var items = listOf<PsiClass>()

    /**
     * The label displayed next to the class name.
     */
    @set:NlsContexts.Label
    var classLabel: String = "Class"

    /**
     * The default class name to use if no items are provided.
     */
    var defaultClassName = "MyBean"

    /**
     * The key used to load and save the most recently saved value.
     */
    var recentKey: String? = null

    /**
     * The provider for getting the default package directory.
     */
    var defaultPackageDirProvider: PackageDirProvider = PackageDirProvider { findDefaultDirFromItems() }

    /**
     * @see com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog.sourceRoots
     */
    var sourceRoots: List<VirtualFile>? = null

    /**
     * Resolved once, on first use, so the provider is called at most once and the same directory
     * serves both the default item and the creation dialog. Changing the provider after first use
     * has no effect.
     */
    private val defaultPackageDir: PsiDirectory by lazy {
        // A missing directory throws rather than yielding null, so a builder with no items and no
        // source roots fails in build() or when the add button opens the dialog.
        defaultPackageDirProvider.getPackageDir() ?: error("Can not find source roots for creation")
    }

    /**
     * Builds and returns a ClassComboBoxWithAddButton component with the specified settings.
     *
     * @return The built ClassComboBoxWithAddButton component.
     */
    fun build(): ClassComboBoxWithAddButton {
        return ClassComboBoxWithAddButton.create { buildCreateClassDialog() }
                .populateWithItems()
    }

    /**
     * Clears the null placeholder that ClassComboBox adds on creation, so the built component
     * starts with no empty entry.
     */
    private fun ClassComboBoxWithAddButton.populateWithItems(): ClassComboBoxWithAddButton {
        /*
        Прлучилось так, ClassComboBoxWithAddButton - это не просто компонента
        он еще высокоуровненая функция. Но это все еще класс...
        */
        classComboBox.removeAllItems()
        // Only with no existing classes is a not-yet-created default class offered, which forces
        // defaultPackageDir to be resolved here.
        if (items.isEmpty()) {
            val newClassItem = NewClassInfo(className = defaultClassName, psiDirectory = defaultPackageDir)
            classComboBox.addItem(newClassItem)
            classComboBox.selectedItem = newClassItem
        }
        items.map { ExistingClassInfo(it) }
                .forEach { classComboBox.addItem(it) }
        // Selects the first entry, which is the default NewClassInfo when items is empty, and
        // otherwise the first existing class. itemCount is never zero here, since an empty items
        // list adds the default entry.
        if (classComboBox.itemCount != 0) {
            classComboBox.selectedIndex = 0
        }
        return this
    }

    /**
     * Builds and returns a configured instance of [ClassAndPackageCreationDialog] with
     * information about the class to be created.
     *
     * @return The configured CreateClassDialog instance.
     */
    private fun buildCreateClassDialog(): CreateClassDialog {
        // Called on every press of the add button, so each dialog sees the builder's current
        // title, label, key and roots. The class label doubles as the placeholder text.
        return CreateClassDialog(
                project = project,
                psiDirectory = defaultPackageDir,
                defaultClassName = defaultClassName,
                title = dialogTitle,
                fieldCaption = classLabel,
                recentKey = recentKey,
                sourceRoots = sourceRoots,
        )
    }

    /**
     * Takes the first source root of any module that the scope accepts; the order follows
     * project.modules and each module's root order.
     */
    private fun findSourceRootsDir(rootsScope: GlobalSearchScope): PsiDirectory? {
        return project.modules.asSequence()
                .map { ModuleRootManager.getInstance(it) }
                .flatMap { it.sourceRoots.asSequence() }
                .firstOrNull { rootsScope.accept(it) }
                ?.toPsiDir(project)
    }

    /**
     * The directory of the first item that has a containing file and directory. Classes without a
     * file, such as compiled ones, are skipped.
     */
    private fun findDefaultDirFromItems(): PsiDirectory? {
        return items.asSequence()
                .mapNotNull { it.containingFile }
                .mapNotNull { it.containingDirectory }
                .firstOrNull()
    }

    /**
     * The first Spring Boot application class found in the scope gives its own directory as the
     * default package.
     */
    private fun findSpringBootApplicationRootDir(rootsScope: GlobalSearchScope): PsiDirectory? {
        return BeanSearch.getInstance(project).querySpringBootApplications(rootsScope)
                .mapNotNull { it.containingFile }
                .mapNotNull { it.containingDirectory }
                .firstOrNull()
    }

    /**
     * Сreates a default source dir from [BeanSearch] and PSI search
     *
     * @return new instance of [PackageDirProvider]
     */
    fun createDefaultPackageDirProvider(rootsScope: GlobalSearchScope): PackageDirProvider {
        // Lookup order is the items' directory, then the Spring Boot application directory, then
        // any source root in scope. Null only if all three fail.
        return PackageDirProvider {
            findDefaultDirFromItems()
                    ?: findSpringBootApplicationRootDir(rootsScope)
                    ?: findSourceRootsDir(rootsScope)
        }
    }

    /**
     * A functional interface for providing a PsiDirectory.
     */
    fun interface PackageDirProvider {
        /**
         * Returns the PsiDirectory representing the package directory.
         */
        fun getPackageDir(): PsiDirectory?
    }
}
