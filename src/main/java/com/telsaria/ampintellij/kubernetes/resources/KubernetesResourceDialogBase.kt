/*
 * A base dialog for creating a resource file that holds a name and a location as linked graph
 * properties and builds their shared form rows. The location starts from the given directory, else
 * the Helm chart's file, else the project directory, and the name is made unique within it.
 * Whenever the location changes, a Helm icon is added to the location field if the location lies
 * inside a Helm chart and removed otherwise. Subclasses add their own fields and build the model
 * through getModel.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.telsaria.ampdepl.ui.components.TextFieldWithSingleFileBrowse
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.telsaria.ampintellij.kubernetes.helm.isInsideHelmChart
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDirectory
import com.intellij.openapi.vfs.findFile
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon

abstract class KubernetesResourceDialogBase<TModel: KubernetesResourceModel>(project: Project,
                                                                   val resource: KubernetesResourceEPBean,
                                                                   dir: VirtualFile?,
                                                                   helmChart: HelmChartPsi?,
                                                                   suggestedName: String = "")
    : HDialogWrapper(project) {

    protected val graph = PropertyGraph()

    protected val locationProp: GraphProperty<VirtualFile?>
    protected val nameProp: GraphProperty<String>

    private var locationTextField: TextFieldWithSingleFileBrowse? = null

    /**
     * One shared extension instance is used, so add and remove act on the same object.
     */
    private val myHelmChartVariableIconExt = object : ExtendableTextComponent.Extension {
        override fun getIcon(hovered: Boolean): Icon = KubernetesIcons.Helm.helm
        override fun isIconBeforeText(): Boolean = true
    }

    init {
        // The location must be set before the name, because suggestUniqueName reads locationProp.
        locationProp = graph.property(dir ?: helmChart?.virtualFile ?: project.guessProjectDir())
        nameProp = graph.property(suggestUniqueName(suggestedName))

        locationProp.afterChange {
            addOrRemoveIconExtension()
        }
    }

    private fun addOrRemoveIconExtension() {
        // Does nothing until commonFields has built the location field.
        val locationTextField = locationTextField ?: return
        val textField: ExtendableTextField = locationTextField.childComponent as? ExtendableTextField ?: return
        val loc = locationProp.get()
        if (loc != null && loc.isInsideHelmChart()) {
            textField.addExtension(myHelmChartVariableIconExt)
        } else {
            textField.removeExtension(myHelmChartVariableIconExt)
        }
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            commonFields(this)
        }
    }

    /**
     * Checks for .yaml and .yml files in the location itself, so with deploy.yaml and deploy2.yml
     * present, "deploy" becomes "deploy3". Without a location, the preferred name is returned
     * unchanged.
     */
    private fun suggestUniqueName(preferredName: String): String {
        val dir = locationProp.get() ?: return preferredName

        fun nameExists(name: String): Boolean {
            return dir.findFile("$name.yaml") != null || dir.findFile("$name.yml") != null
        }

        if (!nameExists(preferredName))
            return preferredName
        // Numbering starts at 2, treating the bare name as the first.
        var idx = 2
        while (nameExists("$preferredName$idx"))
            idx++
        return "$preferredName$idx"
    }

    /**
     * Adds the name and location rows; subclasses call it from their own panels, as
     * createCenterPanel does.
     */
    protected fun commonFields(panel: Panel) {
        with(panel) {
            row("Name:") {
                textField()
                    .bindText(nameProp)
                    .addValidationRule("Resource with specified name already exists") {
                        val name = it.text
                        val loc = locationProp.get()
                        val dir = if (loc != null && loc.isHelmChartDirectory()) {
                            loc.findDirectory("templates")
                        } else loc

                        if (dir != null && (
                                    dir.findFile("$name.yaml") != null || dir.findFile("$name.yml") != null)) {
                            true
                        } else false
                    }
                    .align(AlignX.FILL)
            }
            row("Location:") {
                textFieldWithDirectoryBrowse(project)
                    .applyToComponent {
                        // Keeping the field lets later location changes toggle the icon, and this
                        // call sets its initial state.
                        locationTextField = this
                        addOrRemoveIconExtension()
                    }
                    .bindVirtualFile(locationProp)
                    .validateExisting()
                    .align(AlignX.FILL)
            }
        }
    }

    abstract fun getModel(): TModel
}
