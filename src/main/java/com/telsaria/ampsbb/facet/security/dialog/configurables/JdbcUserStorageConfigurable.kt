/*
 * Provides the form for configuring JDBC-backed user storage in a security configuration dialog.
 * Reactive graph properties, seeded lazily from the initial model, back the form controls. A Swing
 * table model holds the predefined users, and the `model` getter builds a JdbcUserStorageModel
 * from the current property values and table rows. The `enabled` flag controls whether any of it
 * can be edited, and `isModified` returns false while it is off. `apply` may open a migration
 * dialog, and its result is stored in `dbMigrationModel`, which `model` then includes.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.facet.datasource.DatasourceComboBoxWithAddButton
import com.telsaria.ampsbb.facet.datasource.bind
import com.telsaria.ampsbb.facet.dbmigration.ConfigureDbMigrationDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.DefaultPasswordEncoder
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import com.telsaria.ampsbb.service.DbMigrationService
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiMethod
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor

class JdbcUserStorageConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: (JdbcUserStorageModel.() -> Unit)? = null
) : SimpleSecurityProviderConfigurable<JdbcUserStorageModel>(context, presentation, initModel) {

    /**
     * Collected once, when the object is built. An empty list gives `datasource` no default and
     * makes a data source created from the combo box use the name "dataSource".
     */
    private val dataSources: List<SpringDataSource> = SpringDataSourceManager.getInstance(context.project).collectDataSources(context.module)
    private val propertiesManager by lazy { PropertiesManager.getInstance(context.project) }

    /**
     * Uses the model's own data source if it has one, otherwise the first one collected. This is
     * null when neither exists, and the combo box validation then reports it as required.
     */
    val datasource = graph.lazyProperty { initialModel.dataSource ?: dataSources.firstOrNull() }
    val createInitScripts = graph.lazyProperty { initialModel.createInitScripts }
    val rolePrefix = graph.lazyProperty { initialModel.rolePrefix }
    val usernameBasedPrimaryKey = graph.lazyProperty { initialModel.usernameBasedPrimaryKey }
    val enableAuthorities = graph.lazyProperty { initialModel.enableAuthorities }
    val enableGroups = graph.lazyProperty { initialModel.enableGroups }
    val userCache = graph.lazyProperty { initialModel.userCache }

    /**
     * Seeded from initialModel.defaultUsers, so edits in the table change this list, and `model`
     * reads it back as defaultUsers.
     */
    private val tableModel = object : JpbAbstractTableModel<PredefinedUserModel>() {
        init {
            init()
            data = initialModel.defaultUsers
        }

        // The roles column shows the list joined with ", " and, on edit, splits it on commas and
        // trims each part. For example, "ADMIN, USER" becomes ["ADMIN", "USER"].
        override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<PredefinedUserModel, *>> = mutableListOf(
                EditableColumnMetaInfo(SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.username"), { it.login }, { model, value -> model.login = value!! }, String::class.java),
                EditableColumnMetaInfo(SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.password"), { it.password }, { model, value -> model.password = value!! }, String::class.java),
                EditableColumnMetaInfo(SpringSecurityBundle.message("security.wizard.http-session-authentication.jdbc-users.encoder"), { it.passwordEncoder }, { model, value -> model.passwordEncoder = value!! }, DefaultPasswordEncoder::class.java),
                EditableColumnMetaInfo(SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.roles"), { it.roles.joinToString(", ") }, { model, value -> model.roles = value!!.split(",").map { it.trim() } }, String::class.java)
        )

        // When the configurable is not enabled, every cell is read-only, whatever the base class
        // would allow.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            if (!enabled)
                return false
            return super.isCellEditable(rowIndex, columnIndex)
        }
    }


    /**
     * The encoder column is edited with a combo box that offers only the encoders that have a
     * non-null encoderInstance.
     */
    private val jbTable = JBTable(tableModel).apply {
        val encoders = DefaultPasswordEncoder.entries.filter { it.encoderInstance != null }
        setDefaultEditor(DefaultPasswordEncoder::class.java, ComboBoxCellEditor(ComboBox(encoders.toTypedArray())))
    }

    /**
     * Set only by `apply`, when the user completes the migration dialog, and passed on through
     * `model`.
     */
    private var dbMigrationModel: DbMigrationModel? = null
    /**
     * False when the storage is already declared by a method in the class being configured. The
     * PALETTE scope keeps it editable even then.
     */
    private val enabled = !alreadyDeclared(context) || context.scope == ConfigurationPresentation.Scope.PALETTE

    val panel: DialogPanel = panelWithValidators(this) {
        @Suppress("DialogTitleCapitalization")
        if (!enabled) {
            row {
                label(SpringSecurityBundle.message("spring.security.storage-configured-in-bean-message"))
            }
            separator()
        }
        row(SpringSecurityBundle.title("security.user-storage.jdbc.datasource.title")) {
            // The bound property follows the combo box selection, and an empty selection shows "Is
            // required".
            datasourceComboBox().bind(datasource)
                    .validationInfo { comboBox -> if (comboBox.selectedItem == null) error("Is required") else null }
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.datasource.tooltip")).align(AlignX.FILL).enabled(enabled)
        }
        (row(SpringSecurityBundle.title("security.user-storage.jdbc.role-prefix.title")) {
            // This row and the next four rows (primary key, authorities, groups, user cache) are
            // hidden in the NEW_CONFIGURATION scope. In that scope only the data source, the
            // init-scripts checkbox and the users table are shown.
            textField().bindText(rolePrefix).withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.role-prefix.tooltip"))
                    .align(AlignX.FILL).enabled(enabled)
        }).visibleAt { context.scope != ConfigurationPresentation.Scope.NEW_CONFIGURATION }
        row {
            checkBox(SpringSecurityBundle.message("security.user-storage.jdbc.create-init-scripts.title")).bindSelected(createInitScripts)
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.create-init-scripts.tooltip"))
                    .enabled(enabled)
        }

        (row(SpringSecurityBundle.title("security.user-storage.jdbc.username-based-primary-key.title")) {
            checkBox("").bindSelected(usernameBasedPrimaryKey)
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.username-based-primary-key.tooltip"))
                    .align(AlignX.FILL).enabled(enabled)
        }).visibleAt { context.scope != ConfigurationPresentation.Scope.NEW_CONFIGURATION }

        (row(SpringSecurityBundle.title("security.user-storage.jdbc.enable-authorities.title")) {
            checkBox("").bindSelected(enableAuthorities)
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.enable-authorities.tooltip"))
                    .align(AlignX.FILL).enabled(enabled)
        }).visibleAt { context.scope != ConfigurationPresentation.Scope.NEW_CONFIGURATION }

        (row(SpringSecurityBundle.title("security.user-storage.jdbc.enable-groups.title")) {
            checkBox("").bindSelected(enableGroups)
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.enable-groups.tooltip"))
                    .align(AlignX.FILL).enabled(enabled)
        }).visibleAt { context.scope != ConfigurationPresentation.Scope.NEW_CONFIGURATION }

        (row(SpringSecurityBundle.title("security.user-storage.jdbc.user-cache.title")) {
            // The lookup is scoped to the module and to beans of the Spring Security UserCache
            // type, and the chosen item is bound to `userCache`.
            cell(BeanReferenceLookupField(context.module, "org.springframework.security.core.userdetails.UserCache")).bindItem(userCache)
                    .withTooltip(SpringSecurityBundle.message("security.user-storage.jdbc.user-cache.tooltip")).align(AlignX.FILL).enabled(enabled)
        }).visibleAt { context.scope != ConfigurationPresentation.Scope.NEW_CONFIGURATION }

        titledSeparator(SpringSecurityBundle.message("security.wizard.http-session-authentication.jdbc-users.initial-users"))
        // resizableRow lets the users table take the vertical space that is left over.
        row {
            cell(createTablePanel()).align(Align.FILL)
        }.resizableRow()
    }

    /**
     * The default model starts with a single predefined user, "admin", who has the ADMIN role.
     */
    override fun buildInitialModel(): JdbcUserStorageModel {
        return JdbcUserStorageModel().apply {
            defaultUsers = listOf(PredefinedUserModel("admin", "admin", roles = listOf("ADMIN")))
        }
    }

    /**
     * A disabled configurable never reports changes, so the dialog has nothing to save from it.
     */
    override fun isModified(): Boolean {
        return enabled && super.isModified()
    }

    /**
     * Left empty on purpose, so outside calls cannot change editability.
     */
    override fun setDisabled(value: Boolean) {
        // editability is governed by [enabled] instead
    }

    /**
     * Asks for migration setup only when init scripts are requested and either no migration model
     * can be read for the selected data source, or an SQL migration exists without init scripts.
     * If the user declines or cancels, `dbMigrationModel` keeps its previous value.
     */
    override fun apply() {
        if (createInitScripts.get()) {
            val dataSource = datasource.get()
            // When no data source is selected, this is null, and the condition below then always
            // asks.
            val dbMigrationModel = dataSource?.let { context.project.service<DbMigrationService>().readDbMigrationModel(it) }
            // `&&` binds tighter than `||`: a null model triggers the prompt. A non-null model
            // triggers it only when it is Sql and its createInitScripts is false.
            if (dbMigrationModel == null || dbMigrationModel is DbMigrationModel.Sql && !dbMigrationModel.createInitScripts) {
                if (MessageDialogBuilder.yesNo(SpringBundle.message("database-migration-required.title"),
                                SpringBundle.message("database-migration-required.message")).ask(context.project)) {
                    val migrationDialog = ConfigureDbMigrationDialog(context.module)
                    if (migrationDialog.showAndGet()) {
                        this.dbMigrationModel = migrationDialog.model
                    }
                }
            }
        }
    }

    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    override fun createComponent(): DialogPanel {
        return panel
    }

    /**
     * Built anew on each access, so it always reflects the current controls, the current table
     * rows and the last migration result from `apply`.
     */
    override val model: JdbcUserStorageModel get() {
        return JdbcUserStorageModel(
                dataSource = datasource.get(),
                createInitScripts = createInitScripts.get(),
                migrationModel = dbMigrationModel,
                rolePrefix = rolePrefix.get(),
                usernameBasedPrimaryKey = usernameBasedPrimaryKey.get(),
                enableAuthorities = enableAuthorities.get(),
                enableGroups = enableGroups.get(),
                userCache = userCache.get(),
                defaultUsers = tableModel.data
        )
    }

    /**
     * Appends a blank user row and flags the configurable as modified, so the change is picked up.
     */
    private fun addUser() {
        tableModel.addRow(PredefinedUserModel())
        setModified(true)
    }

    private fun removeUser() {
        // Ends any cell edit in progress first, so the pending value is committed before the row
        // indices shift.
        TableUtil.stopEditing(jbTable)

        val selectedRow = jbTable.selectedRow
        // selectedRow is -1 when no row is selected, and then nothing happens.
        if (selectedRow >= 0) {
            tableModel.removeRow(selectedRow)
            setModified(true)

            if (tableModel.data.isNotEmpty()) {
                // Keeps the selection at the same index, clamped to the new last row. With 3 rows,
                // removing index 2 selects index 1, and removing index 0 selects the row that
                // moved into index 0.
                val rowToSelect = if (selectedRow > tableModel.data.size - 1) tableModel.data.size - 1 else selectedRow
                jbTable.changeSelection(rowToSelect, 0, false, false)
            }
        }
    }

    private fun alreadyDeclared(context: SecurityConfigurationContext): Boolean {
        // Returns false unless the context model is a JdbcUserStorageModel backed by a PsiMethod
        // and the class info is an ExistingClassInfo. It returns true only when that method
        // belongs to the class being configured.
        val psiMethod = (context.model as? JdbcUserStorageModel)?.psiElement as? PsiMethod ?: return false
        val existClassInfo = context.classInfo as? ExistingClassInfo ?: return false
        return existClassInfo.psiClass == psiMethod.containingClass
    }

    private fun createTablePanel(): JComponent {
        jbTable.emptyText.setText("No predefined users")
        val tableDecorator = ToolbarDecorator.createDecorator(jbTable)
                .setToolbarPosition(ActionToolbarPosition.TOP)
        // Add and remove actions are registered only when enabled, so a disabled table gets a
        // toolbar without them.
        if (enabled) {
            tableDecorator
                    .setAddAction { addUser() }
                    .setRemoveAction { removeUser() }
        }

        val panel = BorderLayoutPanel(10, 4)
        panel.addToCenter(tableDecorator.createPanel())
        return panel
    }


    private fun Row.datasourceComboBox(): Cell<DatasourceComboBoxWithAddButton> {
        // The name is used for a data source created through the combo box's add button.
        val name = if (dataSources.isEmpty()) "dataSource" else "usersDataSource"
        // The add button builds its new entry with createDataSourceTemplate, using the module's
        // default property source, which is created if missing.
        val comboBox = DatasourceComboBoxWithAddButton.create(
                propertySource = propertiesManager.getOrCreateDefaultPropertySource(context.module)
        ) { createDataSourceTemplate(name, context.module) }
        comboBox.addItems(dataSources)
        // This check runs only while the combo box is visible, unlike the validationInfo added by
        // the caller.
        val cell = cell(comboBox)
                .validationOnApply { if (it.isVisible && it.selectedItem == null) error("Is required") else null }

        // Sets the width of the inner combo box to 18 columns.
        comboBox.datasourceComboBox.columns(18)

        return cell
    }

    /**
     * The template points at an in-memory H2 database named "usersdb", with user "sa".
     */
    private fun createDataSourceTemplate(name: String, module: Module): SpringDataSource {
        return SpringDataSource(name, module).apply {
            dbProperties = DbProperties.create("jdbc:h2:mem:usersdb", DbType.H2).apply {
                setUser("sa")
                setPassword("")
            }
        }

    }
}
