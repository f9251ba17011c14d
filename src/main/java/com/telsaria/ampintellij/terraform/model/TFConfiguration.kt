/*
 * Models a Terraform configuration directory as a set of configuration files and merges their
 * blocks into single views. Extension functions build on those views to look up resources, data
 * sources, variables and locals, and to add new ones. Resource types are matched by their full
 * name, which is the provider name prefixed to the type. When a name is taken, adding a resource
 * or choosing a variable name picks a unique name first. Adding a resource can also declare the
 * provider it needs.
 */
package com.telsaria.ampintellij.terraform.model

import java.nio.file.Path
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.internal.TFModulesState
import com.telsaria.ampintellij.terraform.model.utils.addProvider
import com.telsaria.ampintellij.terraform.model.utils.addProviderRequirement
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.resources.TFResourceType
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.intellij.openapi.util.io.NioPathUtil

interface TFConfiguration {
    val path: Path

    val configurationFiles: List<TFFile>
    fun findConfigurationFile(fileName: String): TFFile?
    fun createConfigurationFile(fileName: String): TFFile?
    val notSupportedConfigurationFiles: List<String>

    /**
     * Only the first terraform block that declares required providers is used, scanning files in
     * list order. Blocks in later files are ignored.
     */
    val providerRequirements: Map<String, TFProviderRequirement>
        get() = configurationFiles.firstNotNullOfOrNull { it.terraformBlocks.firstNotNullOfOrNull { b -> b.requiredProviders} } ?: emptyMap()

    /**
     * These aggregates are recomputed on every access by concatenating each file's entries in
     * configurationFiles order.
     */
    val providers: List<TFProvider>
        get() = configurationFiles.flatMap { it.providers }

    val resources: List<TFResource>
        get() = configurationFiles.flatMap { it.resources }

    val modules: List<TFModule>
        get() = configurationFiles.flatMap { it.modules }
    fun getModuleConfiguration(path: String): TFConfiguration?

    val variables: List<TFVariable>
        get() = configurationFiles.flatMap { it.variables }

    /**
     * When two files define the same local name, toMap keeps the entry from the later file.
     */
    val locals: Map<String, TFLocal>
        get() = configurationFiles.flatMap { it.locals.toList() }.toMap()

    val outputs: List<TFOutput>
        get() = configurationFiles.flatMap { it.outputs }

    fun addFile(relativePath: String, content: String = "")

    fun hasFileOrDirectory(relativePath: String): Boolean
}

val TFConfiguration.canonicalPath: String get() = NioPathUtil.toCanonicalPath(path)

/**
 * Returns null only when the file is missing and createConfigurationFile also returns null.
 */
fun TFConfiguration.getOrCreateConfigurationFile(fileName: String): TFFile? {
    return findConfigurationFile(fileName) ?: createConfigurationFile(fileName)
}

/**
 * A resource matches on three things: data-or-resource kind, the full type name, and the optional
 * condition. The first match in aggregate order wins.
 */
fun TFConfiguration.findResource(providerId: String, type: String, isData: Boolean = false, condition: ((TFResource) -> Boolean)? = null) : TFResource? {
    val fullTypeName = getFullTypeName(providerId, type)
    return resources.firstOrNull { resource -> resource.isData == isData && resource.type == fullTypeName && (condition == null || condition(resource)) }
}

fun TFConfiguration.findResource(ref: String): TFResource? {
    return resources.firstOrNull { resource -> resource.ref == ref }
}

fun TFConfiguration.findResource(resourceType: TFResourceType, condition: ((TFResource) -> Boolean)? = null) : TFResource? {
    val fullTypeName = getFullTypeName(resourceType)
    return resources.firstOrNull { resource -> resource.isData == resourceType.isData && resource.type == fullTypeName && (condition == null || condition(resource)) }
}

fun TFConfiguration.findResourceByName(resourceType: TFResourceType, name: String): TFResource? {
    return findResource(resourceType) { resource -> resource.name == name }
}

fun TFConfiguration.findResources(providerId: String, type: String, isData: Boolean = false, condition: ((TFResource) -> Boolean)? = null) : List<TFResource> {
    val fullTypeName = getFullTypeName(providerId, type)
    return resources.filter { resource -> resource.isData == isData && resource.type == fullTypeName && (condition == null || condition(resource)) }
}

/**
 * Matching is delegated to resourceSupport.matches rather than to a type name comparison.
 */
fun TFConfiguration.findResources(resourceSupport: TerraformResourceSupport, condition: ((TFResource) -> Boolean)? = null) : List<TFResource> {
    return resources.filter { resource -> resourceSupport.matches(this, resource) && (condition == null || condition(resource)) }
}

fun TFConfiguration.findDataSource(providerId: String, type: String, condition: ((TFResource) -> Boolean)? = null) : TFResource? {
    return findResource(providerId, type, true, condition)
}

fun TFConfiguration.findDataSources(providerId: String, type: String, condition: ((TFResource) -> Boolean)? = null) : List<TFResource> {
    return findResources(providerId, type, true, condition)
}

