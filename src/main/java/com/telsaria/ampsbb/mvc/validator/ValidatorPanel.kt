/*
 * Builds the dialog form for a new validator annotation and its validator class, editing a wrapped
 * ValidatorModel.Mutable. UiModel passes most members through to the origin model, but keeps the
 * two package names and the two class names itself. Both package names read one shared field, and
 * the validator class name is derived from the annotation name through a PropertyGraph. The form's
 * components are bound to UiModel members, and panel.apply() writes the field values into them.
 * Callers read the result through model.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.classField
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.telsaria.ampsbb.ui.languageRadioGroup
import com.telsaria.ampsbb.ui.packageField
import com.telsaria.ampsbb.ui.sourceRootCombo
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiDirectory
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class ValidatorPanel(
        private val project: Project,
        origin: ValidatorModel.Mutable,
        private val availableSourceRoots: List<PsiDirectory>,
        private val availableLanguages: List<SourceLanguage>,
) {
    /**
     * These asserts check that the origin's source root and language are among the offered
     * choices, so the combo and radio group start on a listed item; they run only with JVM
     * assertions enabled.
     */
    init {
        assert(availableSourceRoots.contains(origin.sourceRoot))
        assert(availableLanguages.contains(origin.language))
    }

    /**
     * The same object is exposed read-only as model, so callers see the shared package and the
     * derived validator name.
     */
    private val uiModel = UiModel(origin)
    val model: ValidatorModel = uiModel
    val panel: DialogPanel = panel {
        row(SpringBundle.title("newValidatorAnnotation.validatedValueType")) {
            classField(project, uiModel::validatedValueType)
                    .mandatory()
                    .align(Align.FILL)
                    .focused()
        }
        row(SpringBundle.title("newValidatorAnnotation.defaultErrorMessage")) {
            textField()
                    .bindText(uiModel::defaultErrorMessage)
                    .align(Align.FILL)
                    .emptyText(SpringBundle.message("newValidatorAnnotation.emptyErrorMessage"))
        }
        group(indent = false) {
            row(SpringBundle.title("newValidatorAnnotation.annotationName")) {
                // This field is bound to a graph property rather than a Kotlin property reference,
                // so each edit reaches validatorClassNameProp through the PropertyGraph.
                textField()
                        .bindText(uiModel.annotationClassNameProp)
                        .mandatory()
                        .align(Align.FILL)
            }
            row(SpringBundle.title("newValidatorAnnotation.validatorClassName")) {
                textField()
                        .bindText(uiModel.validatorClassNameProp)
                        .mandatory()
                        .align(Align.FILL)
            }
            row(SpringBundle.title("classEditor.package")) {
                packageField(project, "com.telsaria.ampsbb.mvc.validator.ValidatorPanel", "")
                        .bindItem(uiModel::aPackage)
                        .align(Align.FILL)
            }
            row(SpringBundle.title("classEditor.sourceRoot")) {
                sourceRootCombo(project, availableSourceRoots, uiModel::sourceRoot)
            }
        }.topGap(TopGap.NONE).bottomGap(BottomGap.NONE)
        // The language choice is shown only when more than one language is offered; otherwise the
        // origin's language stays as it is.
        if (availableLanguages.size > 1) {
            group(indent = false) {
                languageRadioGroup(project, availableLanguages, uiModel::language)
            }.topGap(TopGap.NONE)
        }
    }

    /**
     * panel.apply() copies the component values into the bound UiModel members.
     */
    private fun applyChanges() = panel.apply()

    /**
     * Members it does not override write straight through to origin, such as sourceRoot, language,
     * validatedValueType and defaultErrorMessage. The overridden package and name members keep
     * their values here, so origin keeps its initial values for them. Example: annotation package
     * "" and validator package "a.b" give aPackage "a.b".
     */
    private class UiModel(origin: ValidatorModel.Mutable) : ValidatorModel.Mutable by origin {
        // Annotation and validator share one package: the first non-blank one of the origin
        var aPackage: String = sequenceOf(origin.annotationClassPackage,
                                          origin.validatorClassPackage).filter { it.isNotBlank() }.firstOrNull() ?: ""

        private val pg = PropertyGraph()
        val annotationClassNameProp = pg.property(origin.annotationClassName)

        // Reads and writes go through the graph property, so setting annotationClassName through
        // the model also updates the dependent validator name.
        override var annotationClassName by annotationClassNameProp
        // The getter and setter both use aPackage, so setting either package name changes the
        // other too.
        override var validatorClassPackage: String
            get() = aPackage
            set(aValue) { aPackage = aValue }

        override var annotationClassPackage: String
            get() = aPackage
            set(aValue) { aPackage = aValue }

        // Validator class name follows the annotation name until edited
        val validatorClassNameProp = pg.property(origin.validatorClassName).apply {
            dependsOn(annotationClassNameProp) {
                // Example: "Email" gives "EmailValidator", and a blank name gives "".
                annotationClassNameProp.get().let { if (it.isBlank()) "" else it + "Validator" }
            }
        }
        // Reads return the graph value, so they reflect the derived name until the user edits it.
        override var validatorClassName by validatorClassNameProp
    }
}
