/*
 * Builds the settings panel for storing users through JPA entities and turns its inputs back into
 * a JpaUserStorageModel. Fields start from the superclass's initial model, and the package and
 * source root fall back to extension, context or module defaults. The panel is built once, at
 * construction, and binds two class combo boxes to graph properties. It also holds a package combo
 * whose text field is captured for later reading, plus a source root field. Each combo lists
 * module entities inheriting a Spring Security type and can open a creation dialog in a defaulted
 * directory.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampjpb.action.creation.entity.EntityCreationDialog
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.facet.security.dialog.configurables.ui.ClassTemplate
import com.telsaria.ampsbb.facet.security.dialog.configurables.ui.ClassesComboBoxWithAddButton
import com.telsaria.ampsbb.facet.security.dialog.configurables.ui.UserDetailsCreationDialog
import com.telsaria.ampsbb.facet.security.dialog.configurables.ui.bind
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.JpaUserStorageModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.telsaria.ampsbb.ui.dsl.packageCombo
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.telsaria.ampsbb.util.panelWithValidators
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.util.InheritanceUtil
import com.intellij.ui.TextAccessor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns

class JpaUserStorageConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((JpaUserStorageModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<JpaUserStorageModel>(context, presentation, initModel) {

    /**
     * Null when no extension is available for the project; every use goes through a safe call, so
     * the code falls back to context or module defaults instead.
     */
    private val securityExtension = SecurityConfigurationExtension.getInstanceOrNull(context.project)

    /**
     * Lazy graph properties seed each combo with the initial model's class info; the combos below
     * are bound to them, and the model getter reads them back.
     */
    private val userClassInfo: GraphProperty<Any?> = graph.lazyProperty { initialModel.userClassInfo }
    private val authorityClassInfo: GraphProperty<Any?> = graph.lazyProperty { initialModel.authorityClassInfo }
    // A blank initial package falls back to the extension default, then to the package of the context class
    internal var storagePackage: String = initialModel.storagePackage
        .ifBlank { securityExtension?.getStoragePackageDefaultValue(context, initialModel, presentation) } ?:
    context.classInfo?.psiDirectory?.let { it.getPackage() } ?: ""
    /**
     * Offers the project's suitable destination roots and preselects the model's saved root, else
     * the module's first source root, which is null when the module has none.
     */
    private val sourceRootField = SourceRootField(
            context.project,
            SourcesUtils.getSuitableDestinationSourceRoots(context.project),
            initialModel.sourceRoots ?: HModule.of(context.module).sourceRoots.firstOrNull())
    /**
     * Assigned in applyToComponent while the panel is built; because panel is declared after this
     * field and initialized in the constructor, the field is set before the model getter can read
     * it.
     */
    private lateinit var configurationClassPackageField: TextAccessor

    override fun buildInitialModel() = JpaUserStorageModel()

    override fun setDisabled(value: Boolean){
    }

    val panel = panelWithValidators {
        // Checked once when the panel is built, so a later dependency change does not re-enable
        // the rows.
        val hasJpaDependency = HProjectUtils.isJpaProject(context.project, context.module)
        // The notice shows only when JPA is missing, and in that same case every input row below
        // is disabled.
        row {
            text(SpringSecurityBundle.message("security.wizard.requires.jpa.dependency"))

        }.visible(!hasJpaDependency)

        row(SpringSecurityBundle.title("security.user-storage.custom.user-details.title")) {
            // The user details class is mandatory: apply fails with "Is required" until a class is
            // selected, whereas the authority combo below has no check and may stay empty.
            userDetailsComboBox(this)
                    .bind(userClassInfo)
                    .validationOnApply { if (it.getSelectedItem() == null) error("Is required") else null }
                    .align(AlignX.FILL)
        }.enabled(hasJpaDependency)
        row(SpringSecurityBundle.title("security.user-storage.custom.authorities.title")) {
            authorityComboBox(this)
                    .bind(authorityClassInfo)
                    .align(AlignX.FILL)
        }.enabled(hasJpaDependency)
        separator()
        row(SpringSecurityBundle.title("security.wizard.http-session-authentication.jpa-users.package")) {
            // Initial text is the resolved storagePackage, and the string key names the list of
            // recently chosen packages.
            packageCombo(context.project, storagePackage, "ENTITY_STORAGE_CONFIGURATION_PACKAGE_RECENT_KEY", "Choose User Repository Class Package")
                    .bindItem(::storagePackage)
                    .align(AlignX.FILL)
                    .applyToComponent {
                        // Captured so that model reads the package straight from this field's
                        // text.
                        configurationClassPackageField = this
                    }
                    .validationOnApply {
                        if (it.text.isNullOrBlank()) ValidationInfo("Is required", it)
                        else null
                    }


        }.enabled(hasJpaDependency)
        row(SpringSecurityBundle.title("security.wizard.http-session-authentication.jpa-users.source-root")) {
            cell(sourceRootField)
        }.enabled(hasJpaDependency)

    }

    /**
     * Runs the validationOnApply checks registered above, namely the required user details class
     * and the non-blank package.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun panel(): DialogPanel = panel

    /**
     * Builds a fresh model on every read from the current property values and widgets; the package
     * comes from the captured field text, not from the storagePackage property.
     */
    override val model get() =
            JpaUserStorageModel(
                    userClassInfo = userClassInfo.get(),
                    authorityClassInfo = authorityClassInfo.get(),
                    sourceRoots = sourceRootField.selectedDirectory,
                    storagePackage = configurationClassPackageField.text
            )


    private fun userDetailsComboBox(row: Row): Cell<ClassesComboBoxWithAddButton> =
            classComboBox(
                    row,
                    "org.springframework.security.core.userdetails.UserDetails"
            ) {
                // Creation directory is chosen in order: the extension's default for UserDetails,
                // then the context class's directory, then the module's first source root.
                val classDir: PsiDirectory =
                        securityExtension?.getSpringSecurityClassDefaultDir(
                                context, presentation,
                                "org.springframework.security.core.userdetails.UserDetails"
                        )
                                ?: context.classInfo?.psiDirectory
                                ?: defaultEntityPackage()
                // Suggests the name User in that directory, and the dialog opens with the
                // template's directory and class name.
                val classTemplate = ClassTemplate(classDir, "User")
                UserDetailsCreationDialog(context.project, classTemplate.psiDirectory, classTemplate.className)
            }

    private fun authorityComboBox(row: Row): Cell<ClassesComboBoxWithAddButton> =
            classComboBox(
                    row,
                    "org.springframework.security.core.GrantedAuthority"
            ) {
                // Same fallback chain as for user details, looked up for GrantedAuthority.
                val classDir: PsiDirectory =
                        securityExtension?.getSpringSecurityClassDefaultDir(
                                context, presentation,
                                "org.springframework.security.core.GrantedAuthority"
                        )
                                ?: context.classInfo?.psiDirectory
                                ?: defaultEntityPackage()
                val classTemplate = ClassTemplate(classDir, "Authority")
                // Authority uses the generic entity dialog, while user details uses its own dialog
                // subtype.
                EntityCreationDialog(context.project, classTemplate.psiDirectory, classTemplate.className)
            }

    /**
     * creationDialog is handed to the add button's listener as a factory and is not called here.
     */
    private fun classComboBox(row: Row, classFqn: String, creationDialog: () -> EntityCreationDialog): Cell<ClassesComboBoxWithAddButton> {
        // Items are module-scope entities that inherit classFqn, wrapped as ExistingClassInfo, so
        // implementations of the type that are not entities are not listed.
        ClassesComboBoxWithAddButton.create { clzComboBox ->
            ClassesComboBoxWithAddButton.ClassActionListener(
                    context.project,
                    clzComboBox,
                    creationDialog
            )
        }.also { combo ->
            combo.addItems(
                    EntitySearch.getInstance(context.project).getEntities(context.module.moduleScope)
                            .filter { InheritanceUtil.isInheritor(it, classFqn) }
                            .map { ExistingClassInfo(it) }
            )
            // This return leaves classComboBox from inside the inline also lambda and yields the
            // row cell as the function's result.
            return row.cell(combo)
                    .apply {
                        // Width hint applies to the inner combo; callers then stretch the cell
                        // with AlignX.FILL.
                        combo.classesComboBox.columns(18)
                    }
        }
    }

    private fun defaultEntityPackage(): PsiDirectory {
        // Last fallback for the creation directory is the module's first source root.
        return HModule.of(context.module).sourceRoots[0]
    }
}