/**
 * An id unknown to TerraformResourceSupportService gives an empty list, not null.
 */
fun TFConfiguration.findByResourceType(resourceId: String): List<TFResource> {
    val resourceSupport = TerraformResourceSupportService.getInstance().findResource(resourceId) ?: return emptyList()
    return findResources(resourceSupport)
}

/**
 * If the provider id is not registered, the id itself is the prefix: "foo" and "bar" give
 * "foo_bar". Otherwise the prefix comes from findProviderName with the registered source and name.
 */
fun TFConfiguration.getFullTypeName(providerId: String, type: String) : String {
    val provider = TerraformProviderService.getInstance().findProvider(providerId) ?: return "${providerId}_${type}"
    val providerName = findProviderName(provider.source, provider.name)
    return "${providerName}_${type}"
}

fun TFConfiguration.getFullTypeName(resourceType : TFResourceType) : String {
    val provider = TerraformProviderService.getInstance().findProvider(resourceType.providerId) ?: return "${resourceType.providerId}_${resourceType.type}"
    val providerName = findProviderName(provider.source, provider.name)
    return "${providerName}_${resourceType.type}"
}

fun TFConfiguration.hasVariable(name: String): Boolean {
    return variables.any { it.name == name }
}

fun TFConfiguration.addVariable(name: String, type: TFHclExpression?, sensitive: Boolean): TFVariable {
    // Throws if the "variables" file can neither be found nor created.
    val file = getOrCreateConfigurationFile("variables") ?: throw IllegalStateException()
    return file.addVariable(name, type, sensitive)
}

/**
 * If "port" and "port1" both exist, the loop stops at idx 2 and the result is "port2".
 */
fun TFConfiguration.calculateVariableName(preferredName: String): String {
    return if (this.hasVariable(preferredName)) {
        var idx = 1
        while (this.hasVariable("$preferredName${idx}")) idx++
        "$preferredName$idx"
    } else preferredName
}

/**
 * Does nothing when the "outputs" file cannot be obtained.
 */
fun TFConfiguration.addOutput(name: String, expr: TFHclExpression) {
    getOrCreateConfigurationFile("outputs")?.addOutput(name, expr)
}

/**
 * Uniqueness is checked only against resources of the same type and kind. A suffix is appended as
 * in calculateVariableName.
 */
fun TFConfiguration.calculateResourceName(resourceType: TFResourceType, preferredName: String): String {
    return if (findResourceByName(resourceType, preferredName) != null) {
        var idx = 1
        while ((findResourceByName(resourceType, "$preferredName$idx") != null)) idx++
        "$preferredName$idx"
    } else preferredName
}

fun TFConfiguration.findLocal(name: String): TFLocal? {
    return this.locals[name]
}

/**
 * Locals are compared by the text form of their expressions. The first matching key in map order
 * is returned.
 */
fun TFConfiguration.findLocalNameByValue(expr: TFHclExpression): String? {
    return this.locals.filterValues { it.value?.asText() == expr.asText() }.keys.firstOrNull()
}

fun TFConfiguration.addResource(resourceType: TFResourceType, preferredName: String, fileName: String, provider: TFProvider? = null, init: TFHclBlock.() -> Unit = {}): TFResource {
    val file = getOrCreateConfigurationFile(fileName) ?: throw IllegalStateException()
    val fullType = getFullTypeName(resourceType)
    // For example, "My  Bucket!" becomes "my__bucket_" and then "my_bucket_". Every non-word
    // character turns into an underscore, and each run of underscores collapses into one.
    val normalizedPreferredName = preferredName.lowercase().replace("\\W".toRegex(), "_").replace("_+".toRegex(), "_")
    val name = calculateResourceName(resourceType, normalizedPreferredName)
    // This step runs only when no explicit provider is passed. If the registered provider for the
    // type resolves to no name, a requirement is added, plus a provider block in "providers". An
    // unregistered provider id adds nothing.
    if (provider == null) {
        // Make sure the provider of the resource type is declared in the configuration
        TerraformProviderService.getInstance().findProvider(resourceType.providerId)?.let { providerBean ->
            if (findProviderName(providerBean.source) == null) {
                this.addProviderRequirement(providerBean)
                this.addProvider(providerBean, fileName = "providers")
            }
        }
    }
    return file.addResource(fullType, name, resourceType.isData) {
        init()
        // Only an aliased provider gets an explicit provider argument set to its ref. This is
        // written after init, so it follows the caller's content.
        if (provider != null && provider.alias != null) {
            "provider".toExpr(provider.ref)
        }
    }
}

fun TFConfiguration.resolveConfigurationForModule(module: TFModule): TFConfiguration? {
    val source = module.source ?: return null
    // A local source is used directly as the module directory. Otherwise the directory comes from
    // the modules state entry whose key equals the module name and whose source matches. The
    // result is null when either the state or such an entry is absent.
    val moduleDir = if (module.isLocalSource) source else TFModulesState.of(this)?.modules?.firstOrNull { it.key == module.name && it.source == module.source }?.dir
    return if (moduleDir == null) null else getModuleConfiguration(moduleDir)
}
