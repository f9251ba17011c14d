/*
 * Collects the name, source root, package and optional parent interface for a new mapper class and
 * returns them as a NewMapperInfo. When an entity name is given, setupComponents prefills the
 * class name from the entity's simple name plus a suffix. It offers a parent interface combo only
 * when generic mapper interfaces are found. addPackageOptions then adds default mapper packages
 * found near the dialog directory and near the entity's source file. Once these fields are built,
 * createResult reads them back into the result.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.DefaultPackageUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import java.util.function.Predicate
import javax.swing.JComponent

open class CreateMapperDialog(
    project: Project,
    psiDirectory: PsiDirectory,
    title: String,
    private val entityFqn: String? = null,
    private val mapstructAdded: Boolean = false,
    private val withInterface: Boolean = true,
    private val mappingType: DtoMappingType = DtoMappingType.MapStruct
) : ClassAndPackageCreationDialog<MapperInfo>(project, psiDirectory, title) {

    /**
     * Null when entityFqn is null or cannot be parsed, so any text built from it must check
     * entityFqn first.
     */
    private val entityClassName = entityFqn?.let { Fqn.ofFullName(it)?.className }

    private val parentInterfaceField = ComboBox<String>()

    init {
        isAddSeparator = false

        // Kotlin runs property initializers and init blocks in declaration order, so
        // entityClassName and parentInterfaceField already exist when init() is invoked here.
        init()
    }

    /**
     * Marked final because it is called from the constructor, which keeps subclasses such as the
     * anonymous one in CustomMapperField from replacing it.
     */
    final override fun init() {
        super.init()
    }

    override fun setupComponents() {
        super.setupComponents()

        addComponent(EntityResourceBundle.title("mapStruct.mapperClassName"), classNameField)
        languageRadioButtonPanel.isVisible = false

        if (entityFqn != null) {
            // Both checks must pass: the module is a MyBatis project and at least one MyBatis
            // mapper exists for this entity.
            val isMyBatisProject = HProjectUtils.isMyBatisProject(project, directory.module()) &&
                    MyBatisSearchHelper.getInstance(project).findMappersForEntity(entityFqn).any()
            val mapperSuffix = if (isMyBatisProject) "Converter" else "Mapper"
            // For entity Order in a non-MyBatis project, the base name is "OrderMapper", which
            // generateUniqueName may alter to avoid a clash in packageName.
            classNameField.text = generateUniqueName(packageName, entityClassName + mapperSuffix)
        }

        if (withInterface) {
            val genericMapperInterfaces = MapStructUtil.findGenericMapperInterfaces(project)
            if (genericMapperInterfaces.isNotEmpty()) {
                // A leading null item lets the user choose no parent, and selectedIndex 1
                // preselects the first interface found; a null selection reaches createResult as a
                // null parent.
                parentInterfaceField.addItem(null)
                for (element in genericMapperInterfaces) {
                    parentInterfaceField.addItem(element)
                }

                parentInterfaceField.selectedIndex = 1
                parentInterfaceField.renderer = JpbUiUtil.ClassAndPackageRenderer()
                addComponent(EntityResourceBundle.title("mapStruct.mapperParentInterface"), parentInterfaceField)
            }
        }

        addPackageOptions()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return classNameField
    }

    override fun createResult(): MapperInfo {
        return NewMapperInfo(
            classNameField.text,
            sourceRootField.getSelectedItemTyped()!!.directory!!,
            packageName,
            parentInterfaceField.getSelectedItemTyped(),
            mappingType
        )
    }

    /**
     * Left empty so this dialog adds nothing to the top panel.
     */
    override fun setupTopPanel() {

    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("Validation.mapperExists")
    }

    override fun getPackageChooserDialogCaption(): String {
        return EntityResourceBundle.message("mapStruct.packageChooserDialogCaption")
    }

    override fun checkModuleForSourceRoot(): Predicate<Module> {
        // When mapstructAdded is true, any module is accepted as a source root; otherwise only
        // modules where MapStruct is detected are accepted.
        return Predicate { mapstructAdded || MapStructUtil.isMapStructProject(project, it) }
    }

    private fun addPackageOptions() {
        val projectPackages = DefaultPackageUtil.findPackagesInDirectoryAndParents(directory, DefaultPackageUtil.DEFAULT_MAPPER_PACKAGES)
        targetPackageField.addOptions(projectPackages, false)

        if (entityFqn != null && entityClassName != null) {
            // findClass expects a fully qualified name
            val javaEntity = JavaPsiFacade.getInstance(project)
                .findClass(entityFqn, GlobalSearchScope.projectScope(project))

            // If the entity class is not found in project scope or has no containing directory,
            // only the packages from the dialog directory remain.
            val entityPackages = javaEntity?.containingFile?.containingDirectory?.let {
                DefaultPackageUtil.findPackagesInDirectoryAndParents(it, DefaultPackageUtil.DEFAULT_MAPPER_PACKAGES)
            }
            entityPackages?.also { targetPackageField.addOptions(it, false) }
        }
    }

    companion object {
        private const val RECENT_KEY = "CreateMapperDialog.RecentsKey"
    }
}
