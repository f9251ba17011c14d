/*
 * Builds the settings panel for a @DataJpaTest test context and moves values between it and
 * DataJpaTestContextModel. Three graph properties hold the JPA-specific choices. The panel binds a
 * combo box and two checkboxes to them, so edits in the UI land in those properties. setModel
 * pushes a model's values into the properties, and getModel reads them back, together with the
 * inherited common fields, into a new model. Validators are registered with the given disposable
 * when the panel is built.
 */
package com.telsaria.ampsbb.test.context.datajpa

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextConfigurable
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class DataJpaTestContextConfigurable(
        project: Project,
        provider: TestConfigurationProvider<DataJpaTestContextModel>,
        context: TestGenerationContext,
        disposable: Disposable
) : TestContextConfigurable<DataJpaTestContextModel>(project, provider, context, disposable) {
    /**
     * These properties must be declared above panel, because Kotlin runs initializers in order and
     * the panel binds to them while it is built. Their starting values match the model's defaults.
     */
    private val showSql: GraphProperty<Boolean> = graph.property(false)
    private val bootstrapMode: GraphProperty<JpaBootstrapMode> = graph.property(JpaBootstrapMode.DEFAULT)
    private val useDefaultFilters: GraphProperty<Boolean> = graph.property(true)

    private val panel = panel {
        commonTestContextConfigurable()

        row(TestGenerationBundle.title("spring.test.context.model.context.dataJpa.bootstrapMode")) {
            withTooltip(
                    comboBox(EnumComboBoxModel(JpaBootstrapMode::class.java),
                            TestEnumClassRenderer("spring.test.context.model.context.dataJpa.bootstrapMode", JpaBootstrapMode.DEFAULT))
                            .bindItem(bootstrapMode).align(AlignX.FILL),
                    TestGenerationBundle.message("spring.test.context.model.context.dataJpa.bootstrapMode.description")
            )
        }

        row {
            checkBox(TestGenerationBundle.message("spring.test.context.model.context.dataJpa.showSql"))
                    .bindSelected(showSql)
            contextHelp(TestGenerationBundle.message("spring.test.context.model.context.dataJpa.showSql.description"))
        }

        row {
            checkBox(TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters"))
                    .bindSelected(useDefaultFilters)
            contextHelp(TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters.description"))
        }

        documentation()
    }.also { it.registerValidators(disposable) }

    override fun getDisplayName(): String = TestGenerationBundle.message("spring.test.context.model.context.configurable.title")

    override fun getBannerSlogan(): String = provider.presentation.description

    override fun setModel(model: TestModel) {
        super.setModel(model)
        // The cast throws ClassCastException for any other TestModel subtype. It also lets the
        // following lines read the JPA fields without further casts.
        model as DataJpaTestContextModel

        bootstrapMode.set(model.bootstrapMode)
        showSql.set(model.showSql)
        useDefaultFilters.set(model.useDefaultFilters)
    }

    /**
     * Builds a fresh model on each call rather than keeping one. The first three values come from
     * this class's properties and the last three from properties inherited from the base
     * configurable, in the constructor's parameter order.
     */
    override fun getModel(): DataJpaTestContextModel =
            DataJpaTestContextModel(
                    showSql.get(),
                    bootstrapMode.get(),
                    useDefaultFilters.get(),
                    recordApplicationEvents.get(),
                    dirtiesContext.get(),
                    profiles.get()
            )

    /**
     * Runs the validators that were registered on the panel at construction.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
