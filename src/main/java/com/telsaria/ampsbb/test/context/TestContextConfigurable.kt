/*
 * Base settings panel for test-context options, holding the dirties-context mode, the active
 * profile list and the record-events flag as observable properties in the panel's property graph.
 * setModel copies a TestContextModel into those properties, and commonTestContextConfigurable
 * builds the rows that show and edit them. The profiles field is only reachable through
 * profilesField once its row is built, so both setModel and the row builder push the current
 * profiles into it. Edits in the field flow back into the profiles property through a document
 * listener. documentation adds an HTML help row when the provider's presentation supplies one.
 */
package com.telsaria.ampsbb.test.context

import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.AbstractTestConfigurable
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.help.loadHtmlFromClassPath
import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.TestContextModel
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.util.text.nullize
import java.util.EnumSet
import javax.swing.DefaultComboBoxModel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

abstract class TestContextConfigurable<T : TestContextModel>(
    project: Project,
    provider: TestConfigurationProvider<T>,
    context: TestGenerationContext,
    disposable: Disposable
) : AbstractTestConfigurable<T>(project, provider, context, disposable) {

    protected val dirtiesContext = graph.property<DirtiesContext?>(null)
    /**
     * Stays null until commonTestContextConfigurable builds the profiles row, so every use goes
     * through a safe call.
     */
    protected var profilesField: ItemsTextField? = null
    protected val profiles = graph.property<List<String>>(emptyList())
    protected val recordApplicationEvents = graph.property(false)

    override fun setModel(model: TestModel) {
        super.setModel(model)
        // Throws ClassCastException for any other TestModel type; after this line model is
        // smart-cast, so the subclass fields below can be read.
        model as TestContextModel
        dirtiesContext.set(model.dirtiesContext)
        profiles.set(model.profiles)
        recordApplicationEvents.set(model.recordApplicationEvents)

        // If the UI is not built yet this does nothing, and the row builder adds the items later
        // from the profiles property.
        profiles.get().forEach { profilesField?.addItem(it) }
    }

    fun Panel.commonTestContextConfigurable() {
        row(TestGenerationBundle.title("spring.test.context.model.context.profiles")) {
            cell(
                createCommaSeparatedField(TestGenerationBundle.message("spring.test.context.model.context.profiles")) {
                    // Supplies the suggestion values for the field's popup, taken from the
                    // profiles found for the context module.
                    ProfileService.getInstance(project).collectProfiles(context.module)
                }
            ).applyToComponent {
                profilesField = this
                profiles.get().forEach { profilesField?.addItem(it) }

                (expandableTextField as JTextComponent).document.addDocumentListener(object : DocumentListener {
                    override fun insertUpdate(e: DocumentEvent) {
                        profiles.set(profilesField?.items ?: emptyList())
                    }

                    override fun removeUpdate(e: DocumentEvent) {
                        profiles.set(profilesField?.items ?: emptyList())
                    }

                    override fun changedUpdate(e: DocumentEvent) {
                        profiles.set(profilesField?.items ?: emptyList())
                    }
                })
            }
                .align(AlignX.FILL)
        }

        row(TestGenerationBundle.title("spring.test.context.model.context.dirtiesContext")) {
            // The leading null gives an unset choice ahead of every DirtiesContext constant, which
            // EnumSet lists in declaration order.
            val dirtiesContextList = mutableListOf<DirtiesContext?>(null)
            dirtiesContextList.addAll(EnumSet.allOf(DirtiesContext::class.java))
            comboBox(DefaultComboBoxModel(dirtiesContextList.toTypedArray()), TestEnumClassRenderer("spring.test.context.model.context.dirtiesContext"))
                .bindItem(dirtiesContext).align(AlignX.FILL)
                .withTooltip(TestGenerationBundle.message("spring.test.context.model.context.dirtiesContext.description"))
        }

        row() {
            checkBox(TestGenerationBundle.message("spring.test.context.model.context.recordApplicationEvents"))
                .bindSelected(recordApplicationEvents)
            contextHelp(TestGenerationBundle.message("spring.test.context.model.context.recordApplicationEvents.description"))
        }
    }

    fun Panel.documentation() {
        provider.presentation.documentation?.let {
            row() {
                // javaClass is the runtime subclass, so the HTML resource is resolved through the
                // concrete configurable's class loader.
                comment(it.loadHtmlFromClassPath(this@TestContextConfigurable.javaClass.classLoader))
            }
        }
    }

    /**
     * Text is split on commas, trimmed, and blank pieces are dropped, so "dev, , prod " becomes
     * [dev, prod]; items are written back joined with ", ".
     */
    fun createCommaSeparatedField(
        popupTitle: String,
        computeValues: () -> List<String>?
    ): ItemsTextField = ItemsTextField.create(
        { it.split(",").mapNotNull { s -> s.trim().nullize() } },
        { it.joinToString(", ") },
        popupTitle,
        project,
        computeValues
    )
}
