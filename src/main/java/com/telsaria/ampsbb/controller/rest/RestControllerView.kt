/*
 * Builds the dialog panel for generating a REST controller: the shared class-creation and
 * request-path rows, plus a collapsible cross-origin section. The Model holds the form values.
 * Cross-origin max age is stored in the model in seconds but shown in the text field in the unit
 * picked in the combo box, so changing the unit rescales the field text through an observable
 * property. The group's expanded state is kept in a component property across dialogs. Collapsing
 * the group or deselecting restTypeRadioBtn shrinks the window height once the layout has changed.
 */
package com.telsaria.ampsbb.controller.rest

import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampintellij.util.swing.bindStringList
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.controller.AbstractControllerView
import com.telsaria.ampsbb.controller.mvc.ControllerView
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.msg.SpringBundle.message
import com.telsaria.ampsbb.util.emptyExpandableText
import com.telsaria.ampsbb.util.emptyText
import com.intellij.ide.util.propComponentProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.layout.ValidationInfoBuilder
import kotlin.properties.Delegates
import javax.swing.SwingUtilities

class RestControllerView : AbstractControllerView<RestControllerView.Model> {

    internal lateinit var maxAgeTextField: JBTextField

    override val packageRecentKey = "SpringBuddy.RestController.DestinationPackage"
    private lateinit var timeUnitCombo: ComboBox<TimeUnit>
    private lateinit var crossOriginCheckBox: Cell<JBCheckBox>
    /**
     * The observer runs after every assignment. It converts the field text from the old unit to
     * the new one and sets the placeholder to 1800 seconds in the new unit. It reads
     * maxAgeTextField, so this property must not be assigned before createComponent has built the
     * field.
     */
    private var selectedTimeUnit: TimeUnit by Delegates.observable(TimeUnit.Seconds) { _, oldValue, newValue ->
        maxAgeTextField.text = getUpdatedMaxAgeFieldValue(oldValue, newValue)
        maxAgeTextField.emptyText.text =
            when (newValue) {
                TimeUnit.Seconds -> "1800"
                TimeUnit.Minutes -> "30"
                TimeUnit.Hours -> "<0.5>"
            }
    }

    /**
     * Converts between the model's seconds and the field's current unit with integer division.
     * With Minutes, 3600 shows "60", 90 shows "1" and 30 shows "" because the result is 0. The
     * setter multiplies back, so "5" in Hours stores 18000, and blank or non-numeric text stores
     * null.
     */
    internal var convertedMaxAgeValue: String
        get() =
            model.crossOrigin.maxAge?.let { maxAge ->
                val timeInUnits = maxAge / selectedTimeUnit.seconds
                if (timeInUnits > 0) timeInUnits.toString() else ""
            } ?: ""
        set(value) {
            model.crossOrigin::maxAge.set(value.toIntOrNull()?.let { it * selectedTimeUnit.seconds })
        }


    private constructor(project: Project, isMvcAvailable: Boolean, model: Model) : super(project, isMvcAvailable, model)

    constructor(
        project: Project,
        isMvcAvailable: Boolean,
        configureModel: Model.() -> Unit
    ) : this(project, isMvcAvailable, Model.build(project, configureModel))

    override fun createComponent(): DialogPanel =
        panel {
            classCreationRows()

            group(indent = false) {
                requestPathRow()
            }

            collapsibleGroup("Cross Origin") {
                row {
                    // The checkbox's selected state enables the allowed-paths and max-age rows
                    // through enabledIf.
                    crossOriginCheckBox = checkBox(message("enable") + " cross origin").bindSelected(model.crossOrigin::enableCrossOrigin)
                }
                row(SpringBundle.title("allowed.paths")) {
                    // In the expanded editor, the parser splits on VALUES_SEPARATOR and trims each
                    // entry, so "a; b" becomes [a, b]. The joiner shows the entries with "; ",
                    // which bindStringList can split again with the same separator.
                    expandableTextField(
                        parser = { string -> string.split(VALUES_SEPARATOR).map(String::trim).toMutableList() },
                        joiner = { list -> list.joinToString("; ") })
                        .align(AlignX.FILL)
                        .bindStringList(model.crossOrigin::origins, VALUES_SEPARATOR)
                        .validationOnInput { field ->
                            if (field.text.contains(",")) {
                                // This is only a warning shown while typing; it does not block
                                // applying the dialog.
                                warning("The value should be separated with semicolon instead of colon.")
                            } else null
                        }
                        .comment(message("allowed.paths.comment"))
                        .emptyExpandableText(message("any.path.empty.text"))

                }.enabledIf(crossOriginCheckBox.selected)

                row("Max age:") {
                    // On apply, validateMaxAge checks the text, and bindText writes it through
                    // convertedMaxAgeValue, so the model receives seconds rather than the
                    // displayed unit.
                    maxAgeTextField = textField().resizableColumn().align(AlignX.FILL).emptyText("1800")
                        .validationOnApply { validateMaxAge(it.text) }
                        .bindText(::convertedMaxAgeValue)
                        .gap(RightGap.SMALL)
                        .component

                    // The item is set to selectedTimeUnit before the listener is added, so the
                    // initial selection does not rescale the field. Later selections assign
                    // selectedTimeUnit and trigger the conversion in its observer.
                    timeUnitCombo = comboBox(
                        TimeUnit.entries, SimpleListCellRenderer.create { label, value, _ ->
                            label.text = value.displayName
                        }).applyToComponent {
                        item = selectedTimeUnit
                        addItemListener {
                            selectedTimeUnit = timeUnitCombo.item
                        }
                    }.component
                }.enabledIf(crossOriginCheckBox.selected)
            }
                .apply {
                    // Restores the expansion state the user last left the group in, and stores
                    // each later change back into that property.
                    expanded = expandCrossOriginGroupProp
                    addExpandedListener {
                        expandCrossOriginGroupProp = it
                        if (!it) {
                            packWindowHeight()
                        }
                    }
                    // The whole cross-origin group is shown only while the REST type radio button
                    // is selected.
                    restTypeRadioBtn.selected.addListener { isSelected ->
                        visible(isSelected)
                        if (!isSelected) {
                            packWindowHeight()
                        }
                    }
                }
        }

