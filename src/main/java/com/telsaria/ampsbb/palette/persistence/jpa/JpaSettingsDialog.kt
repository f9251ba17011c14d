/*
 * Presents the JPA and Hibernate settings of a JpaSettingsModel as editable widgets and hands the
 * edited values back as a new model. Each setting lives in its own property of one PropertyGraph,
 * seeded lazily from initialModel. createCenterPanel binds one widget to each property, and the
 * model getter reads all of them back. Construction order matters: the field initializers create
 * the properties before the init block calls init(), which builds the center panel, so the
 * bindings find every property ready. The two naming-strategy combos take their entries from a
 * class search in the project.
 */
package com.telsaria.ampsbb.palette.persistence.jpa

import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernatePropListCellRenderer
import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.facet.jpa.jpa.JpaDatabase
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent

/**
 * The project is used for services and renderers. initialModel is only read, as the starting
 * values, and is never written back.
 */
class JpaSettingsDialog(
    val project: Project,
    val initialModel: JpaSettingsModel
) : HDialogWrapper(project) {

    /**
     * Holds every editable value below. The widgets write into these properties, not into
     * initialModel.
     */
    private val graph = PropertyGraph()
    /**
     * A lazy property runs its initializer on its first read. The value therefore comes from
     * initialModel at whichever comes first: the panel binding it or a read of model.
     */
    private val databasePlatform = graph.lazyProperty { initialModel.databasePlatform }
    private val deferDatasourceInitialization = graph.lazyProperty { initialModel.deferDatasourceInitialization }
    private val generateDdl = graph.lazyProperty { initialModel.generateDdl }
    private val mappingResources = graph.lazyProperty { initialModel.mappingResources }
    private val openInView = graph.lazyProperty { initialModel.openInView }
    private val showSql = graph.lazyProperty { initialModel.showSql }
    private val formatSql = graph.lazyProperty { initialModel.formatSql }
    private val bootstrapMode = graph.lazyProperty { initialModel.bootstrapMode }
    private val repositoriesEnabled = graph.lazyProperty { initialModel.repositoriesEnabled }
    private val useNewIdGeneratorMappings = graph.lazyProperty { initialModel.useNewIdGeneratorMappings }
    private val ddlAuto = graph.lazyProperty { initialModel.ddlAuto }
    private val implicitStrategy = graph.lazyProperty { initialModel.implicitStrategy }
    private val physicalStrategy = graph.lazyProperty { initialModel.physicalStrategy }

    /**
     * init() builds the panel through createCenterPanel, so it must run after the property fields
     * above are set. The title and size are applied to the dialog after that.
     */
    init {
        init()
        title = "Configure JPA Settings"
        // Sets the preferred width to 600 pixels.
        contentPane.preferredSize = Dimension(600, -1)
        SSwingUtil.addExtraHeightInWindowsForNewUI(contentPanel)
    }

    /**
     * Builds the form with the Kotlin UI DSL, in the order shown. It has seven checkbox rows, then
     * six labelled rows for the enums, the free text and the two naming strategies.
     */
    override fun createCenterPanel(): JComponent = panel {
        // Fetched once and passed to both strategy renderers.
        val defaultPropertiesProvider = HibernateDefaultPropertiesProvider.getInstance(project)
        // Each checkbox row binds its box to a property, so toggling the box updates the property
        // at once. The same bundle text appears as the hover tooltip and behind the contextHelp
        // icon.
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.name"))
                .bindSelected(deferDatasourceInitialization)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.generate-ddl.name"))
                .bindSelected(generateDdl)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.generate-ddl.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.generate-ddl.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.open-in-view.name"))
                .bindSelected(openInView)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.open-in-view.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.open-in-view.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.show-sql.name"))
                .bindSelected(showSql)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.show-sql.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.show-sql.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.format-sql.name"))
                .bindSelected(formatSql)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.format-sql.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.format-sql.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.data.jpa.repositories.enabled.name"))
                .bindSelected(repositoriesEnabled)
                .withTooltip(JpaInspectorBundle.message("spring.data.jpa.repositories.enabled.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.data.jpa.repositories.enabled.tooltip"))
        }
        row {
            checkBox(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.name"))
                .bindSelected(useNewIdGeneratorMappings)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.tooltip"))
            contextHelp(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.tooltip"))
        }
        // EnumComboBoxModel lists every constant of JpaDatabase, and bindItem keeps the selection
        // and databasePlatform in step.
        row(JpaInspectorBundle.title("spring.jpa.database-platform.name")) {
            comboBox(EnumComboBoxModel(JpaDatabase::class.java))
                .bindItem(databasePlatform)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.database-platform.tooltip"))
                .align(AlignX.FILL)
        }
        // mappingResources is edited as one plain string, and this field neither splits nor checks
        // it.
        row(JpaInspectorBundle.title("spring.jpa.mapping-resources.name")) {
            textField()
                .bindText(mappingResources)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.mapping-resources.tooltip"))
                .align(AlignX.FILL)
        }
        // Same enum-combo pattern as the database platform, over every JpaBootstrapMode constant.
        row(JpaInspectorBundle.title("spring.data.jpa.repositories.bootstrap-mode.name")) {
            comboBox(EnumComboBoxModel(JpaBootstrapMode::class.java))
                .bindItem(bootstrapMode)
                .withTooltip(JpaInspectorBundle.message("spring.data.jpa.repositories.bootstrap-mode.tooltip"))
                .align(AlignX.FILL)
        }
        // Same enum-combo pattern, over every AutoDdlType constant.
        row(JpaInspectorBundle.title("spring.jpa.hibernate.ddl-auto.name")) {
            comboBox(EnumComboBoxModel(AutoDdlType::class.java))
                .bindItem(ddlAuto)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.ddl-auto.tooltip"))
                .align(AlignX.FILL)
        }
        row(JpaInspectorBundle.title("spring.jpa.hibernate.implicit-strategy.name")) {
            // The candidates are searched each time the panel is built. For example, if the search
            // finds two class names, the combo holds three entries, with the empty string at index
            // 0.
            val set = InheritorClassesSearch.getInstance(project)
                .implicitCandidates()
            // Leading empty entry stands for "no strategy set"
            val candidates = listOf("") + set
            // The renderer decides how each entry is drawn. It receives the defaults provider that
            // the physical-strategy combo also uses.
            comboBox(
                DefaultComboBoxModel(candidates.toTypedArray()),
                HibernatePropListCellRenderer.namingImplicitStrategy(
                    project, defaultPropertiesProvider
                )
            )
                .bindItem(implicitStrategy)
                .withTooltip(JpaInspectorBundle.title("spring.jpa.hibernate.implicit-strategy.tooltip"))
                .align(AlignX.FILL)
        }
        row(JpaInspectorBundle.title("spring.jpa.hibernate.physical-strategy.name")) {
            // Laid out like the implicit-strategy row, but with the physical-strategy candidates
            // and renderer.
            val set = InheritorClassesSearch.getInstance(project)
                .physicalStrategyCandidates()
            val candidates = listOf("") + set
            comboBox(
                DefaultComboBoxModel(candidates.toTypedArray()),
                HibernatePropListCellRenderer.namingPhysicalStrategy(
                    project, defaultPropertiesProvider
                )
            )
                .bindItem(physicalStrategy)
                .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.physical-strategy.tooltip"))
                .align(AlignX.FILL)
        }
    }

    /**
     * Builds a fresh JpaSettingsModel from the current property values on every read. Because the
     * bindings are live, it reflects whatever the widgets show at that moment, whether the dialog
     * was confirmed or cancelled. A property that has never been read falls back to its
     * initialModel value.
     */
    val model: JpaSettingsModel
        get() {
            return JpaSettingsModel(
                databasePlatform = databasePlatform.get(),
                deferDatasourceInitialization = deferDatasourceInitialization.get(),
                generateDdl = generateDdl.get(),
                mappingResources = mappingResources.get(),
                openInView = openInView.get(),
                showSql = showSql.get(),
                formatSql = formatSql.get(),
                bootstrapMode = bootstrapMode.get(),
                repositoriesEnabled = repositoriesEnabled.get(),
                useNewIdGeneratorMappings = useNewIdGeneratorMappings.get(),
                ddlAuto = ddlAuto.get(),
                implicitStrategy = implicitStrategy.get(),
                physicalStrategy = physicalStrategy.get()
            )
        }

}
