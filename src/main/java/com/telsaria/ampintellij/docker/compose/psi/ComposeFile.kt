/*
 * Wraps a compose YAML PSI file in a model that reads services, volumes, networks and includes
 * from it and writes new entries through per-project writer services. Reads go through the smart
 * pointer held by each instance, so once the file is gone most lookups return empty results or
 * null, while psiFile throws. Declared services come from readActionCached in the base class under
 * the "services" key, whereas allServices reparses on every access. addService runs the writer,
 * volume declarations, depends_on updates, navigation and a structure view refresh in that order,
 * and the extension functions at the end hand out one cached instance per YAMLFile.
 */
package com.telsaria.ampintellij.docker.compose.psi

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.docker.compose.model.ComposeNetworkModel
import com.telsaria.ampintellij.docker.compose.model.ComposeVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.parser.service.ComposeServiceParser
import com.telsaria.ampintellij.docker.compose.psi.writer.network.ComposeNetworkWriter
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.compose.psi.writer.volume.ComposeVolumeWriter
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.ui.structure.StructureViewUpdateTrigger
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.endOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.asSafely

/**
 * Higher level API to work with compose.yaml
 */
class ComposeFile(yamlFile: YAMLFile) :
    AbstractCachingModel() {

    /**
     * A smart pointer keeps resolving the file across reparses, and yields null once the file is
     * no longer valid.
     */
    private val originFileRef = yamlFile.createSmartPointer()
    /**
     * Resolved inside a read action so callers need not hold one, and null when the pointer no
     * longer resolves.
     */
    private val originFile: YAMLFile? get() = runReadAction { originFileRef.element }
    /**
     * Throws instead of returning null, so members built on it fail when the file is gone, unlike
     * the originFile-based lookups that fall back to empty results.
     */
    val psiFile: YAMLFile
        get() = originFile ?: throw RuntimeException("Yaml file is already disposed")
    val project: Project
        get() = psiFile.project
    val virtualFile: VirtualFile
        get() = psiFile.virtualFile

    /**
     * Entries whose parsed model is null are dropped, so a service the parser cannot model is
     * missing here but still listed by getServiceNames and allServices. The result is an empty map
     * when the file is gone or has no services.
     */
    val declaredServices
        get() = readActionCached(originFile, "services") { ComposeServiceParser.parseServices(it) }
            ?.mapNotNull { (serviceName, serviceModel) ->
                if (serviceModel == null) null else ComposeServiceDescriptor(serviceName, serviceModel, this)
            }
            ?.associateBy { it.name }
            .orEmpty()

    /**
     * Rebuilt on each access, keeping each name and compose file but swapping in the merged
     * service model.
     */
    val mergedServices
        get() = declaredServices.mapValues { (serviceName, serviceModel) ->
            ComposeServiceDescriptor(serviceName, serviceModel.composeService.merged, serviceModel.composeFile)
        }

    fun setVersion(value: String = LATEST_COMPOSE_VERSION) {
        // The value is wrapped in quotes so YAML keeps it as text, for example "3.8" rather than
        // the number 3.8.
        YAMLUtil.createI18nRecord(originFile, arrayOf("version"), "\"$value\"")
    }

    /**
     * Adds a new service to the file under a unique name and navigates to its declaration.
     */
    @RequiresWriteLock
    fun addService(serviceName: String, serviceModel: ComposeServiceModel, insertOffset: Int? = null) {
        // The service is written under the uniquified name, and depends_on entries point at it.
        val newServiceName = createUniqueServiceName(serviceName)
        // Written first so that the volume, depends_on and key lookups below see the new service.
        ComposeServiceWriter.getInstance(project).addService(psiFile, newServiceName, serviceModel, insertOffset)
        // Declares at top level any named volume the new service mounts that the file does not
        // declare yet.
        addUndeclaredDockerVolumes(serviceModel)
        // Each service named in usedIn gets the new name in its depends_on.
        handleUsedIn(newServiceName, serviceModel)

        // The caret goes to the end of the new service's key, and the offset is -1 when that key
        // cannot be found.
        val offset = getKeyValue("services", newServiceName)?.key?.endOffset ?: -1
        OpenFileDescriptor(project, virtualFile, offset).navigate(true)
        project.messageBus.syncPublisher(StructureViewUpdateTrigger.TOPIC).update()
    }

    @RequiresWriteLock
    fun deleteService(serviceName: String) {
        // Removes the key under services through the StudioYamlPsiUtil mapping builders.
        with(StudioYamlPsiUtil) {
            psiFile.createOrUpdateRootMapping() {
                setChildMapping("services") {
                    deleteKey(serviceName)
                }
            }
        }
    }

    fun getCountServicesWithTheSameImage(image: String): Int {
        // A substring match on allServices: "nginx" counts services with image "nginx:1.25" or
        // "my-nginx", and services whose model is null never count.
        return allServices.values.filter { it?.image?.contains(image) == true }.size
    }

    private fun addNetworkToServices(networkName: String, services: List<String>) {
        // Services that are not declared or not backed by a PSI model are skipped without error.
        services.forEach {
            findServicePsi(it)
                ?.psiKeyValue
                ?.let { ComposeServicePsiModel.getInstance(it) }
                ?.also {
                    ComposeServiceWriter.getInstance(project).updateNetworks(it) {
                        // The network is added only when the service does not list it yet, so
                        // repeated calls add no duplicates.
                        if (firstOrNull { it.name == networkName } == null) {
                            add(ServiceNetworkModel.Mutable(networkName))
                        }
                    }
                }
        }
    }

    private fun handleUsedIn(serviceName: String, serviceModel: ComposeServiceModel) {
        // Same pattern as addNetworkToServices: missing services are skipped and an existing
        // depends_on entry is not added twice.
        serviceModel.usedIn.forEach {
            findServicePsi(it)
                ?.psiKeyValue
                ?.let { ComposeServicePsiModel.getInstance(it) }
                ?.also {
                    ComposeServiceWriter.getInstance(project).updateDependsOn(it) {
                        if (firstOrNull { it.name == serviceName } == null) {
                            add(ServiceDependsOnModel.Mutable(serviceName))
                        }
                    }
                }
        }
    }

    fun addVolumeDeclarationIfRequired(name: String) {
        // Checks declared top-level names before writing, so calling this repeatedly declares the
        // volume once.
        if (name !in getVolumeNames()) {
            addVolume(name)
        }
    }

    fun addUndeclaredDockerVolumes(serviceModel: ComposeServiceModel) {
        // Read once before the loop, then only named volume mounts whose source is absent from
        // this list are declared.
        val declaredVolumes = getVolumeNames()
        serviceModel.volumes
            .filter { it.isVolume() }
            .mapNotNull { it.source }
            .filter { it !in declaredVolumes }
            .forEach { addVolume(it) }
    }

    /**
     * Tries the name as given, then suffixes from 2: if "db" and "db-2" are declared the result is
     * "db-3". Only declaredServices is checked, so a key the parser dropped is not seen as taken.
     */
    fun createUniqueServiceName(originName: String): String {
        var uniqueName = originName
        var counter = 2
        while (hasDeclaredService(uniqueName)) {
            uniqueName = "$originName-${counter++}"
        }
        return uniqueName
    }

    fun getServiceNames(): List<String> {
        // Reads raw keys under services, including ones whose model did not parse.
        return (getKeyValue("services")?.value as? YAMLMapping)?.keyValues
            ?.map { it.keyText }
            ?: emptyList()
    }

    /**
     * Returns the services keyed by name, parsed directly from the PSI file to get its most recent state.
     */
    @get:RequiresReadLock
    val allServices: Map<String, ComposeServicePsiModel?>
        get() = originFile
            ?.let { ComposeServiceParser.parseServices(it) }
            ?: emptyMap()

    /**
     * Keyed by key text; with associate, a later duplicate key replaces an earlier one.
     */
    @get:RequiresReadLock
    val servicesPsi
        get() = getYAMLKeyValuesByKey("services")

    /**
     * Empty when the file is gone, the key path is missing, or its value is not a mapping.
     */
    private fun getYAMLKeyValuesByKey(vararg key: String) =
        originFile
            ?.let { YAMLUtil.getQualifiedKeyInFile(it, *key) }
            ?.let { it.value as? YAMLMapping }
            ?.keyValues
            ?.associate { Pair(it.keyText, it) }
            ?: emptyMap()

    fun hasDeclaredService(name: String): Boolean {
        return declaredServices.containsKey(name)
    }

    fun findServicePsi(serviceName: String): ComposeServicePsiModel? {
        // Null both when the service is missing and when its model is not a PSI model.
        return declaredServices[serviceName]?.composeService as? ComposeServicePsiModel
    }

    fun findService(serviceName: String): ComposeServiceDescriptor? {
        return declaredServices[serviceName]
    }

    fun findServices(imageSupport: DockerImageSupport<*>): List<ComposeServiceDescriptor> {
        return declaredServices.values.filter { imageSupport.matchesComposeService(it) }
    }

    @RequiresWriteLock
    fun addVolume(volumeName: String, volume: ComposeVolumeModel? = null) {
        ComposeVolumeWriter.getInstance(project).addVolume(psiFile, volumeName, volume)
    }

    @RequiresWriteLock
    fun addNetwork(networkName: String, network: ComposeNetworkModel? = null) {
        ComposeNetworkWriter.getInstance(project).addNetwork(psiFile, networkName, network)
        // Runs after the network is written, then attaches it to each service listed in the model.
        network?.services?.also { addNetworkToServices(networkName, it) }
    }

    fun getVolumeNames(): List<String> {
        return (getKeyValue("volumes")?.value as? YAMLMapping)?.keyValues
            ?.map { it.keyText }
            ?: emptyList()
    }

    /**
     * Only names both declared at top level and mounted by some service count, so bind-mount paths
     * and unused declared volumes drop out.
     */
    private fun getUsedVolumes(): List<String> {
        val allVolumes = getVolumeNames().toSet()
        val allVolumeSources = allServices.values
            .asSequence()
            .mapNotNull { it?.volumes }
            .flatten()
            .mapNotNull { it.source }
            .distinct()
            .toSet()
        return allVolumes.intersect(allVolumeSources).toList()
    }

    /**
     * With prefix "my-app" and suffix "data" the first try is "my_app_data", then "my_app_1_data",
     * "my_app_2_data" while taken. Because only used volumes are checked, a declared but unmounted
     * name can be returned.
     */
    fun suggestVolumeName(prefix: String?, suffix: String): String {
        val usedVolumes = getUsedVolumes()
        val prefixNormalized = prefix?.replace('-', '_')
        var currentName = "${prefixNormalized}_$suffix"
        var counter = 1
        while (usedVolumes.contains(currentName)) {
            currentName = "${prefixNormalized}_${counter++}_$suffix"
        }
        return currentName
    }

    @get:RequiresReadLock
    val volumesPsi get() = getYAMLKeyValuesByKey("volumes")

    fun hasVolume(name: String): Boolean {
        return findVolumePsi(name) != null
    }

    fun findVolumePsi(name: String): YAMLKeyValue? {
        return getKeyValue("volumes", name)
    }

    fun getIncludes(): List<String> {
        // Blank entries are filtered out here but not in getIncludesAsComposeFiles.
        return (getKeyValue("include")?.value as? YAMLSequence)?.items
            ?.mapNotNull { it.value?.text }
            ?.filter { it.isNotBlank() }
            ?: emptyList()
    }

    fun getIncludesAsComposeFiles(): List<ComposeFile> {
        // Paths that do not resolve to a YAML file are dropped.
        return (getKeyValue("include")?.value as? YAMLSequence)?.items
            ?.mapNotNull { it.value?.text }
            ?.mapNotNull { getSubComposeFileByPath(it) }
            ?: emptyList()
    }

    fun getSubComposeFileByPath(path: String): ComposeFile? {
        // An include naming this file itself yields null, so a file never resolves as its own sub
        // file.
        if (path == virtualFile.name) {
            return null
        }
        // The path is resolved relative to this file's directory.
        return virtualFile.parent.findFileByRelativePath(path)
            ?.asComposeFile(project)
    }

    private fun getKeyValue(vararg key: String): YAMLKeyValue? {
        // The keys form a path from the root, for example ("volumes", "data") finds data under
        // volumes.
        return YAMLUtil.getQualifiedKeyInFile(originFile, *key)
    }

    @get:RequiresReadLock
    val networksPsi get() = getYAMLKeyValuesByKey("networks")

    fun getNetworkNames(): List<String> {
        return (getKeyValue("networks")?.value as? YAMLMapping)?.keyValues
            ?.map { it.keyText }
            ?: emptyList()
    }

    fun hasNetwork(name: String): Boolean {
        return findNetworkPsi(name) != null
    }

    fun findNetworkPsi(name: String): YAMLKeyValue? {
        return getKeyValue("networks", name)
    }

    /**
     * Relative to this file's directory: with the file in /p and target /p/sub/x.yaml the result
     * is sub/x.yaml.
     */
    fun getRelativePathTo(targetFile: VirtualFile): String {
        return virtualFile.parent.toNioPath()
            .relativize(targetFile.toNioPath())
            .toCanonicalPath()
    }

    companion object {
        /**
         * Default value written by setVersion.
         */
        const val LATEST_COMPOSE_VERSION = "3.8"

        @RequiresWriteLock
        fun create(project: Project, fileName: String): ComposeFile {
            val fileContent = ""
            // The file is built from text only, and nothing here saves it to disk.
            val yamlFile = PsiFileFactory.getInstance(project).createFileFromText(
                fileName,
                YAMLLanguage.INSTANCE,
                fileContent
            ) as YAMLFile
            return yamlFile.asComposeFile()
        }

        fun forDocument(project: Project, document: Document): ComposeFile? {
            // Null when the document has no PSI file or the file is not a compose file.
            return PsiDocumentManager.getInstance(project).getPsiFile(document)
                ?.asComposeFile()
        }
    }

}

