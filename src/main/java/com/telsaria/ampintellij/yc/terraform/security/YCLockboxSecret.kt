/*
 * Lets a user fill in a dialog that produces a Lockbox secret resource in a Terraform
 * configuration. The resource class creates a view model of observable properties, and the
 * Configurable binds its controls to those properties. createResource then reads the same
 * properties to emit the secret. For custom secrets it also emits a hashed secret version resource
 * that holds the entries. The generated/custom choice decides both which rows are visible and
 * which blocks are written.
 */
package com.telsaria.ampintellij.yc.terraform.security

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.execution.util.ListTableWithButtons
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.project.Project
import com.intellij.ui.AnActionButtonRunnable
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.ui.ListTableModel

class YCLockboxSecret : SimpleTerraformResource {

    /**
     * Each call builds a fresh view model for the given configuration and target file name.
     */
    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        // Returns null when the view model is not this resource's ConfigurableViewModel, so a
        // mismatched view model yields no dialog instead of a cast failure.
        return Configurable(project, vm as? ConfigurableViewModel ?: return null)
    }

    class Configurable(project: Project, vm: ConfigurableViewModel) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        /**
         * Returns a builder lambda whose controls are bound to view model properties, so edits
         * land directly in the state that createResource reads.
         */
        override fun configurePanel(): Panel.() -> Unit {
            return {
                row("Secret name:") {
                    textField()
                            .bindText(viewModel.nameProp)
                            .applyToComponent { emptyText.text = YCTerraformBundle.message("name.emptyText") }
                            .align(AlignX.FILL)
                }
                row("KMS key:") {
                    // The selection is stored in kmsKeyProp, and its identifier is written as the
                    // kms_key_id expression.
                    tfResourceComboBox(project, viewModel)
                            .addResourceType("yandex", "kms_symmetric_key", ".id")
                            .addVariables("string") { "kms_key_id" }
                            .addEmptyItem(YCTerraformBundle.message("default"))
                            .bindItem(viewModel.kmsKeyProp)
                            .align(AlignX.FILL)

                }
                // Both radio buttons bind the same boolean, true for Generated and false for
                // Custom, so they always show a single choice.
                buttonsGroup {
                    row("Secret type:") {
                        radioButton("Generated").bindValue(viewModel.generatedProp, true)
                        radioButton("Custom").bindValue(viewModel.generatedProp, false)
                    }
                }
                // Shown only for generated secrets; the key entered here becomes password_key in
                // the payload specification block.
                rowsRange {
                    row("Key:") {
                        textField()
                                .bindText(viewModel.passwordKeyProp)
                                .align(AlignX.FILL)
                    }
                }.visibleIf(viewModel.generatedProp)
                // Shown only for custom secrets, the opposite condition of the range above, so
                // only one of the two is visible at a time.
                rowsRange {
                    group("Entries", indent = false) {
                        row {
                            cell(SecretEntryTable().bindElements(viewModel.entriesProp).component).align(Align.FILL)
                        }
                    }.topGap(TopGap.SMALL)
                }.visibleIf(!viewModel.generatedProp)
            }
        }

        /**
         * Editable key/value table whose add button is toggled to keep the row count from growing
         * past maxItems through the toolbar.
         */
        class SecretEntryTable(private val maxItems: Int = 10) : ListTableWithButtons<ConfigurableViewModel.SecretEntry>() {
            init {
                tableView.visibleRowCount = 4
                // Adding is disabled while the table holds maxItems entries
                tableView.whenTableChanged {
                    // Runs after every table change: at exactly maxItems the add action is
                    // disabled, below it a new add action is installed. With the default of 10,
                    // adding a tenth entry disables adding and deleting one restores it.
                    if (tableView.tableViewModel.items.size == maxItems) {
                        toolbarDecorator?.disableAddAction()
                    } else {
                        toolbarDecorator?.setAddAction(createAddAction())
                    }
                }
                tableView.emptyText.text = "No secret entries"
                // The link in the empty-table text adds a blank entry directly, without going
                // through the toolbar.
                tableView.emptyText.appendSecondaryText("Add entry", SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { addNewElement(createElement()) }
            }

            /**
             * Both columns edit the entry object in place, and null input is stored as an empty
             * string, so key and value never hold null.
             */
            override fun createListModel(): ListTableModel<ConfigurableViewModel.SecretEntry> {
                val keyColumn = object : ElementsColumnInfoBase<ConfigurableViewModel.SecretEntry>("Key") {
                    override fun getDescription(element: ConfigurableViewModel.SecretEntry) = null
                    override fun valueOf(item: ConfigurableViewModel.SecretEntry) = item.key
                    override fun setValue(item: ConfigurableViewModel.SecretEntry?, value: String?) {
                        item?.key = value.orEmpty()
                    }

                    override fun isCellEditable(item: ConfigurableViewModel.SecretEntry): Boolean {
                        return true
                    }
                }
                val valueColumn = object : ElementsColumnInfoBase<ConfigurableViewModel.SecretEntry>("Value") {
                    override fun getDescription(element: ConfigurableViewModel.SecretEntry) = null
                    override fun valueOf(item: ConfigurableViewModel.SecretEntry) = item.value
                    override fun setValue(item: ConfigurableViewModel.SecretEntry?, value: String?) {
                        item?.value = value.orEmpty()
                    }

                    override fun isCellEditable(item: ConfigurableViewModel.SecretEntry): Boolean {
                        return true
                    }
                }
                return ListTableModel<ConfigurableViewModel.SecretEntry>(keyColumn, valueColumn)
            }

            /**
             * Kept so the change listener can toggle the add action; while it is null, the safe
             * calls in that listener do nothing.
             */
            private var toolbarDecorator: ToolbarDecorator? = null

            override fun createToolbarDecorator(): ToolbarDecorator? {
                // Stores the decorator from the base class before returning it, which is what
                // gives the listener access to it.
                toolbarDecorator = super.createToolbarDecorator()
                return toolbarDecorator
            }

            /**
             * The toolbar's add action: appends a new entry, as the table's own add button does.
             */
            private fun createAddAction() = AnActionButtonRunnable { addNewElement(createElement()) }

            override fun createElement(): ConfigurableViewModel.SecretEntry = ConfigurableViewModel.SecretEntry()
            /**
             * An entry counts as empty only when both its key and its value are blank.
             */
            override fun isEmpty(element: ConfigurableViewModel.SecretEntry): Boolean {
                return element.key.isBlank() && element.value.isBlank()
            }

            /**
             * Copies the fields into a new entry, so the clone shares no state with the original.
             */
            override fun cloneElement(variable: ConfigurableViewModel.SecretEntry): ConfigurableViewModel.SecretEntry {
                return ConfigurableViewModel.SecretEntry().apply {
                    key = variable.key
                    value = variable.value
                }
            }

            override fun canDeleteElement(selection: ConfigurableViewModel.SecretEntry): Boolean = true
        }
    }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) :
            TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.LOCKBOX_SECRET, "secret", settings) {

        /**
         * Mutable so the table columns can write edits straight into it.
         */
        class SecretEntry {
            var key: String = ""
            var value: String = ""
        }

        /**
         * A blank name is later written as null instead of an empty string.
         */
        val nameProp = graph.property("")

        val generatedProp = graph.property(true)

        val kmsKeyProp = graph.property<TerraformReference?>(null)
        val passwordKeyProp = graph.property("password")

        /**
         * Starts with one blank entry, so a custom secret shows one row before the user adds any.
         */
        val entriesProp = graph.property(listOf(SecretEntry()))

        /**
         * Builds the secret first because the version resource needs its reference.
         */
        override fun createResource(): TFResource? {
            val kmsId = kmsKeyProp.get()?.identifier

            val secret = addResource {
                val name = nameProp.get()
                "name".to(if (name.isBlank()) null else name)
                "kms_key_id".toExpr(kmsId)
                // Generated secrets get a password_payload_specification block with a length fixed
                // at 12 and the chosen key.
                if (generatedProp.get()) {
                    addBlock("password_payload_specification") {
                        "password_key".to(passwordKeyProp.get())
                        "length".to(12)
                    }
                }
            }
            // Custom secrets get a second resource that points at the secret's id; an empty entry
            // list produces no version resource.
            if (!generatedProp.get()) {
                val entries = entriesProp.get()
                if (entries.isNotEmpty()) {
                    addResource("yandex", "lockbox_secret_version_hashed") {
                        "secret_id".toExpr("${secret.ref}.id")
                        // Entries are numbered from 1 in list order, so two entries give key_1,
                        // text_value_1, key_2 and text_value_2.
                        entries.forEachIndexed { idx, entry ->
                            ("key_${idx + 1}").to(entry.key)
                            ("text_value_${idx + 1}").to(entry.value)
                        }
                    }
                }
            }
            // Returns the secret itself, never the version resource, even when one was added.
            return secret
        }
    }
}
