/*
 * Creates a Kubernetes resource file from values entered in a dialog. The chart is looked up again
 * from the model's location once the dialog closes. If that location lies inside a Helm chart, the
 * file goes into a chart template directory and gets a name prefix and labels. These come from the
 * chart's first workload resource, or else from the chart's helper templates. Otherwise a plain
 * resource file is written. Subclasses supply the dialog and the file generation, and every write
 * runs inside one undoable write command.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.telsaria.ampintellij.kubernetes.helm.chartDirectory
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setKeyValue
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.isInsideHelmChart
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmTemplateResolverProvider
import com.telsaria.ampintellij.kubernetes.helm.psi.getTemplateFile
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.siblings
import com.intellij.psi.util.startOffset
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * TModel is the dialog's model type; its location decides both the target directory and whether
 * the Helm path is taken.
 */
abstract class KubernetesResourceSupport<TModel : KubernetesResourceModel> {

    /**
     * Handles the dialog to input the resource details to create a resource
     * based on value from `resource`.
     *
     * The created resource parameters, such as its name, will be taken from
     * entered values and used to generate the resource.
     *
     * Returns the created resource file, or null if the dialog was cancelled
     * or the resource could not be created.
     */
    fun create(
        project: Project,
        resource: KubernetesResourceEPBean,
        directory: VirtualFile?
    ): PsiFile? {
        // This chart only seeds the dialog; createResource looks the chart up again from the
        // model's location, which may differ from this directory.
        val helmChart = getHelmChart(project, directory)
        val dialog = createDialog(project, resource, directory, helmChart)
        // showAndGet blocks until the dialog closes and returns false on cancel, which yields null
        // without creating anything.
        if (dialog.showAndGet()) {
            val model = dialog.getModel()
            return createResource(project, resource, model)
        } else return null
    }

    /**
     * Returns an instance of [KubernetesResourceDialogBase] that
     * handles user input for creating a resource.
     *
     * The dialog should initialize and populate the model that it is bound to.
     */
    abstract fun createDialog(
        project: Project,
        resource: KubernetesResourceEPBean,
        directory: VirtualFile? = null,
        helmChart: HelmChartPsi? = null
    ): KubernetesResourceDialogBase<TModel>

    private fun createResource(
        project: Project,
        resource: KubernetesResourceEPBean,
        model: TModel
    ): PsiFile? {
        // A model without a location creates nothing and returns before any write command starts.
        val dir = model.location ?: return null
        val helmChart = getHelmChart(project, dir)
        // Both branches run their writes inside this one named command, so the whole creation
        // undoes as a single step.
        val action = WriteCommandAction
            .writeCommandAction(project)
            .withName("Create ${resource.displayName}")
            .withGlobalUndo()
        if (helmChart != null) {
            return action.compute<PsiFile?, Throwable> {
                // A directory that already counts as a Helm template location is used as is; any
                // other chart directory falls back to the chart's templates directory.
                val templateDir = if (dir.isHelmTemplateFile()) dir else helmChart.findOrCreateTemplatesDir()
                val directory = PsiManager.getInstance(project).findDirectory(templateDir) ?: return@compute null

                val workloadResource = helmChart.findWorkloadResources().firstOrNull()
                // The prefix is the raw text of the first workload's metadata.name, else an
                // include of a helper such as "mychart.fullname" giving {{ include
                // "mychart.fullname" . }}, else {{ .Chart.Name }}.
                val namePrefix = workloadResource?.let { getMetadataPropertyAsString(it, "name") }
                    ?: getCommonNamePrefixTemplate(helmChart)?.let { "{{ include \"${it}\" . }}" }
                    ?: "{{ .Chart.Name }}"
                val psiFile = createHelmChartResource(project, directory, model, helmChart, namePrefix)

                // Labels are only added when the generated file resolves to a YAML template file.
                val templateFile = psiFile.getTemplateFile() as? YAMLFile
                // The helper fallback starts with a newline and uses nindent 4, so the include
                // sits on its own line indented under the labels key; with neither source, no
                // labels are written.
                val labels = workloadResource?.let { getMetadataPropertyAsString(it, "labels") }
                    ?: getCommonLabelsTemplate(helmChart)?.let { "\n    {{- include \"${it}\" . | nindent 4 }}" }
                if (templateFile != null && labels != null) {
                    val document = templateFile.documents.firstOrNull()
                    val metadata = document?.topLevelValue?.asSafely<YAMLMapping>()
                        ?.getKeyValueByKey("metadata")?.value?.asSafely<YAMLMapping>()
                    if (metadata != null) {
                        // The key is created through PSI first, so that an element exists whose
                        // offsets can then be overwritten with raw template text that need not be
                        // a valid YAML value.
                        metadata.setKeyValue("labels", "dummy") // placeholder value, replaced below with the labels text
                        val labelsItem = metadata.getKeyValueByKey("labels")?.value
                        if (labelsItem != null) {
                            val templateDocument = templateFile.fileDocument
                            val psiDocumentManager = PsiDocumentManager.getInstance(project)
                            // After the PSI edit the document is blocked for direct text changes,
                            // so it must be unblocked here and committed afterwards so PSI matches
                            // the replaced text.
                            psiDocumentManager.doPostponedOperationsAndUnblockDocument(templateDocument)
                            templateDocument.replaceString(labelsItem.startOffset, labelsItem.endOffset, labels)
                            psiDocumentManager.commitDocument(templateDocument)
                        }
                    }
                }

                psiFile
            }
        } else {
            val directory = PsiManager.getInstance(project).findDirectory(dir) ?: return null
            return action.compute<PsiFile?, Throwable> {
                createKubernetesResource(project, directory, model)
            }
        }
    }