/**
 * One instance is cached per YAMLFile and the cache depends on the file, so changes to the file
 * yield a new instance.
 */
fun YAMLFile.asComposeFile(): ComposeFile = CachedValuesManager.getManager(project).getCachedValue(this) {
    // Creating the smart pointer in the constructor needs read access, hence the read action.
    val composeFile = runReadAction {
        ComposeFile(this)
    }
    CachedValueProvider.Result.create(composeFile, this)
}

/**
 * Unlike PsiFile.asComposeFile, this does not check the compose file index, only that the file is
 * YAML.
 */
fun VirtualFile.asComposeFile(project: Project): ComposeFile? {
    return PsiManager.getInstance(project).findFile(this)
        ?.asSafely<YAMLFile>()
        ?.asComposeFile()
}

fun YAMLFile.isDockerCompose(): Boolean {
    // Whether the file counts as compose is decided by DockerComposeFileIndex.
    return DockerComposeFileIndex.isDockerComposeFile(this)
}

fun PsiFile.isDockerCompose(): Boolean {
    return DockerComposeFileIndex.isDockerComposeFile(this)
}

fun PsiFile.asComposeFile(): ComposeFile? {
    // Null unless the file is YAML and the index marks it as a compose file.
    return this.asSafely<YAMLFile>()
        ?.takeIf { it.isDockerCompose() }
        ?.asComposeFile()
}
