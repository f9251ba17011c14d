/*
 * Builds a parent/child graph over a Terraform configuration's resources and required providers,
 * then turns it into IntelliJ structure tree nodes. Construction first wraps each provider
 * requirement in provider elements and indexes all elements by ref. buildTopology then links
 * resources to the children their resource support reports, and attaches each still-parentless
 * resource to a matching provider. getChildren reads that graph, and createStructureTreeNodes
 * walks it recursively from parentless roots. The maps are filled once during construction and
 * only read afterward.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFProviderRequirement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.matchesProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.resources.TerraformResourceCategory
import com.telsaria.ampintellij.terraform.resources.TerraformResourceGroup
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/**
 * [TFElementTopology] builds topological representation of elements in the [tfConfiguration].
 */
class TFElementTopology(val tfConfiguration: TFConfiguration) {

    class TFProviderElement(
        val name: String,
        val providerRequirement: TFProviderRequirement,
        val provider: TFProvider?
    ) : TFConfigurationElement {

        /**
         * Falling back to the requirement name makes this ref equal the bare requirement key that
         * buildTopology uses as a parent when no configured provider matches.
         */
        override val ref: String
            get() = provider?.ref ?: name

    }

    class TFProviderGroup(
        val group: TerraformResourceGroup,
        val providers: List<TFProviderElement>
    ) : TFConfigurationElement {
        /**
         * The ref is never looked up for a group, because getChildren expands a group into its
         * members' children before any ref lookup.
         */
        override val ref: String
            get() = ""
    }

    private val parents: MutableMap<String, String>
    private val children: MutableMap<String, MutableList<String>>
    private val resources: List<TFResource>
    private val requiredProviders: Map<String, TFProviderRequirement>
    private val providers: List<TFProvider>
    private val providerElements: List<TFProviderElement>
    private val elements: Map<String, TFConfigurationElement>

    init {
        parents = LinkedHashMap<String, String>()
        children = LinkedHashMap<String, MutableList<String>>()
        resources = tfConfiguration.resources
        requiredProviders = tfConfiguration.providerRequirements
        providers = tfConfiguration.providers
        // Several configured providers with the same name each get their own element. A
        // requirement with no configured provider gets one element with a null provider, keyed by
        // the requirement name.
        providerElements = requiredProviders.flatMap { (name, requirement) ->
            val matching = providers.filter { it.name == name }.map { TFProviderElement(name, requirement, it) }
            matching.ifEmpty { listOf(TFProviderElement(name, requirement, null)) }
        }
        // associateBy keeps the last element for a duplicated ref, so only that element can be
        // returned by getChildren for that ref.
        elements = (resources + providerElements).associateBy { it.ref }

        buildTopology()
    }

    private fun buildTopology() {
        val providers = tfConfiguration.providers
        val resources = tfConfiguration.resources

        // consume resources
        for (resource in resources) {
            val resourceSupport = TerraformResourceSupportService.getInstance().findSupport(tfConfiguration, resource)
            val resourceRef = resource.ref
            if (resourceSupport != null) {
                // A null result from the support records nothing. A resource's child list is
                // replaced rather than appended. A child listed by two resources ends up with the
                // later resource as parent.
                resourceSupport.getChildren(resource, tfConfiguration)?.map { it.ref }?.let { childrenRefs ->
                    this.children[resourceRef] = childrenRefs.toMutableList()
                    for (child in childrenRefs) parents[child] = resource.ref
                }
            }
        }

        // correlate resources with providers
        for (resource in resources) {
            val resourceRef = resource.ref
            // Resources already claimed as children are skipped, so they appear only under their
            // owning resource and not again under a provider.
            if (!parents.containsKey(resource.ref)) {
                val resourceProvider = providers.firstOrNull { resource.matchesProvider(it) }
                val requiredProvider = requiredProviders.keys.firstOrNull { resource.matchesProvider(it) }
                // A configured provider's ref wins over the requirement name. For example, if no
                // configured provider matches but the requirement key "aws" does, the parent ref
                // is "aws", which is the ref of the placeholder provider element.
                val providerRef = resourceProvider?.ref ?: requiredProvider
                if (providerRef != null) {
                    children.getOrPut(providerRef) { mutableListOf() }.add(resourceRef)
                    parents[resourceRef] = providerRef
                }
            }
        }
    }

    fun getChildren(element: TFConfigurationElement): List<TFConfigurationElement> {
        if (element is TFProviderGroup) {
            return element.providers.flatMap { getChildren(it) }
        }
        // Child refs without a matching element in the index are dropped silently.
        return children[element.ref]?.mapNotNull { elements[it] } ?: emptyList()
    }

