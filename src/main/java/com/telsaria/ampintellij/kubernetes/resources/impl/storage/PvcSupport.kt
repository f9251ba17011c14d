/*
 * Creates PersistentVolumeClaim resources. The nested Dialog collects the name, location, access
 * modes, storage size and an optional storage class into a Model. createKubernetesResource renders
 * every value straight into a plain YAML template. createHelmChartResource renders a Helm template
 * that gets only the names, and writes the claim settings into the chart's values file under a
 * mapping keyed by the claim name.
 */
package com.telsaria.ampintellij.kubernetes.resources.impl.storage

import com.telsaria.ampdepl.ui.components.textCompletionField
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceDialogBase
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceEPBean
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceModel
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceSupport
import com.telsaria.ampintellij.kubernetes.util.KubernetesResourceLoader
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class PvcSupport : KubernetesResourceSupport<PvcSupport.Model>() {

    override fun createDialog(
        project: Project,
        resource: KubernetesResourceEPBean,
        directory: VirtualFile?,
        helmChart: HelmChartPsi?
    ): Dialog {
        return Dialog(project, resource, directory, helmChart)
    }

    /**
     * The file is named after the claim, so "data" gives "data.yaml". useStorageClass depends only
     * on null: a blank field gives "" and still sets it true.
     */
    override fun createKubernetesResource(project: Project, directory: PsiDirectory, model: Model): PsiFile {
        val fileName = model.name + ".yaml"
        return createFromTemplate(
            project, fileName, directory, KUBERNETES_RESOURCE_TEMPLATE,
            mapOf(
                "name" to model.name,
                "accessModes" to model.accessModes,
                "storage" to model.storageSize,
                "useStorageClass" to (model.storageClassName != null),
                "storageClass" to model.storageClassName
            )
        )
    }

    override fun createHelmChartResource(project: Project, directory: PsiDirectory, model: Model, helmChart: HelmChartPsi, namePrefix: String?): PsiFile {
        val fileName = model.name + ".yaml"
        val templateName = HELM_RESOURCE_TEMPLATE
        // With namePrefix "shop" and name "data", resourceName is "shop-data"; without a prefix it
        // is just "data".
        val resourceName = if (namePrefix != null) namePrefix + "-" + model.name else model.name
        val resourceFile = createFromTemplate(
            project, fileName, directory, templateName,
            mapOf(
                "name" to model.name,
                "resourceName" to resourceName
            )
        )
        // The settings go into the chart's values file, under a child mapping named after the
        // claim, rather than into the rendered template.
        val valuesFile = helmChart.getOrCreateValuesFile()
        with(StudioYamlPsiUtil) {
            valuesFile.createOrUpdateRootMapping() {
                setChildMapping(model.name) {
                    setOrDelete("accessModes", model.accessModes)
                    setOrDelete("storage", model.storageSize)
                    // Maps the three storage-class cases: no class requested (null) gives "", a
                    // blank field gives "-", and "standard" stays "standard". The result is always
                    // written quoted.
                    setOrDelete(
                        "storageClass",
                        if (model.storageClassName == null) "" else StringUtil.defaultIfEmpty(model.storageClassName, "-"),
                        quoted = true
                    )
                }
            }
        }
        return resourceFile
    }

    /**
     * Holds one graph property per PVC field. The properties are bound two-way to the Swing
     * controls and read back in getModel().
     */
    class Dialog : KubernetesResourceDialogBase<Model> {

        private val readWriteOnceProp: GraphProperty<Boolean>
        private val readOnlyManyProp: GraphProperty<Boolean>
        private val readWriteManyProp: GraphProperty<Boolean>
        private val storageSizeProp: GraphProperty<String>
        private val storageClassProp: GraphProperty<String>
        private val noStorageClassProp: GraphProperty<Boolean>

        constructor(
            project: Project, resource: KubernetesResourceEPBean, directory: VirtualFile?, helmChart: HelmChartPsi?
        ) : super(project, resource, directory, helmChart, "pvc") {
            // The properties must be assigned before init(), because init() calls
            // createCenterPanel(), which binds to them.
            readWriteOnceProp = graph.property(true)
            readOnlyManyProp = graph.property(false)
            readWriteManyProp = graph.property(false)
            // Defaults: only ReadWriteOnce is checked, the size is "100Mi", the class field is
            // empty and a storage class is requested.
            storageSizeProp = graph.property("100Mi")
            storageClassProp = graph.property("")
            noStorageClassProp = graph.property(false)
            title = "Create Persistent Volume Claim"
            setWidth(500)
            init()
        }

        override fun createCenterPanel() = panel {
            commonFields(this)
            separator()
            row("Access Modes:") {
                checkBox("ReadWriteOnce").bindSelected(readWriteOnceProp)
                checkBox("ReadOnlyMany").bindSelected(readOnlyManyProp)
                checkBox("ReadWriteMany").bindSelected(readWriteManyProp)
            }
            row("Storage size:") {
                textField().align(AlignX.FILL).bindText(storageSizeProp)
            }
            // Completions are the metadata names of the storage classes returned by
            // KubernetesResourceLoader for this project.
            row("Storage class name:") {
                textCompletionField(project) {
                    KubernetesResourceLoader.getInstance(project).getStorageClasses().map { it.metadata.name }
                }.align(AlignX.FILL).bindText(storageClassProp)
            }.enabledIf(noStorageClassProp.not())
            row {
                checkBox("Do not request storage class").bindSelected(noStorageClassProp)
            }
        }

        /**
         * Access modes are collected in a fixed order, from the checked boxes only. If none is
         * checked the list is empty.
         */
        override fun getModel(): Model {
            val name: String = nameProp.get()
            val location: VirtualFile? = locationProp.get()
            val accessModes = listOfNotNull(
                if (readWriteOnceProp.get()) "ReadWriteOnce" else null,
                if (readOnlyManyProp.get()) "ReadOnlyMany" else null,
                if (readWriteManyProp.get()) "ReadWriteMany" else null
            )
            val storageSize: String = storageSizeProp.get()
            // Gives null when no class is requested; otherwise the raw field text, which may be
            // "".
            val storageClassName = if (noStorageClassProp.get()) null else storageClassProp.get()
            return Model(name, location, accessModes, storageSize, storageClassName)
        }
    }

    /**
     * Immutable snapshot of the dialog. A null storageClassName means "request no class", which is
     * distinct from an empty name.
     */
    class Model(
        name: String,
        location: VirtualFile?,
        val accessModes: List<String>,
        val storageSize: String,
        val storageClassName: String?
    ) : KubernetesResourceModel(name, location)

    /**
     * Template names passed to createFromTemplate by the two create methods.
     */
    companion object {
        const val HELM_RESOURCE_TEMPLATE = "com.telsaria.ampintellij.kubernetes.helm.resource.pvc.yaml"
        const val KUBERNETES_RESOURCE_TEMPLATE = "com.telsaria.ampintellij.kubernetes.resource.pvc.yaml"
    }
}
