/*
 * Holds JPA and Hibernate settings as observable properties in one PropertyGraph and binds them to
 * a Kotlin UI DSL panel built by createGroupComponent. The settings start from default model
 * objects. Picking a property source in the panel reloads every setting from that source through
 * updateConfigurationModel, and a default is used for any missing key. Callers read the current
 * state back through getJpaModel and getHibernateModel, which build new model objects from the
 * property values. The two visibility flags only hide rows, so hidden settings still keep and
 * return their values.
 */
package com.telsaria.ampsbb.facet.jpa.wizard

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.getOrDefault
import com.telsaria.ampsbb.facet.jpa.hibernate.AutoDllColoredComponentCustomizer
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernateConfigurationModel
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernatePropListCellRenderer
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernatePropsComparatorFactory
import com.telsaria.ampsbb.facet.jpa.wizard.steps.JpaConfigurationModel
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.applyIfSelectionChanged
import com.telsaria.ampsbb.ui.bindItem
import com.telsaria.ampsbb.ui.propertySourceField
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected

import javax.swing.JList

class JpaConfigurationView(
  private val project: Project,
  private val isVisibleHibernateSettings: Boolean,
  propertySource: PropertySource?,
  val module: Module,
  private val isVisiblePropertySource: Boolean = true
) {

  /**
   * Every setting below is a lazy property of this graph, so its initializer runs on the first
   * read unless a value is set earlier.
   */
  private val graph = PropertyGraph()

  /**
   * These two models only supply starting values; initialHibernateModel is also the fallback for
   * ddl-auto and the naming strategies.
   */
  private val initialJpaGlobalModel = JpaConfigurationModel()
  private val initialHibernateModel = HibernateConfigurationModel.createDefault(project)
  private val hibernateDefaultPropertiesProvider = HibernateDefaultPropertiesProvider.getInstance(project)
  private val hibernatePropsComparatorFactory = HibernatePropsComparatorFactory(hibernateDefaultPropertiesProvider)
  private val autoDllColoredComponentCustomizer = AutoDllColoredComponentCustomizer(hibernateDefaultPropertiesProvider)

  private val deferDatasourceInitialization = graph.lazyProperty { initialJpaGlobalModel.deferDatasourceInitialization }
  private val openInView = graph.lazyProperty { initialJpaGlobalModel.openInView }
  private val showSql = graph.lazyProperty { initialJpaGlobalModel.showSql }
  private val formatSql = graph.lazyProperty { initialJpaGlobalModel.formatSql }
  private val useNewIdGeneratorMappings = graph.lazyProperty { initialHibernateModel.useNewIdGeneratorMappings }
  private val autoDdl = graph.lazyProperty { initialHibernateModel.autoDdl }
  private val implicitStrategy = graph.lazyProperty { initialHibernateModel.implicitStrategy }
  private val physicalStrategy = graph.lazyProperty { initialHibernateModel.physicalStrategy }

  /**
   * Both candidate lists are searched and sorted once, at construction, with the comparators built
   * from the default properties provider; they are not refreshed while the view lives.
   */
  private val implicitCandidates = InheritorClassesSearch.getInstance(project)
    .implicitCandidates()
    .sortedWith(hibernatePropsComparatorFactory.forNamingImplicitStrategy())

  private val physicalStrategyCandidates = InheritorClassesSearch.getInstance(project)
    .physicalStrategyCandidates()
    .sortedWith(hibernatePropsComparatorFactory.forNamingPhysicalStrategy())

  /**
   * Starts as the constructor argument and is the same property the property source combo box
   * binds to.
   */
  private val propertySourceProp = graph.lazyProperty<PropertySource?> { propertySource }

  /**
   * Reads and writes go straight to propertySourceProp, so a value assigned here and a choice made
   * in the UI change one shared value.
   */
  var propertySource: PropertySource?
    get() = propertySourceProp.get()
    set(value) {
      propertySourceProp.set(value)
    }

  /**
   * Overwrites every setting, including user edits, with values read from the given source.
   * Boolean keys go through String.toBoolean, which is true only for "true" in any letter case, so
   * "TRUE" gives true while "yes" or "1" gives false. Missing keys use the defaults shown, so
   * open-in-view and use-new-id-generator-mappings default to true and the rest to false.
   */
  private fun updateConfigurationModel(propertySource: PropertySource?) {
    deferDatasourceInitialization.set(
      propertySource.getOrDefault("spring.jpa.defer-datasource-initialization", "false").toBoolean()
    )
    openInView.set(propertySource.getOrDefault("spring.jpa.open-in-view", "true").toBoolean())
    showSql.set(propertySource.getOrDefault("spring.jpa.show-sql", "false").toBoolean())
    formatSql.set(propertySource.getOrDefault("spring.jpa.properties.hibernate.format_sql", "false").toBoolean())
    useNewIdGeneratorMappings.set(
      propertySource.getOrDefault("spring.jpa.hibernate.use-new-id-generator-mappings", "true").toBoolean()
    )
    // A ddl-auto string is mapped to an enum constant by its value, so an unknown string such as
    // "bogus" falls back to the initial model's choice.
    autoDdl.set(toAutoDdlType(propertySource.getOrDefault("spring.jpa.hibernate.ddl-auto", "none")))
    // The naming strategies fall back to the initial model's values rather than to a fixed string.
    implicitStrategy.set(
      propertySource.getOrDefault("spring.jpa.hibernate.naming.implicit-strategy", initialHibernateModel.implicitStrategy)
    )
    physicalStrategy.set(
      propertySource.getOrDefault("spring.jpa.hibernate.naming.physical-strategy", initialHibernateModel.physicalStrategy)
    )
  }

  /**
   * A ddl-auto string that matches no AutoDdlType value falls back to the project's default
   * Hibernate model.
   */
  private fun toAutoDdlType(ddlAuto: String): AutoDdlType =
    AutoDdlType.values().firstOrNull { it.value == ddlAuto } ?: initialHibernateModel.autoDdl

  /**
   * Adds a property source row, a global settings group and a collapsible advanced group to the
   * given panel. Each control is bound to one graph property, so UI changes and programmatic sets
   * stay in sync.
   */
  fun createGroupComponent(panel: Panel) {
    with(panel) {
      row(SpringBundle.title("property.source")) {
        propertySourceField(module)
          .bindItem(propertySourceProp)
          .align(AlignX.FILL)
          .applyIfSelectionChanged(true) {
            updateConfigurationModel(it)
          }
      }.visible(isVisiblePropertySource)
      group(SpringBundle.message("jpa.configuration.global.settings")) {
        row {
          checkBox(JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.name"))
            .bindSelected(deferDatasourceInitialization)
            .gap(RightGap.SMALL)
          contextHelp(JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.tooltip"))
        }
        row {
          checkBox(JpaInspectorBundle.message("spring.jpa.show-sql.name"))
            .bindSelected(showSql)
            .gap(RightGap.SMALL)
          contextHelp(JpaInspectorBundle.message("spring.jpa.show-sql.tooltip"))
        }
        row {
          checkBox(JpaInspectorBundle.message("spring.jpa.format-sql.name"))
            .bindSelected(formatSql)
            .gap(RightGap.SMALL)
          contextHelp(JpaInspectorBundle.message("spring.jpa.format-sql.tooltip"))
        }
        row {
          checkBox(JpaInspectorBundle.message("spring.jpa.open-in-view.name"))
            .bindSelected(openInView)
            .gap(RightGap.SMALL)
          contextHelp(JpaInspectorBundle.message("spring.jpa.open-in-view.tooltip"))
        }
        // The combo box lists every AutoDdlType constant and draws it with autoDllRenderer.
        row(JpaInspectorBundle.title("spring.jpa.hibernate.ddl-auto.name")) {
          comboBox(
            EnumComboBoxModel(AutoDdlType::class.java),
            autoDllRenderer()
          )
            .bindItem(autoDdl)
            .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.ddl-auto.tooltip"))
        }.visible(isVisibleHibernateSettings)
        row {
          checkBox(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.name"))
            .bindSelected(useNewIdGeneratorMappings)
            .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.tooltip"))
        }.visible(isVisibleHibernateSettings)
      }
      // The naming strategy combo boxes offer only the candidates found at construction; a
      // strategy read from a property source is set on the bound property even if it is not among
      // them.
      collapsibleGroup(SpringBundle.message("advanced")) {
        row {
          comboBox(
            implicitCandidates.toList(),
            HibernatePropListCellRenderer.namingImplicitStrategy(project, hibernateDefaultPropertiesProvider)
          )
            .bindItem(implicitStrategy)
            .align(AlignX.FILL)
            .label(JpaInspectorBundle.title("spring.jpa.hibernate.implicit-strategy.full.name"), LabelPosition.LEFT)
            .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.implicit-strategy.tooltip"))
        }
        row {
          comboBox(
            physicalStrategyCandidates,
            HibernatePropListCellRenderer.namingPhysicalStrategy(project, hibernateDefaultPropertiesProvider)
          )
            .bindItem(physicalStrategy)
            .align(AlignX.FILL)
            .label(JpaInspectorBundle.title("spring.jpa.hibernate.physical-strategy.full.name"), LabelPosition.LEFT)
            .withTooltip(JpaInspectorBundle.message("spring.jpa.hibernate.physical-strategy.tooltip"))
        }
      }.visible(isVisibleHibernateSettings)
    }
  }

  /**
   * Builds a new model on each call from the current property values, so later edits do not change
   * a model that was already returned.
   */
  fun getJpaModel(): JpaConfigurationModel {
    val model = JpaConfigurationModel()
    model.deferDatasourceInitialization = deferDatasourceInitialization.get()
    model.showSql = showSql.get()
    model.formatSql = formatSql.get()
    model.openInView = openInView.get()
    return model
  }

  /**
   * The arguments are positional, so their order must match the HibernateConfigurationModel
   * constructor.
   */
  fun getHibernateModel(): HibernateConfigurationModel {
    return HibernateConfigurationModel(
      useNewIdGeneratorMappings.get(),
      autoDdl.get(),
      implicitStrategy.get(),
      physicalStrategy.get()
    )
  }

  /**
   * Renders each AutoDdlType through the shared customizer, keyed by the constant's string value.
   */
  private fun autoDllRenderer() = object : ColoredListCellRenderer<AutoDdlType>() {
    override fun customizeCellRenderer(list: JList<out AutoDdlType>,
                                       value: AutoDdlType?,
                                       index: Int,
                                       selected: Boolean,
                                       hasFocus: Boolean) {
      // A null value returns early and leaves the cell with no text.
      if (value == null) {
        return
      }
      autoDllColoredComponentCustomizer.customize(this, value.value)
    }
  }
}
