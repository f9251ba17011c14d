/*
 * Builds the Hibernate settings form: two naming-strategy combo boxes, a ddl-auto combo box and an
 * id-generator checkbox, each bound to a PropertyGraph property. Each property takes its starting
 * value lazily from a model parsed out of propertySource, so the form opens with what the
 * properties already hold or with the fallback values. User edits flow into those properties
 * through the bindings, and getModel copies them into a new HibernateConfigurationModel.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.getOrDefault
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JList
import javax.swing.JPanel

internal class HibernateConfigurationPanel(
    private val project: Project,
    val propertySource: PropertySource,
) : JPanel(BorderLayout()) {
    private val hibernateDefaultPropertiesProvider = HibernateDefaultPropertiesProvider.getInstance(project)
    private val hibernatePropsComparatorFactory = HibernatePropsComparatorFactory(hibernateDefaultPropertiesProvider)
    /**
     * The comparators, the list renderers and the ddl-auto customizer all share this one provider,
     * so they all mark the same defaults.
     */
    private val autoDllColoredComponentCustomizer = AutoDllColoredComponentCustomizer(hibernateDefaultPropertiesProvider)

    private val graph = PropertyGraph()
    /**
     * lazyProperty defers the initializer until the first read, which lets it use initialModel
     * even though that getter is declared further down; each first read parses propertySource
     * again.
     */
    private val useNewIdGeneratorMappings = graph.lazyProperty { initialModel.useNewIdGeneratorMappings }
    private val autoDdl = graph.lazyProperty { initialModel.autoDdl }
    private val implicitStrategy = graph.lazyProperty { initialModel.implicitStrategy }
    private val physicalStrategy = graph.lazyProperty { initialModel.physicalStrategy }
    /**
     * Candidate lists are fetched and sorted once, when the panel is built; later changes in the
     * project show up only in a newly built panel.
     */
    private val implicitCandidates = InheritorClassesSearch.getInstance(project).implicitCandidates()
        .sortedWith(hibernatePropsComparatorFactory.forNamingImplicitStrategy())
    private val physicalStrategyCandidates = InheritorClassesSearch.getInstance(project).physicalStrategyCandidates()
        .sortedWith(hibernatePropsComparatorFactory.forNamingPhysicalStrategy())

    init {

        val form = panel {
            row {
                // bindItem links the combo selection to implicitStrategy, which is the property
                // getModel later reads.
                comboBox(
                    implicitCandidates.toList(),
                    HibernatePropListCellRenderer.namingImplicitStrategy(project, hibernateDefaultPropertiesProvider)
                )
                    .bindItem(implicitStrategy)
                    .align(AlignX.FILL)
                    .label(JpaInspectorBundle.title("spring.jpa.hibernate.implicit-strategy.full.name"), LabelPosition.TOP)
                    .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.implicit-strategy.tooltip"))
            }
            row {
                comboBox(
                    physicalStrategyCandidates,
                    HibernatePropListCellRenderer.namingPhysicalStrategy(project, hibernateDefaultPropertiesProvider)
                )
                    .bindItem(physicalStrategy)
                    .align(AlignX.FILL)
                    .label(JpaInspectorBundle.title("spring.jpa.hibernate.physical-strategy.full.name"), LabelPosition.TOP)
                    .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.physical-strategy.tooltip"))
            }
            row(JpaInspectorBundle.title("spring.jpa.hibernate.ddl-auto.name")) {
                // EnumComboBoxModel offers every AutoDdlType constant, and the renderer shows each
                // constant's value text.
                comboBox(
                    EnumComboBoxModel(AutoDdlType::class.java),
                    autoDllRenderer()
                )
                    .bindItem(autoDdl)
                    .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.ddl-auto.tooltip"))
            }
            row {
                checkBox(
                    JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.name")
                )
                    .bindSelected(useNewIdGeneratorMappings)
                    .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.tooltip"))
            }
        }
        preferredSize = Dimension(600, -1)
        add(form, BorderLayout.CENTER)

    }

    /**
     * This getter has no backing field, so each access calls buildInitialModel and reads
     * propertySource afresh.
     */
    private val initialModel: HibernateConfigurationModel get() {
        return buildInitialModel()
    }

    private fun buildInitialModel(): HibernateConfigurationModel {
        // Missing keys fall back to "true", "none" and empty strategies; toBoolean gives true only
        // for "true" in any letter case, so "yes" or "1" becomes false.
        val useNewIdGeneratorMappings =
            propertySource.getOrDefault("spring.jpa.hibernate.use-new-id-generator-mappings", "true")
        val autoDdl = propertySource.getOrDefault("spring.jpa.hibernate.ddl-auto", "none")
        val implicitStrategy = propertySource.getOrDefault("spring.jpa.hibernate.naming.implicit-strategy", "")
        val physicalStrategy = propertySource.getOrDefault("spring.jpa.hibernate.naming.physical-strategy", "")
        return HibernateConfigurationModel(
            useNewIdGeneratorMappings.toBoolean(),
            AutoDdlType.values().firstOrNull { it.value == autoDdl } ?: AutoDdlType.NONE,
            implicitStrategy,
            physicalStrategy
        )
    }

    /**
     * Reads the properties at call time, so it returns the user's current selections rather than
     * the initial ones.
     */
    fun getModel(): HibernateConfigurationModel {
        return HibernateConfigurationModel(useNewIdGeneratorMappings.get(), autoDdl.get(), implicitStrategy.get(), physicalStrategy.get())
    }

    private fun autoDllRenderer() = object : ColoredListCellRenderer<AutoDdlType>() {
        override fun customizeCellRenderer(
            list: JList<out AutoDdlType>,
            value: AutoDdlType?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A combo box can ask to render a null item, for example when nothing is selected; the
            // cell is then left empty.
            if (value == null) return
            autoDllColoredComponentCustomizer.customize(this, value.value)
        }
    }


}