    fun createStructureTreeNodes(project: Project, external: Boolean = false): List<AbstractTreeNode<*>> {
        val nodes = mutableListOf<AbstractTreeNode<*>>()
        // Only provider elements that have no parent become top-level nodes.
        val providerNodes = providerElements
            .filter { !parents.containsKey(it.ref) }
            .mapNotNull { createElementNode(project, it, external) }
        nodes += providerNodes

        // Resources with neither an owning resource nor a matching provider are collected here.
        val unmatchedResources = resources.filter { !parents.containsKey(it.ref) }
        if (unmatchedResources.isNotEmpty()) {
            val resourceNodes = unmatchedResources.mapNotNull { createElementNode(project, it, external) }
            // With no provider roots, loose resources sit at the top level. Otherwise they are
            // collected under a single other-resources node.
            if (providerNodes.isEmpty()) {
                nodes += resourceNodes
            } else {
                nodes += TerraformOtherResourcesNode(project, resourceNodes, external)
            }
        }
        return nodes
    }

    private fun createElementNode(
        project: Project,
        element: TFConfigurationElement,
        external: Boolean
    ): AbstractTreeNode<*>? {
        // Recursion follows the graph built in buildTopology. Each child creates its own subtree
        // the same way.
        val elementChildren = getChildren(element)

        val resourceChildren = elementChildren.filterIsInstance<TFResource>()
        val providerChildren = elementChildren.filterIsInstance<TFProviderElement>()

        // Resource children come first in category order, followed by provider children with their
        // groups placed ahead of the ungrouped ones.
        val sortedChildren = sortResources(resourceChildren) + groupProviders(providerChildren)

        val childrenNodes = sortedChildren.mapNotNull { createElementNode(project, it, external) }

        // Element types not handled here yield null, and callers drop them with mapNotNull.
        return when (element) {
            is TFProviderElement -> TerraformProviderNode(
                project, tfConfiguration, element.name, element.providerRequirement, element.provider,
                childrenNodes, external
            )

            is TFResource -> TerraformResourceNode(project, tfConfiguration, element, childrenNodes, external)

            is TFProviderGroup -> TerraformProviderGroupNode(
                project, tfConfiguration, element.group, element.providers.mapNotNull { it.provider }, childrenNodes,
                external
            )

            else -> null
        }
    }

    private fun groupProviders(providers: List<TFProviderElement>): List<TFConfigurationElement> {
        val providerSupports = providers
            .associateWith { TerraformProviderService.getInstance().findProviderBySource(it.providerRequirement.source!!) }

        // Only providers whose service entry has a default group and opts into structure grouping
        // are bucketed, keyed by that group.
        val groupedByDefault = providers
            .filter { providerSupports[it] != null && providerSupports[it]?.defaultGroup != null
                    && providerSupports[it]?.groupInStructure == true }
            .groupBy { providerSupports[it]?.defaultGroup }

        // A bucket becomes a group only with more than one member. For example, two providers
        // sharing a group become one group node, while a lone provider stays ungrouped.
        val providerGroups = groupedByDefault
            .filter { it.value.size > 1 }
            .map { (groupId, providers) -> TFProviderGroup(TerraformResourceGroup.getGroups().first { it.id == groupId }, providers) }

        val groupedProviders = providerGroups.flatMap { it.providers }.toSet()
        // Subtracting the grouped set keeps the remaining providers in their input order.
        val ungroupedProviders = providers - groupedProviders

        return providerGroups + ungroupedProviders
    }

    private fun sortResources(resources: List<TFResource>): List<TFResource> {
        val resourceSupports = resources.associateWith {
            TerraformResourceSupportService.getInstance().findSupport(tfConfiguration, it)
        }
        // Supported resources are bucketed by category and each bucket is sorted by ref. Buckets
        // are ordered by the category's ordinal.
        val sortedSupported = resources.filter { resourceSupports[it] != null }
            .groupBy { resourceSupports[it]?.category }
            .mapValues { (_, list) -> list.sortedBy { it.ref } }
            .toSortedMap(Comparator.comparingInt(TerraformResourceCategory::ordinal))
            .values.flatten()
        // Resources without a support are appended last, sorted by ref.
        val unsupported = resources.filter { resourceSupports[it] == null }.sortedBy { it.ref }

        return sortedSupported + unsupported
    }
}
