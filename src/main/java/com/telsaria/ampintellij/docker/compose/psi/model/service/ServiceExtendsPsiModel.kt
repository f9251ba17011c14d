/*
 * Reads one service's `extends` block from a Compose YAML file and resolves the service it points
 * to. The `extends` key-value element is held through a smart pointer, and the `service` and
 * `file` fields are read from its mapping value in read actions, each cached under its own name.
 * `resolveService` combines them: it finds the target compose file, looks up the named service
 * there and wraps the result in a descriptor. `getInstance` caches one model per key-value
 * element.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.docker.compose.model.service.Extends
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

class ServiceExtendsPsiModel protected constructor(yamlKeyValue: YAMLKeyValue) : AbstractCachingModel(), Extends {

    companion object {
        /**
         * The key is built from the class name, so this cache slot is separate from those of other
         * models cached on the same YAML element.
         */
        private val KEY: Key<CachedValue<ServiceExtendsPsiModel>> =
            Key.create(ServiceExtendsPsiModel::class.java.name + ":CACHED_KEY")

        /**
         * The model is created inside `CachedValuesManager.getCachedValue` with the key-value
         * element as its only dependency, so repeated calls for an unchanged element reuse one
         * instance.
         */
        fun getInstance(yamlKeyValue: YAMLKeyValue): ServiceExtendsPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(yamlKeyValue, KEY) {
                val model = ServiceExtendsPsiModel(yamlKeyValue)
                CachedValueProvider.Result.create(model, yamlKeyValue)
            }
        }
    }

    /**
     * A smart pointer lets the model keep finding the element after the file is reparsed;
     * `element` becomes null once the element is gone.
     */
    private val psiRef: SmartPsiElementPointer<YAMLKeyValue> = yamlKeyValue.createSmartPointer()

    private val psiKeyValue: YAMLKeyValue? get() = psiRef.element

    /**
     * This is null when the element is gone or when `extends` is not a mapping, so every field
     * getter then gets no mapping to read.
     */
    private val psiValueMapping: YAMLMapping?
        get() = runReadAction {
            psiKeyValue?.value as? YAMLMapping
        }

    override val service: String?
        get() = readActionCached(psiValueMapping, "service") { mapping ->
            mapping.getKeyValueByKey("service")?.value?.let { it as? YAMLScalar }?.textValue
        }

    override val file: String?
        get() = readActionCached(psiValueMapping, "file") { mapping ->
            mapping.getKeyValueByKey("file")?.value?.let { it as? YAMLScalar }?.textValue
        }

    /**
     * This returns null as soon as any step fails: no `service` field, a target file that cannot
     * be found or is not a compose file, or no service of that name in it.
     */
    override fun resolveService(): ComposeServiceDescriptor? {
        return runReadAction {
            val serviceName = service ?: return@runReadAction null
            val composeFile = getComposeFile() ?: return@runReadAction null
            val model = composeFile.findServicePsi(serviceName) ?: return@runReadAction null
            ComposeServiceDescriptor(serviceName, model, composeFile)
        }
    }

    /**
     * Compose Spec Extends model
     *
     * ```yaml
     * services:
     *   webapp:
     *     extends:
     *       file: common-services.yml
     *       service: webapp
     *  ```
     */
    private fun getComposeFile(): ComposeFile? {
        val mapping = psiValueMapping ?: return null

        val targetFile = file

        // Without a `file` field, the named service is looked up in the same compose file that
        // holds this `extends` block.
        if (targetFile == null) return mapping.containingFile.asComposeFile()

        // A leading slash is treated as an absolute path on the local file system.
        val targetVirtualFile = if (targetFile.startsWith('/')) {
            LocalFileSystem.getInstance().findFileByPath(targetFile)
        } else {
            // Relative paths resolve against the directory of the current file. For example,
            // `common-services.yml` in `/proj/docker-compose.yml` resolves to
            // `/proj/common-services.yml`.
            mapping.containingFile.virtualFile.parent.findFileByRelativePath(targetFile)
        }

        return targetVirtualFile
            ?.let { it.findPsiFile(mapping.project) }
            ?.asComposeFile()
    }
}
