/*
 * Collects an entity, a DTO class, a mapper class name, a source root, a target package and an
 * optional parent interface, and turns them into a MapperCreationInfo. Choosing an entity, either
 * through the field's item listener or through selectPojoBean, runs onSelectEntity, which proposes
 * a class name and passes the entity's class to the DTO field. The dtoModel property decides where
 * mapped attributes come from: a DTO created from inside the dialog first, then the chosen bean
 * linked to the chosen DTO class, and otherwise an empty DTOModel. doValidateAll checks the fields
 * that createResult later dereferences with non-null assertions.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.DtoAndMapperModel
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.DefaultPackageUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import net.miginfocom.layout.CC
import java.util.function.Predicate
import javax.swing.JComponent

class MapperCreationDialog(
        project: Project,
        directory: PsiDirectory,
        title: String = EntityResourceBundle.message("new.mapper.class")) : ClassAndPackageCreationDialog<MapperInfo>(project, directory, title) {

    val pojoBeanField = PojoBeanField(directory)
    var dtoField = DtoClassField(project, directory, DtoCreateListener())
    val dtoModel: AttributesOwner
        get() {
            val created = createdDtoModel
            val pojoBean = pojoBeanField.pojoBean
            val psiClass = dtoField.psiClass
            // The getter runs on every read. For example, with no DTO created here and both an
            // entity and a DTO class resolved, it returns the linked attributes of that pair; if
            // either field is unresolved, it falls back to a fresh DTOModel.
            return created ?: if (pojoBean != null && psiClass != null) {
                ExistingBeanAndDtoLinkedAttributes(pojoBean, psiClass, true)
            } else DTOModel(project)
        }
    /**
     * Only DtoCreateListener sets this field. While it is non-null it takes precedence over
     * whatever the entity and DTO fields later hold.
     */
    private var createdDtoModel: DTOModel? = null
    private val parentInterfaceField = ComboBox<String>()

    init {
        pojoBeanField.addItemListener {
            onSelectEntity(pojoBeanField.pojoBean)
        }

        // Called after every field above and the entity listener exist, so anything the base class
        // builds during init() can already use them.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    override fun setupTopPanel() {
        addComponent(EntityResourceBundle.title("domain.entity"), pojoBeanField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("dto.class"), dtoField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("class.name"), classNameField)
    }

    override fun hasExtraPaddingComponents() = true

    override fun getPackageRecentKey(): String = MapperCreationDialog.RECENT_KEY

    override fun getClassNameErrorMessage() = EntityResourceBundle.message("Validation.mapperExists")

    override fun getPackageChooserDialogCaption() = EntityResourceBundle.message("mapStruct.packageChooserDialogCaption")

    /**
     * Only modules that MapStructUtil reports as MapStruct projects are accepted as source roots.
     */
    override fun checkModuleForSourceRoot(): Predicate<Module> = Predicate { MapStructUtil.isMapStructProject(project, it) }

    override fun setupComponents() {
        super.setupComponents()
        // The parent-interface row is added only when the project has generic mapper interfaces;
        // otherwise the combo stays empty and no parent is passed on.
        val genericInterfaces = MapStructUtil.findGenericMapperInterfaces(project)
        if (genericInterfaces.isNotEmpty()) {
            // empty entry stands for "no parent interface"
            parentInterfaceField.addItem(null)
            genericInterfaces.forEach { parentInterfaceField.addItem(it) }
            // Index 0 is the empty entry, so index 1 preselects the first interface found, and the
            // new mapper extends it unless the user picks the empty entry.
            parentInterfaceField.selectedIndex = 1
            parentInterfaceField.renderer = JpbUiUtil.ClassAndPackageRenderer()
            addComponent(EntityResourceBundle.title("mapStruct.mapperParentInterface"), parentInterfaceField)
        }
        addPackageOptions()
    }

    private fun addPackageOptions() {
        val packages = DefaultPackageUtil.findPackagesInDirectoryAndParents(directory, DefaultPackageUtil.DEFAULT_MAPPER_PACKAGES)
        targetPackageField.addOptions(packages, false)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // All failures are collected instead of stopping at the first one, so an empty, unresolved
        // entity field shows both the required-field message and the invalid-entity message.
        val list = ArrayList(super.doValidateAll())
        val pojoBeanFieldText = pojoBeanField.text
        if (pojoBeanFieldText.isNullOrEmpty()) {
            list.add(ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("entity.class")), pojoBeanField.editorTextField))
        }

        val pojoPsiClass = pojoBeanField.pojoPsiClass
        if (pojoPsiClass == null || !PojoBeanUtils.isPojo(pojoPsiClass)) {
            list.add(ValidationInfo(EntityResourceBundle.message("invalid.domain.entity.class", pojoBeanFieldText), pojoBeanField.editorTextField))
        }
        if (dtoField.psiClass == null) {
            list.add(ValidationInfo(EntityResourceBundle.message("invalid.or.empty.dto.class"), dtoField.editorTextField))
        }
        return list
    }

    /**
     * The non-null assertions on the entity bean and the DTO class depend on doValidateAll having
     * passed. The parent FQN comes from the combo as a nullable value.
     */
    override fun createResult() = MapperCreationInfo(
            pojoBeanField.pojoBean!!,
            dtoField.psiClass!!,
            className,
            sourceRootField.getSelectedItemTyped()!!.directory!!,
            packageName,
            parentInterfaceField.getSelectedItemTyped())

    fun selectPojoBean(pojoBean: PojoBean) {
        pojoBeanField.setPojoBean(pojoBean.fqn)
        // Calls onSelectEntity itself with the given bean, so the class name and the DTO field
        // follow a selection made from code.
        onSelectEntity(pojoBean)
    }

    private fun onSelectEntity(pojoBean: PojoBean?) {
        // The check short-circuits, so the MyBatis mapper search runs only for a non-null bean in
        // a module that is a MyBatis project.
        val isMyBatis = pojoBean != null && HProjectUtils.isMyBatisProject(project, directory.module())
                && MyBatisSearchHelper.getInstance(project).findMappersForEntity(pojoBean.fqn).any()

        val suffix = if (isMyBatis) "Converter" else "Mapper"
        // Example: for entity Owner with a MyBatis mapper the proposal is OwnerConverter,
        // otherwise OwnerMapper; with no bean it is just Mapper. The result goes through
        // generateUniqueName for the current package.
        classNameField.text = generateUniqueName(packageName, (pojoBean?.className ?: "") + suffix)
        dtoField.entityClass = pojoBean?.psiClass
    }

    fun selectDto(psiClass: PsiClass) {
        // A class without a qualified name, such as a local or anonymous class, leaves the field
        // unchanged.
        psiClass.qualifiedName?.let {
            dtoField.editorTextField.text = it
        }
    }

    inner class DtoCreateListener : ClassCreateListener {
        override fun created(dtoClass: PsiClass, dtoAndMapperModel: DtoAndMapperModel?) {
            dtoField.editorTextField.text = dtoClass.qualifiedName ?: ""
            // A null dtoAndMapperModel resets createdDtoModel to null, so dtoModel goes back to
            // linking the chosen bean and DTO class.
            createdDtoModel = dtoAndMapperModel?.dtoModel
        }
    }

    companion object {
        /**
         * Returned by getPackageRecentKey as the key under which recently used target packages are
         * kept.
         */
        private const val RECENT_KEY = "MapperCreationDialog.RecentKey"
    }
}