    /**
     * A ".fullname" helper wins over a ".name" helper, in the resolver's order; with no resolver
     * or no match the result is null.
     */
    private fun getCommonNamePrefixTemplate(chart: HelmChartPsi): String? {
        val allTemplates = HelmTemplateResolverProvider.getInstance()?.getAllTemplateNames(chart)
        return allTemplates?.firstOrNull { it.endsWith(".fullname") }
            ?: allTemplates?.firstOrNull { it.endsWith(".name") }
    }

    private fun getCommonLabelsTemplate(chart: HelmChartPsi): String? {
        val allTemplates = HelmTemplateResolverProvider.getInstance()?.getAllTemplateNames(chart)
        return allTemplates?.firstOrNull { it.endsWith(".labels") }
    }

    /**
     * Returns null for a missing directory or one outside a chart; otherwise it builds the chart
     * from the directory found by chartDirectory.
     */
    private fun getHelmChart(
        project: Project,
        directory: VirtualFile?
    ): HelmChartPsi? {
        return when {
            directory == null -> null
            !directory.isInsideHelmChart() -> null
            else -> {
                // The run block just yields the chart directory, and a null one ends the lookup
                // with null.
                val helmChartDir = directory.chartDirectory()?.run { return@run this } ?: return null
                return HelmChartPsi.forDirectory(project, helmChartDir)
            }
        }
    }

    /**
     * Returns the raw text of the `metadata.<name>` value of the resource,
     * taken up to the next key of `metadata` or up to the next top-level key.
     */
    protected fun getMetadataPropertyAsString(resourceMapping: YAMLMapping, name: String): String? {
        val metadataKv = resourceMapping.getKeyValueByKey("metadata") ?: return null
        val metadataMapping = metadataKv.value?.asSafely<YAMLMapping>() ?: return null
        val fieldKv = metadataMapping.getKeyValueByKey(name) ?: return null
        val fieldKvKey = fieldKv.key ?: return null
        // The value ends just before the next key of metadata; if there is none, just before the
        // next top-level key, and otherwise at the end of the mapping's parent.
        val nextFieldKv = fieldKv.siblings(forward = true, withSelf = false)
            .filterIsInstance<YAMLKeyValue>()
            .firstOrNull()
        val endOffset = if (nextFieldKv != null) {
            nextFieldKv.startOffset - 1
        } else {
            val afterMetadataKv = metadataKv.siblings(forward = true, withSelf = false)
                .filterIsInstance<YAMLKeyValue>()
                .firstOrNull()
            if (afterMetadataKv != null) afterMetadataKv.startOffset - 1 else resourceMapping.parent.endOffset
        }
        val text = resourceMapping.containingFile.fileDocument
            .getText(TextRange(fieldKvKey.endOffset + 1, endOffset))
        // Only spaces are trimmed at the front, so a block value such as labels keeps its leading
        // newline and indentation, while trailing whitespace and newlines are dropped.
        return text.trimStart(' ').trimEnd()
    }

    abstract fun createKubernetesResource(
        project: Project,
        directory: PsiDirectory,
        model: TModel
    ): PsiFile

    abstract fun createHelmChartResource(
        project: Project,
        directory: PsiDirectory,
        model: TModel,
        helmChart: HelmChartPsi,
        namePrefix: String?
    ): PsiFile

    protected fun createFromTemplate(
        project: Project,
        fileName: String,
        directory: PsiDirectory,
        templateName: String,
        params: Map<String, Any?>
    ): PsiFile {
        // The file is created empty, and the rendered template text is then written through its
        // virtual file, with this support object as requestor.
        val file = directory.createFile(fileName)
        val templateManager = FileTemplateManager.getInstance(project)
        val template = templateManager.getCodeTemplate(templateName)

        file.virtualFile.getOutputStream(this).writer().use { writer ->
            writer.write(template.getText(params))
        }

        return file
    }

    /**
     * Uses the shared model with a stock dialog and fills one of two named code templates.
     */
    abstract class Simple : KubernetesResourceSupport<KubernetesResourceModel>() {

        override fun createDialog(
            project: Project,
            resource: KubernetesResourceEPBean,
            directory: VirtualFile?,
            helmChart: HelmChartPsi?
        ): SimpleKubernetesResourceDialog =
            SimpleKubernetesResourceDialog(project, resource, directory, helmChart)

        override fun createKubernetesResource(
            project: Project,
            directory: PsiDirectory,
            model: KubernetesResourceModel
        ): PsiFile =
            createFromTemplate(
                project,
                "${model.name}.yaml",
                directory,
                kubernetesResourceTemplate,
                mapOf("name" to model.name)
            )

        override fun createHelmChartResource(
            project: Project,
            directory: PsiDirectory,
            model: KubernetesResourceModel,
            helmChart: HelmChartPsi,
            namePrefix: String?
        ): PsiFile {
            // For prefix {{ .Chart.Name }} and name web, resourceName is "{{ .Chart.Name }}-web",
            // while the file is still named web.yaml.
            val resourceName = if (namePrefix != null) "$namePrefix-${model.name}" else model.name
            return createFromTemplate(
                project,
                "${model.name}.yaml",
                directory,
                helmResourceTemplate,
                mapOf("name" to model.name, "resourceName" to resourceName)
            )
        }

        /**
         * Name of the code template for plain resources; it receives only the name parameter.
         */
        abstract val kubernetesResourceTemplate: String

        /**
         * Name of the code template for chart resources; it receives name and the prefixed
         * resourceName.
         */
        abstract val helmResourceTemplate: String
    }
}
