/*
 * Builds the Helm release dialog's form with the Kotlin UI DSL. It shows a chart version field and
 * a namespace field bound to the view model, followed by any rows a subclass adds. The version
 * field keeps viewModel.versionProp in step by hand through a document listener, while the
 * namespace uses bindValue. configureAdditionalRows runs last, so a subclass's rows always come
 * after these two.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources.helm

import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The dialog of a Helm release: the chart's version and the namespace it installs into, then the
 * rows a chart adds through configureAdditionalRows.
 */
open class TFHelmReleaseConfigurable<T : TFHelmReleaseViewModelBase>(project: Project, viewModel: T) :
    TFKubernetesConfigurableBase<T>(project, viewModel) {

    /**
     * Returns the builder lambda instead of a built panel.
     */
    override fun configurePanel(): Panel.() -> Unit = {
        row("Chart Version:") {
            textField()
                .align(AlignX.FILL)
                .applyToComponent {
                    // Placeholder text, shown only while the field is empty.
                    emptyText.text = "latest"
                    // Filled once from the view model. A null version shows as an empty field with
                    // the placeholder.
                    text = viewModel.versionProp.get() ?: ""
                    // A blank version leaves the attribute out, so the latest chart is installed.
                    document.addDocumentListener(object : DocumentListener {
                        // Every kind of document change goes to the same handler, so typing,
                        // deleting and attribute changes all update the view model.
                        override fun insertUpdate(e: DocumentEvent) = changed()
                        override fun removeUpdate(e: DocumentEvent) = changed()
                        override fun changedUpdate(e: DocumentEvent) = changed()
                        // Blank or whitespace-only text stores null, not an empty string.
                        private fun changed() = viewModel.versionProp.set(text.takeIf { it.isNotBlank() })
                    })
                }
        }
        row("Namespace:") {
            // The lambda reads the current name on each call, so the name "web" gives
            // "web_namespace".
            tfTextField { "${viewModel.tfNameProp.get()}_namespace" }
                .bindValue(viewModel.namespaceProp)
                .align(AlignX.FILL)
        }
        configureAdditionalRows(this)
    }

    /**
     * Chart-specific rows; none by default.
     */
    open fun configureAdditionalRows(panel: Panel) {}
}
