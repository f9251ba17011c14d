/*
 * Exposes one env_file entry of a compose service as a ServiceEnvFileModel and loads the variables
 * of the file it names. An entry is a scalar, a sequence item holding a scalar, or a sequence item
 * holding a mapping with path and required keys. path is taken from the text form first and from
 * the mapping second. envs then looks that path up relative to the compose file's directory and
 * hands the file found there to DotEnvFileResolver. getInstance shares one model per element
 * through the PSI cached-value store.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.DotEnvFileResolver
import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceEnvFileModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.createSmartPointer
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ServiceEnvFilePsiModel protected constructor(yaml: YAMLPsiElement) : ServiceEnvFileModel,
    AbstractCachingModel() {

    private val psiRef: SmartPsiElementPointer<YAMLPsiElement> = yaml.createSmartPointer()

    val psi: YAMLPsiElement?
        get() = runReadAction { psiRef.element }


    val psiValueText: YAMLScalar?
        get() {
            return runReadAction {
                // This matches either a bare scalar or the scalar inside a sequence item, so
                // env_file: .env and a list entry - .env both yield text.
                psi?.let { it as? YAMLScalar }
                    ?: psi?.let { it as? YAMLSequenceItem }?.value?.let { it as? YAMLScalar }
            }
        }

    val psiValueMapping: YAMLMapping?
        get() {
            return runReadAction {
                psi?.let { it as? YAMLSequenceItem }?.value?.let { it as? YAMLMapping }
            }
        }

    override val path: String?
        get() {
            return readActionCached(psiValueText, "path") { it.textValue }
                ?: readActionCached(psiValueMapping, "path") { it.getKeyValueByKey("path")?.valueText }
        }

    override val required: Boolean
        get() {
            return readActionCached(psiValueMapping, "required") {
                it.getKeyValueByKey("required")?.valueText?.toBooleanStrictOrNull()
            } ?: true
        }


    override val envs: Map<String, String>
        get() {
            // The result is an empty map when the element is gone, the file cannot be found, or
            // the resolver yields null.
            return psi?.project?.let { project ->
                runReadAction {
                    resolveDotEnvFile()?.let { DotEnvFileResolver.getPropertiesFromFile(project, it) }
                }
            } ?: emptyMap()
        }

    private fun resolveDotEnvFile(): VirtualFile? {
        val relativePath = path ?: return null
        return psi?.originalElement?.containingFile?.let {
            val parentDirectory = it.virtualFile.parent
            parentDirectory.findFileByRelativePath(relativePath)
        }
    }

    companion object {

        private val KEY = Key.create<CachedValue<ServiceEnvFilePsiModel>>(ServiceEnvFilePsiModel::class.java.name + ":CACHED_KEY")

        fun getInstance(yamlPsiElement: YAMLPsiElement): ServiceEnvFilePsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(yamlPsiElement, KEY) {
                ServiceEnvFilePsiModel(yamlPsiElement).let {
                    CachedValueProvider.Result.create(it, yamlPsiElement)
                }
            }
        }
    }

}
