/*
 * Builds the settings form for a @SpringBootTest test context and converts between the form and a
 * SpringBootTestContextModel. Each control is bound to an observable property, so the properties
 * hold the current form state. setModel copies a model into those properties, and getModel builds
 * a new model from them together with the inherited common properties. The port is kept as text
 * and parsed on the way out, and the arguments are kept as one comma-separated string that is
 * split on the way out. Validators are registered against the given disposable when the panel is
 * built.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextConfigurable
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.emptyExpandableText
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.text.nullize
import javax.swing.JComponent

class SpringBootTestContextConfigurable(
    project: Project,
    provider: TestConfigurationProvider<SpringBootTestContextModel>,
    context: TestGenerationContext,
    disposable: Disposable
) : TestContextConfigurable<SpringBootTestContextModel>(project, provider, context, disposable) {

    /**
     * Starts from the enum defaults; for UseMainMethod that is NEVER, the only constant flagged as
     * default.
     */
    private val webEnvironment = graph.property(WebEnvironment.default())
    private val useMainMethod = graph.property(UseMainMethod.default())
    /**
     * Stored as text so the text field can bind to it. getModel parses it with toInt, so it must
     * hold an integer by the time a model is requested.
     */
    private val port = graph.property("8080")
    /**
     * Holds all program arguments as one comma-separated string, for example "--a=1, --b=2".
     */
    private val arguments = graph.property("")

    private val panel = panel {
        commonTestContextConfigurable()

        row(TestGenerationBundle.title("spring.test.context.model.context.webEnvironment")) {
            comboBox(
                EnumComboBoxModel(WebEnvironment::class.java),
                TestEnumClassRenderer("spring.test.context.model.context.webEnvironment")
            )
                .bindItem(webEnvironment)
                .align(AlignX.FILL)
                .withTooltip(TestGenerationBundle.message("spring.test.context.model.context.webEnvironment.description"))
        }
        // The port row is shown only while DEFINED_PORT is selected. A port typed earlier stays in
        // the property and is still passed to getModel when it is hidden.
        row(TestGenerationBundle.title("spring.test.context.model.context.port")) {
            textField()
                .bindText(port)
                .intValidation()
                .mandatory()
                .withTooltip(TestGenerationBundle.message("spring.test.context.model.context.port.description"))
        }.visibleAt { WebEnvironment.DEFINED_PORT == webEnvironment.get() }

        // The row is built only for Boot 3 projects. Elsewhere the property keeps its value and
        // still reaches the model, and the configurer skips it.
        if (SpringUtil.isBoot3(project))
            row(TestGenerationBundle.title("spring.test.context.model.context.useMainMethod")) {
                comboBox(
                    EnumComboBoxModel(UseMainMethod::class.java),
                    TestEnumClassRenderer("spring.test.context.model.context.useMainMethod")
                )
                    .bindItem(useMainMethod)
                    .align(AlignX.FILL)
                    .withTooltip(TestGenerationBundle.message("spring.test.context.model.context.useMainMethod.description"))
            }

        row(TestGenerationBundle.title("spring.test.context.model.context.args")) {
            expandableTextField()
                .bindText(arguments)
                .emptyExpandableText("--app.test=one")
                .align(AlignX.FILL)
                .comment(TestGenerationBundle.message("spring.test.context.model.commaSeparatedValue"))
                .withTooltip(TestGenerationBundle.message("spring.test.context.model.context.args.description"))
        }
        documentation()
    }.also { it.registerValidators(disposable) }

    override fun getDisplayName(): String = TestGenerationBundle.message("spring.test.context.model.context.configurable.title")

    override fun getBannerSlogan(): String = provider.presentation.description

    /**
     * The model is cast to SpringBootTestContextModel, so any other TestModel type throws a
     * ClassCastException. The arguments are joined with ", " so that getModel's split recovers the
     * same list.
     */
    override fun setModel(model: TestModel) {
        super.setModel(model)

        model as SpringBootTestContextModel

        webEnvironment.set(model.webEnvironment)
        port.set(model.port.toString())
        useMainMethod.set(model.useMainMethod)
        arguments.set(model.args.joinToString(", "))
    }

    /**
     * Blank pieces are trimmed and nullized away. For example, "--a=1, ,--b" becomes ["--a=1",
     * "--b"], and "" becomes an empty list.
     */
    override fun getModel(): SpringBootTestContextModel =
        SpringBootTestContextModel(
            recordApplicationEvents.get(),
            dirtiesContext.get(),
            profiles.get(),
            webEnvironment.get(),
            port.get().toInt(),
            useMainMethod.get(),
            arguments.get().split(",").mapNotNull { it.trim().nullize() }
        )

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