    // reduce window height to the minimum height that allows its content to fully fit
    private fun packWindowHeight() {
        // The resize is deferred so that the collapse or hide has taken effect first. It is
        // skipped when the field is not inside a window or the window is not showing.
        SwingUtilities.invokeLater {
            val win = SwingUtilities.windowForComponent(maxAgeTextField)
            if (win != null && win.isShowing) {
                win.setSize(win.width, 0)
            }
        }
    }

    /**
     * A blank value is accepted and maps to a null max age. Zero and positive integers pass.
     * Negative numbers and text such as "1.5" or "abc" return an error.
     */
    private fun ValidationInfoBuilder.validateMaxAge(text: String): ValidationInfo? {
        if (text.isBlank()) {
            return null
        }
        val int = text.toIntOrNull()
        return if (int != null) {
            if (int < 0) {
                error("The value must be positive.")
            } else {
                null
            }
        } else {
            error("The value must be a non-decimal number.")
        }
    }

    /**
     * Rescales the field text when the unit changes. For "90", Minutes to Hours gives 90*60/3600 =
     * 1, so "1". For "30", the same change gives 0, so "". Text that is not an integer is cleared.
     */
    internal fun getUpdatedMaxAgeFieldValue(oldValue: TimeUnit, newValue: TimeUnit): String {
        val text = maxAgeTextField.text
        return text.toIntOrNull()?.let { oldAmount ->
            val newAmount = oldAmount * oldValue.seconds / newValue.seconds
            if (newAmount == 0) "" else newAmount.toString()
        } ?: ""
    }


    class Model(
        className: String,
        packageName: String,
        selectedRootsDir: PsiDirectory?,
        suggestedSourceRoots: List<VirtualFile>,
        requestPath: String,
        val crossOrigin: CrossOrigin,
        generationLanguage: SourceLanguage
    ) : AbstractControllerView.Model(
        className,
        packageName,
        selectedRootsDir,
        suggestedSourceRoots,
        generationLanguage,
        requestPath,
    ) {

        class CrossOrigin(
            var enableCrossOrigin: Boolean,
            var origins: List<String>,
            var maxAge: Int?
        )

        /**
         * Copies the shared fields into a plain controller model, leaving out the cross-origin
         * settings.
         */
        fun convertToControllerModel() =
            ControllerView.Model(className, packageName, selectedRootsDir, suggestedSourceRoots, generationLanguage, requestPath)

        companion object {
            /**
             * Defaults are empty names and request path, the first suitable source root as the
             * selected directory, and cross origin disabled with no origins or max age. The
             * configure lambda runs last, so callers can override any of these.
             */
            fun build(project: Project, configure: Model.() -> Unit): Model {
                val availableSourceRoots = SourcesUtils.getSuitableDestinationSourceRoots(project)
                return Model(
                    "",
                    "",
                    availableSourceRoots.firstOrNull()?.toPsiDir(project),
                    availableSourceRoots,
                    "",
                    CrossOrigin(false, emptyList(), null),
                    SourceLanguageUtil.getLanguageNN(project)
                ).apply(configure)
            }
        }
    }

    /**
     * The seconds value is the factor used to convert in both directions between the field and the
     * model.
     */
    internal enum class TimeUnit(val displayName: String, val seconds: Int) {
        Seconds(message("seconds"), 1),
        Minutes(message("minutes"), 60),
        Hours(message("hours"), 60 * 60)
    }

    companion object {

        private const val VALUES_SEPARATOR = ";"

        /**
         * Backed by propComponentProperty with a null first argument and false as the default, so
         * the group starts collapsed until the user expands it.
         */
        private var expandCrossOriginGroupProp: Boolean by propComponentProperty(null, false)
    }

}
