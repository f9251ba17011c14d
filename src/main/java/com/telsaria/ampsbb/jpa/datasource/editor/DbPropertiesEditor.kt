/*
 * Builds a Kotlin UI DSL form for editing database connection properties around a list of
 * DbTemplate objects, one per database type. The form's fields are bound to GraphProperty values
 * in ViewModelImpl, and each template adds its own rows, which are shown only while it is selected
 * in the type combo box. Selecting a template loads its default properties into the view model.
 * Every change that propagates through the property graph rebuilds the read-only URL preview from
 * the selected template's createDbProps. Layout listeners run whenever properties are applied, and
 * init selects the template that matches existing properties.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.action.creation.ds.DbParamsField
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.msg.SpringBundle.title
import com.telsaria.ampsbb.util.enableIf
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.and
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.layout.selectedValueIs
import javax.swing.JList

class DbPropertiesEditor(
    private val dbTemplates: List<DbTemplate>,
    private val testConnectionHandler: TestConnectionHandler?,
    private val urlParamsField: DbParamsField,
    private val showCreateDbConnectionCheckbox: Boolean = false
) {

    /**
     * Called in insertion order by notifyLayoutChanged, which runs after every
     * ViewModelImpl.applyDbProperties.
     */
    private val myLayoutListeners = mutableListOf<() -> Unit>()

    /**
     * Its text follows vm.hostLabel through the afterChange listener in ViewModelImpl's init, so a
     * template can relabel the host row.
     */
    val hostLabelComponent: JBLabel = JBLabel()

    val vm = ViewModelImpl()

    /**
     * Runs after vm is created, because property initializers run in declaration order, so every
     * template receives the editor before buildPanel is called.
     */
    init {
        for (dbmsTypeProperty in dbTemplates) {
            dbmsTypeProperty.bindView(this)
        }
    }

    fun buildPanel(panel: com.intellij.ui.dsl.builder.Panel) {
        // Assigned inside applyToComponent while the type row is built, and read afterwards by the
        // template loops below.
        lateinit var dbTemplateComboBox: ComboBox<DbTemplate>
        panel.row(title("db.properties.db.type")) {
            comboBox(dbTemplates, DbmsTypeRenderer()).bindItem(vm.dbTemplate)
                .focused()
                .applyToComponent {
                    dbTemplateComboBox = this
                    // Speed search matches typed text against each template's database type
                    // caption.
                    ComboboxSpeedSearch.installSpeedSearch(this) {
                        it.dbType.caption
                    }
                }
        }
        // Each template adds its own rows under the type row, and the predicate shows them only
        // while that template is the combo box selection.
        for (dbTemplate in dbTemplates) {
            dbTemplate.renderCustomTopControls(
                panel,
                dbTemplateComboBox.selectedValueIs(dbTemplate),
            )
        }
        panel.row(hostLabelComponent) {
            textField()
                .align(AlignX.FILL)
                .resizableColumn()
                .bindText(vm.host)
        }.visibleIf(vm.enableHost)
            .layout(RowLayout.LABEL_ALIGNED)
        // Shown only when both the host and params flags are true, and the field is also disabled
        // whenever enableConnectionParams is false.
        panel.row(title("db.properties.params")) {
            cell(urlParamsField)
                .align(AlignX.FILL)
                .bindText(vm.connectionParams)
                .enableIf(vm.enableConnectionParams)
        }.visibleIf(vm.enableHost.and(vm.enableConnectionParams))
            .layout(RowLayout.LABEL_ALIGNED)
        renderCustomUrlParams(panel, dbTemplateComboBox)
        panel.row(title("db.properties.database")) {
            textField()
                .align(AlignX.FILL)
                .bindText(vm.database)
        }
            .visibleIf(vm.enableDatabase)
        panel.row(title("db.properties.user")) {
            textField()
                .resizableColumn()
                .align(AlignX.FILL)
                .bindText(vm.user).enableIf(vm.enableUser)
            label(title("db.properties.password"))
                .gap(RightGap.SMALL)
                .align(AlignX.RIGHT)
            textField()
                .resizableColumn()
                .align(AlignX.FILL)
                .bindText(vm.password).enableIf(vm.enablePass)
        }.topGap(TopGap.SMALL)
        // The URL value is written only by updateUrlPreview, so the field is made non-editable.
        panel.row {
            textField()
                .label(SpringBundle.title("db.properties.url.preview"), LabelPosition.TOP)
                .align(AlignX.FILL)
                .bindText(vm.url)
                .applyToComponent {
                    isEditable = false
                }
        }
            .topGap(TopGap.MEDIUM)
            .visibleIf(vm.enableUrlPreview)

        testConnectionRow(panel)
    }

    /**
     * Setting vm.dbTemplate can fire its afterChange listener, which applies the template's
     * defaults. Applying dbProperties afterwards lets the supplied values override those defaults.
     */
    fun init(dbProperties: DbProperties) {
        val dbType = dbProperties.type
        // Throws UnsupportedOperationException when no template has this type.
        val dbmsTypeProperty = findTemplate(dbType)
        vm.dbTemplate.set(dbmsTypeProperty)
        vm.applyDbProperties(dbProperties)
    }

    private fun renderCustomUrlParams(panel: Panel, dbTemplateComboBox: ComboBox<DbTemplate>) {
        for (dbTemplate in dbTemplates) {
            val visibilityPredicate = dbTemplateComboBox.selectedValueIs(dbTemplate)
            dbTemplate.renderAdditionalConnectionParams(panel, visibilityPredicate)
        }
    }

    /**
     * Passes the whole view model so the handler can read every current field value.
     */
    fun testConnection(handler: TestConnectionHandler) {
        handler.testConnection(vm.dbTemplate.get(), vm)
    }

    /**
     * No row is added when testConnectionHandler is null, and the checkbox with its help appears
     * only when showCreateDbConnectionCheckbox is true.
     */
    private fun testConnectionRow(panel: Panel) {
        if (testConnectionHandler != null) {
            panel.row {
                button(SpringBundle.message("db.properties.test.connection")) {
                    testConnection(testConnectionHandler)
                }
                if (showCreateDbConnectionCheckbox) {
                    checkBox(SpringBundle.message("db.properties.create.db.connection"))
                        .bindSelected(vm.createDbConnection)
                    contextHelp(SpringBundle.message("db.connection.context.help"))
                }
            }
                .topGap(TopGap.SMALL)
        }
    }

    fun applyDefaultDbProperties(template: DbTemplate) {
        vm.applyDbProperties(template.getDefaultDbProperties())
    }

    /**
     * The selected template builds the result from the view model. Until a real template is
     * chosen, this is the DummyDbTemplate set in ViewModelImpl.
     */
    fun getDbProperties(): DbProperties = vm.dbTemplate.get().createDbProps(vm)

    fun notifyLayoutChanged() {
        for (listener in myLayoutListeners) {
            listener()
        }
    }

    fun addLayoutChangedListener(listener: () -> Unit) = myLayoutListeners.add(listener)

    /**
     * Reads the checkbox binding, which starts as false.
     */
    fun isNeedDbConnection(): Boolean = vm.createDbConnection.get()

    /**
     * If several templates share a type, the first one in dbTemplates wins.
     */
    private fun findTemplate(dbType: DbType): DbTemplate {
        return dbTemplates.firstOrNull { it.dbType == dbType }
            ?: throw UnsupportedOperationException("Unsupported DBMS '" + dbType.caption + "'")
    }

    private class DbmsTypeRenderer : ColoredListCellRenderer<DbTemplate>() {
        override fun customizeCellRenderer(
            list: JList<out DbTemplate>,
            value: DbTemplate?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null item is left as an empty cell.
            if (value == null) return
            value.renderComboBoxCell(this)
        }
    }

    /**
     * Holds the fields and enable flags shared by the form. The template selection, URL preview
     * and connection checkbox exist only in ViewModelImpl.
     */
    interface ViewModel {
        val propertyGraph: PropertyGraph

        val host: GraphProperty<String>
        val database: GraphProperty<String>
        val connectionParams: GraphProperty<String>
        val user: GraphProperty<String>
        val password: GraphProperty<String>
        val enableUser: GraphProperty<Boolean>
        val enablePass: GraphProperty<Boolean>
        val enableConnectionParams: GraphProperty<Boolean>
        val enableDatabase: GraphProperty<Boolean>
        val enableHost: GraphProperty<Boolean>
        val enableUrlPreview: GraphProperty<Boolean>
        val hostLabel: GraphProperty<String>
    }

    /**
     * Inner so that it can call the editor's findTemplate, getDbProperties,
     * applyDefaultDbProperties and urlParamsField.
     */
    inner class ViewModelImpl : ViewModel {
        override val propertyGraph = PropertyGraph()

        /**
         * Starts with a DummyDbTemplate so the property has a value before any real template is
         * selected.
         */
        val dbTemplate = propertyGraph.property<DbTemplate>(DummyDbTemplate())
        override val host = propertyGraph.property("")
        override var database = propertyGraph.property("")
        override val user = propertyGraph.property("")
        override val password = propertyGraph.property("")
        override val connectionParams = propertyGraph.property("")
        override val enableUser = propertyGraph.property(true)
        override val enablePass = propertyGraph.property(true)
        override val enableConnectionParams = propertyGraph.property(true)
        override val enableDatabase = propertyGraph.property(true)
        override val enableHost = propertyGraph.property(true)
        override val enableUrlPreview = propertyGraph.property(true)
        override val hostLabel = propertyGraph.property("Host:")

        val url = propertyGraph.property("")
        val createDbConnection = propertyGraph.property(false)

        private fun updateUrlPreview() {
            url.set(createUrl())
        }

        fun applyDbProperties(dbProperties: DbProperties) {
            val dbType = dbProperties.type
            // Throws for an unsupported type before any state changes.
            val dbTemplate = findTemplate(dbType)

            // The params field receives the new type before the template applies its properties.
            urlParamsField.dbType = dbType
            dbTemplate.applyDbProperties(dbProperties)
            notifyLayoutChanged()
        }

        private fun createUrl(): String {
            // Falls back to an empty preview when the template produces no URL.
            return getDbProperties().url ?: ""
        }

        init {
            // Choosing another type in the combo box resets the fields to that template's
            // defaults.
            dbTemplate.afterChange {
                applyDefaultDbProperties(it)
            }
            // Any property change recomputes the URL preview
            propertyGraph.afterPropagation {
                updateUrlPreview()
            }
            hostLabel.afterChange {
                this@DbPropertiesEditor.hostLabelComponent.text = it
            }
        }
    }
}
