/*
 * Builds project-view tree nodes for one Terraform configuration element, showing what it depends
 * on, what uses it, or both, as chosen by the view mode. Each node carries the set of ancestor
 * elements handed down from its parent, so a node whose element already appears above it is marked
 * as a cycle and gets no children. Dependencies come from splitting the element's references into
 * dotted text segments and looking them up in the configuration. Usages come from a reference
 * search run once in the constructor, then mapped to enclosing blocks or locals attributes. Every
 * child node is built with this node as its parent, so the ancestor set grows down each branch.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.hcl.navigation.getReferences
import com.telsaria.ampintellij.terraform.hcl.psi.TFBlockAttrPsi
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFOutput
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findLocal
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.getExpressionsText
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.findTopmostParentInFile
import com.intellij.psi.util.findTopmostParentOfType
import com.intellij.ui.IconManager
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLBlockObject
import org.intellij.terraform.hcl.psi.HCLElement
import org.intellij.terraform.hcl.psi.HCLFile
import org.intellij.terraform.hcl.psi.HCLProperty
import org.intellij.terraform.hil.psi.ILExpression

abstract class TFNavigationElementNode<T : HCLElement>(
    project: Project,
    val tfConfiguration: TFConfiguration,
    val elementPsi: TFElementPsi<T>,
    viewSettings: ViewSettings,
    val viewMode: ViewMode,
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationNode<T>(project, elementPsi.psi, viewSettings, external) {

    /**
     * A root node starts with an empty set, and each child adds its parent's element to the
     * parent's own set. A branch A, B, then C therefore gives C the set {A, B}.
     */
    private val parentElements: Set<TFElementPsi<*>> = if (parentNode != null) {
        parentNode.parentElements + parentNode.elementPsi
    } else {
        setOf()
    }

    /**
     * The search runs eagerly when the node is built, but only outside DEPENDENCIES mode; in that
     * mode the list stays empty and the usage helpers below yield nothing. Hits inside injected
     * ILExpression code are replaced by their HCL injection host so later parent lookups walk the
     * HCL tree. Hosts that are not HCLElement are dropped by the safe cast.
     */
    private val usagesPsiElements: List<PsiElement> = if (viewMode != ViewMode.DEPENDENCIES) {
        ReferencesSearch.search(elementPsi.psi).mapNotNull {
            if (it.element is ILExpression) {
                InjectedLanguageManager.getInstance(project).getInjectionHost(it.element) as? HCLElement
            } else {
                it.element
            }
        }
    } else {
        listOf()
    }

    /**
     * For a chain A, B, A, the third node's ancestor set is {A, B}, which contains A, so that node
     * is flagged.
     */
    protected val isCycle = parentElements.contains(elementPsi)

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        // The error mark is layered only when the base presentation already has an icon; the
        // tooltip is set either way.
        if (isCycle) {
            presentation.getIcon(false)?.let {
                presentation.icon = IconManager.getInstance().createLayered(it, AllIcons.Nodes.ErrorMark)
            }
            presentation.tooltip = "Cycle is found"
        }
    }

    /**
     * Returning no children for a cycle stops the tree from expanding the same loop forever.
     */
    override fun getChildren(): List<TFNavigationNode<*>> = if (isCycle) {
        emptyList()
    } else {
        when (viewMode) {
            ViewMode.FULL -> getFullModeChildren()
            ViewMode.DEPENDENCIES -> getReferencedElementNodes()
            ViewMode.USAGES -> getUsagesNodes()
        }
    }

    protected open fun getReferencedElementNodes(): List<TFNavigationElementNode<*>> {
        return getReferencedResourceNodes() +
                getReferencedLocalsNodes() +
                getReferencedVariableNodes() +
                getReferencedModuleNodes()
    }

    protected open fun getUsagesNodes(): List<TFNavigationElementNode<*>> {
        return getUsageResourceNodes() +
                getUsageLocalNodes() +
                getOutputNodes()
    }

    /**
     * Dependencies and Usages sections are always added, with a placeholder node when empty.
     * Variables and Outputs sections appear only when non-empty. Variable nodes are split out of
     * the dependencies and output nodes out of the usages, so each node shows in exactly one
     * section.
     */
    protected open fun getFullModeChildren(): List<TFNavigationNode<*>> {
        return buildList {
            val referencedElementNodes = getReferencedElementNodes()
            val variables = referencedElementNodes.filterIsInstance<TFNavigationVariableNode>()
            val dependencies = referencedElementNodes - variables.toSet()
            add(
                TFNavigationSection.Simple(
                    project,
                    "Dependencies",
                    dependencies.ifEmpty { listOf(TFNavigationNode.Empty(project, "No dependencies found", settings, external)) },
                    settings,
                    external
                )
            )
            val usages = getUsagesNodes()
            val outputs = usages.filterIsInstance<TFNavigationOutputNode>()
            val usagesRes = usages - outputs
            add(
                TFNavigationSection.Simple(
                    project,
                    "Usages",
                    usagesRes.ifEmpty { listOf(TFNavigationNode.Empty(project, "No usages found", settings, external)) },
                    settings,
                    external
                )
            )
            if (variables.isNotEmpty()) {
                add(
                    TFNavigationSection.Simple(
                        project,
                        "Variables",
                        variables,
                        settings,
                        external
                    )
                )
            }
            if (outputs.isNotEmpty()) {
                add(
                    TFNavigationSection.Simple(
                        project,
                        "Outputs",
                        outputs,
                        settings,
                        external
                    )
                )
            }
        }
    }

    /**
     * References with fewer than two segments are ignored. ["data","aws_ami","x","id"] becomes
     * "data.aws_ami.x", and ["aws_instance","web","id"] becomes "aws_instance.web". Names are
     * deduplicated before lookup, and names that do not resolve to a TFHclBlockPsi block are
     * dropped.
     */
    protected open fun getReferencedResourceNodes(): List<TFNavigationResourceNode> {
        return elementPsi.getReferences().map {
            it.getExpressionsText()
        }.filter {
            it.size >= 2
        }.map {
            // data.TYPE.NAME or TYPE.NAME
            if (it.first() == "data" && it.size >= 3) {
                it.slice(0..2)
            } else {
                it.slice(0..1)
            }.joinToString(separator = ".")
        }.toSet().mapNotNull {
            tfConfiguration.findResource(it)?.block as? TFHclBlockPsi
        }.map {
            TFNavigationResourceNode(project, tfConfiguration, it, settings, ViewMode.DEPENDENCIES, this, external)
        }
    }

    /**
     * Only references starting with "local" count, and the second segment is the local name,
     * deduplicated before lookup. Locals whose attribute is not a TFBlockAttrPsi are skipped.
     */
    protected open fun getReferencedLocalsNodes(): List<TFNavigationLocalNode> {
        return elementPsi.getReferences().map {
            it.getExpressionsText()
        }.filter {
            // local.LOCAL
            it.size >= 2 && it[0] == "local"
        }.mapNotNull {
            it[1]
        }.toSet().mapNotNull {
            tfConfiguration.findLocal(it)?.hclAttr as? TFBlockAttrPsi
        }.map {
            TFNavigationLocalNode(project, tfConfiguration, it, settings, ViewMode.DEPENDENCIES, this, external)
        }
    }

    /**
     * Each distinct name after "var" is matched to the first configuration variable with that
     * name. Variables without a TFHclBlockPsi block are dropped.
     */
    protected open fun getReferencedVariableNodes(): List<TFNavigationVariableNode> {
        return elementPsi.getReferences().map {
            it.getExpressionsText()
        }.filter {
            // var.VAR
            it.size >= 2 && it[0] == "var"
        }.mapNotNull {
            it[1]
        }.toSet().mapNotNull {
            tfConfiguration.variables.firstOrNull { v -> v.name == it }
        }.mapNotNull {
            it.hclBlock as? TFHclBlockPsi
        }.map {
            TFNavigationVariableNode(project, tfConfiguration, it, settings, ViewMode.DEPENDENCIES, this, external)
        }
    }

    /**
     * References are grouped by module name, so each module yields one node that carries the
     * distinct output names referenced through it. Unknown modules, and modules whose block is not
     * a TFHclBlockPsi, produce no node.
     */
    protected open fun getReferencedModuleNodes(): List<TFNavigationModuleNode> {
        return elementPsi.getReferences().map {
            it.getExpressionsText()
        }.filter {
            // module.MODULE.OUTPUT
            it.size >= 3 && it[0] == "module"
        }.groupBy {
            it[1]
        }.mapNotNull { entry ->
            val module = tfConfiguration.modules.firstOrNull { it.name == entry.key } ?: return@mapNotNull null
            val block = module.hclBlock as? TFHclBlockPsi ?: return@mapNotNull null
            // Without count or for_each, ["module","net","vpc_id"] takes the output from index 2.
            // With either set, ["module","net","0","vpc_id"] takes it from index 3. References too
            // short for that index, or with a blank name there, add no output name, but the module
            // node is still created.
            val ind = if (module.count == null &&
                module.forEach == null
            ) 2 else 3 // if count or forEach then there is additional index
            TFNavigationModuleNode(
                project,
                tfConfiguration,
                block,
                settings,
                ViewMode.DEPENDENCIES,
                entry.value.filter { it.size > ind }.map { it[ind] }.toSet().filter { !it.isNullOrBlank() }.map { it!! },
                this,
                external
            )
        }
    }

    /**
     * Each usage is mapped to its outermost enclosing HCLBlock and deduplicated, so several
     * references inside one resource produce a single node. Blocks that are not resources are
     * filtered out.
     */
    protected fun getUsageResourceNodes(): List<TFNavigationResourceNode> {
        return usagesPsiElements.mapNotNull {
            it.findTopmostParentOfType<HCLBlock>()
        }.toSet().map {
            TFHclBlockPsi.of(it)
        }.filter {
            TFResource.isTFResource(it)
        }.map {
            TFNavigationResourceNode(project, tfConfiguration, it, settings, ViewMode.USAGES, this, external)
        }
    }

    /**
     * The predicate picks the outermost ancestor whose parent is the object body of a "locals"
     * block sitting directly in the file, which is the property of the local entry. Usages outside
     * such a block, or hits that are not properties, are dropped.
     */
    protected fun getUsageLocalNodes(): List<TFNavigationLocalNode> {
        return usagesPsiElements.mapNotNull {
            // topmost attribute of a top-level "locals" block
            it.findTopmostParentInFile { psi ->
                psi.parent is HCLBlockObject &&
                        psi.parent?.parent is HCLBlock &&
                        (psi.parent?.parent as HCLBlock).fullName == "locals" &&
                        psi.parent?.parent?.parent is HCLFile
            }
        }.filterIsInstance<HCLProperty>().toSet().map {
            TFBlockAttrPsi.of(it)
        }.map {
            TFNavigationLocalNode(project, tfConfiguration, it, settings, ViewMode.USAGES, this, external)
        }
    }

    /**
     * Uses the same outermost-block mapping as the resource usages but keeps only output blocks.
     */
    protected fun getOutputNodes(): List<TFNavigationOutputNode> {
        return usagesPsiElements.mapNotNull {
            it.findTopmostParentOfType<HCLBlock>()
        }.toSet().map {
            TFHclBlockPsi.of(it)
        }.filter {
            TFOutput.isOutput(it)
        }.map {
            TFNavigationOutputNode(project, tfConfiguration, it, settings, ViewMode.USAGES, this, external)
        }
    }

    override fun expandOnDoubleClick() = false

    /**
     * The dependency helpers create their children in DEPENDENCIES mode and the usage helpers in
     * USAGES mode. So even under a FULL node, each branch below the first level follows a single
     * direction.
     */
    enum class ViewMode {
        FULL,
        DEPENDENCIES,
        USAGES
    }

}
