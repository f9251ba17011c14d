/*
 * Lists a Helm chart's template files under a Resources node, keeping only files whose YAML
 * declares a single literal resource kind. Three resolve overloads check each file in turn: the
 * first rejects directories and non-YAML content, the second combines the per-document kinds, and
 * the third reads each document's kind key. Results are cached on the chart directory. Charts
 * marked external get a coloured background.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.FileColorManager
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

class ResourcesNode(
    project: Project,
    val chart: HelmChartPsi,
    val external: Boolean
) : HStringSection(project, KubernetesBundle.message("structure.kubernetes.helm.resources"), KubernetesIcons.kubernetes) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The list is cached on the chart's PSI directory, with that directory as the dependency.
        return CachedValuesManager.getManager(project).getCachedValue(chart.psiDir) {
            val nodes = getResourceNodes()
            CachedValueProvider.Result.create(nodes, chart.psiDir)
        }
    }

    private fun getResourceNodes(): List<ResourceNode> =
        chart.allTemplateFiles.mapNotNull {
            // Files without a resolvable kind are left out of the tree entirely.
            val kind = resolveTemplateFileKind(it) ?: return@mapNotNull null
            val psiFile = it.findPsiFile(project) ?: return@mapNotNull null
            ResourceNode(project, psiFile, kind)
        }

    private fun resolveTemplateFileKind(file: VirtualFile): String? {
        if (file.isDirectory) {
            return null
        }
        val provider = PsiManager.getInstance(project).findViewProvider(file) ?: return null
        // Only the YAML view of the file is read, so a file whose provider carries YAML among
        // other languages is still inspected.
        if (provider.hasLanguage(YAMLLanguage.INSTANCE)) {
            val yamlFile = provider.getPsi(YAMLLanguage.INSTANCE) as? YAMLFile ?: return null
            return resolveTemplateFileKind(yamlFile)
        }
        return null
    }

    // A file whose documents declare different kinds has no single kind
    private fun resolveTemplateFileKind(yamlFile: YAMLFile): String? {
        // For example, two Deployment documents give the single kind Deployment. Deployment plus
        // Service gives two kinds, so null. A file with no kinds gives an empty list, for which
        // firstOrNull returns null.
        val types = yamlFile.documents.mapNotNull(::resolveTemplateFileKind).distinct()
        return if (types.size > 1) {
            null
        } else {
            types.firstOrNull()
        }
    }

    // Kinds produced by template expressions are not resolved
    private fun resolveTemplateFileKind(yamlDocument: YAMLDocument): String? {
        // The kind is read from the first mapping found under the document. A document with no
        // mapping or no kind key contributes nothing.
        val mapping = PsiTreeUtil.findChildOfType(yamlDocument, YAMLMapping::class.java) ?: return null
        return mapping.getKeyTextValue("kind")?.takeUnless { it.contains("{{") }
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        if (external) {
            presentation.setBackground(FileColorManager.getInstance(project).getColor("Yellow"))
        }
    }
}
