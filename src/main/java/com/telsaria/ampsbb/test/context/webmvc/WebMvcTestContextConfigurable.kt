/*
 * Builds the WebMvc test context panel and maps it to and from WebMvcContextModel. Beyond the
 * shared rows, it adds a controller class field and a default-filters checkbox. setModel lets the
 * base class load the shared properties before it fills the field and the checkbox. getModel reads
 * them back and turns the field's single class name into the tested classes list.
 */
package com.telsaria.ampsbb.test.context.webmvc

import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextConfigurable
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragment
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.text.nullize
import javax.swing.JComponent

class WebMvcTestContextConfigurable(
    project: Project,
    provider: TestConfigurationProvider<WebMvcContextModel>,
    context: TestGenerationContext,
    disposable: Disposable
) : TestContextConfigurable<WebMvcContextModel>(project, provider, context, disposable) {

    /**
     * Observable property from the base graph, bound to the checkbox below; it starts as true to
     * match WebMvcContextModel's default.
     */
    private val useDefaultFilters = graph.property(true)

    /**
     * The visibility checker treats every class as visible, and the browser limits picking to the
     * module's controllers. The module is obtained through the lambda each time it is needed.
     */
    private val classChooserField = ClassEditorField.createClassField(
        project, { context.module },
        JavaCodeFragment.VisibilityChecker { _, _ ->
            JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
        },
        ControllerClassBrowser(context.module)
    )

    private val panel = panel {
        commonTestContextConfigurable()

        row(TestGenerationBundle.title("spring.test.context.model.context.webMvc.controllerClassFqn")) {
            withTooltip(
                cell(classChooserField).align(AlignX.FILL),
                TestGenerationBundle.message("spring.test.context.model.context.webMvc.controllerClassFqn.description")
            )
        }

        // The checkbox writes directly into useDefaultFilters through bindSelected, and the help
        // icon explains what the filters do.
        row {
            checkBox(TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters"))
                .bindSelected(useDefaultFilters)
                .also {
                    contextHelp(TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters.description"))
                }
        }
        documentation()
    }.apply { registerValidators(disposable) }


    override fun getDisplayName(): String =
        TestGenerationBundle.message("spring.test.context.model.context.configurable.title")

    override fun getBannerSlogan(): String = provider.presentation.description

    /**
     * An empty field gives an empty list; otherwise the list holds exactly that one name, so
     * "a.b.UserController" becomes a one-element list.
     */
    override fun getModel(): WebMvcContextModel = WebMvcContextModel(
        classChooserField.text.nullize()?.let { listOf(it) } ?: emptyList(),
        useDefaultFilters.get(),
        recordApplicationEvents.get(),
        dirtiesContext.get(),
        profiles.get()
    )

    /**
     * super.setModel runs first so the shared properties are filled before the WebMvc-specific
     * fields.
     */
    override fun setModel(model: TestModel) {
        super.setModel(model)
        // The cast throws ClassCastException if a model of another type is passed in.
        model as WebMvcContextModel

        // Only the first tested class is shown; any further names are dropped and will not appear
        // in getModel's result.
        classChooserField.text = model.testedClassesFqn.firstOrNull() ?: ""
        useDefaultFilters.set(model.useDefaultFilters)
    }

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
