/*
 * Presents one docker compose service entry, a YAML key whose value is a mapping, as a
 * ComposeServiceModel that is read from the PSI tree on demand. The model keeps only a smart
 * pointer to the key-value and resolves it again under a read action on each access. Each property
 * passes the value mapping and a cache name to readActionCached from AbstractCachingModel. The
 * matching child is then turned into a string, a map, a list or a nested Psi model. A missing key
 * yields null, or an empty collection for list and map properties. Instances come from
 * getInstance, which caches one model per key-value.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.docker.compose.model.ServiceRestartPolicy
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.MergedComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.UlimitsModel
import com.telsaria.ampintellij.docker.compose.psi.parser.common.ComposeListParser
import com.telsaria.ampintellij.docker.compose.psi.parser.common.ComposeMapParser
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.asStringListSafely
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * The constructor is private, so instances come only from getInstance and are shared through its
 * cache.
 */
class ComposeServicePsiModel private constructor(yamlKeyValue: YAMLKeyValue) : AbstractCachingModel(),
        ComposeServiceModel {

    /**
     * A smart pointer is kept instead of the element so the model can outlive reparses; once the
     * service key is removed it resolves to null.
     */
    private val psiRef: SmartPsiElementPointer<YAMLKeyValue>

    val project: Project
        get() = psiRef.project

    val psiFile: PsiFile?
        get() = psiKeyValue?.containingFile

    /**
     * Every other PSI-backed property starts here, so all of them go null or empty when the
     * pointed element is gone.
     */
    val psiKeyValue: YAMLKeyValue?
        get() = runReadAction { psiRef.element }

    /**
     * This is null when the service value is not a mapping, such as a bare `web:` or a scalar.
     */
    val psiValueMapping: YAMLMapping?
        get() = runReadAction { psiKeyValue?.value as? YAMLMapping }

    init {
        psiRef = yamlKeyValue.createSmartPointer()
    }

    val name: String?
        get() = runReadAction { psiKeyValue?.keyText }

    override val image: String?
        get() = readActionCached(this.psiValueMapping, "image") {
            it.getKeyTextValue("image")
        }

    override val build: ServiceBuildModel?
        get() = readActionCached(this.psiValueMapping, "build") {
            it.getKeyValueByKey("build")?.let {
                ServiceBuildPsiModel.getInstance(it)
            }
        }


    override val ports: List<ServicePortPsiModel>
        get() = readActionCached(this.psiValueMapping, "ports") {

            // findChildOfType searches below the `ports` key-value for the first YAMLSequence. A
            // null key-value, meaning no `ports` key, yields null here and an empty list below.
            val portsSequence = PsiTreeUtil.findChildOfType(it.getKeyValueByKey("ports"), YAMLSequence::class.java)

            // Items that ServicePortPsiModel.getInstance returns null for are dropped, so the list
            // can be shorter than the YAML sequence.
            portsSequence?.items?.mapNotNull {
                ServicePortPsiModel.getInstance(it)
            }

        } ?: emptyList()


    override val envFile: List<ServiceEnvFilePsiModel>
        get() = readActionCached(this.psiValueMapping, "env_file") {
            val value = it.getKeyValueByKey("env_file")?.value

            // `env_file` may be one path or a list of paths. Any other node shape gives null,
            // which the elvis below turns into an empty list.
            when (value) {
                is YAMLSequence -> {
                    value.items.mapNotNull {
                        ServiceEnvFilePsiModel.getInstance(it)
                    }
                }
                is YAMLScalar -> {
                    // A lone scalar that getInstance rejects ends the block with null, which
                    // becomes an empty list, not a list holding null.
                    val file = ServiceEnvFilePsiModel.getInstance(value) ?: return@readActionCached null
                    listOf(file)
                }
                else -> null
            }
        } ?: emptyList()

    override val envs: Map<String, String>
        get() = readActionCached(this.psiValueMapping, "environment") {

            // The raw value node, whatever its shape, is handed to ComposeMapParser.
            it.getKeyValueByKey("environment")?.value?.let {
                ComposeMapParser.parse(it)
            }
        } ?: emptyMap()

    override val volumes: List<ServiceVolumePsiModel>
        get() = readActionCached(this.psiValueMapping, "volumes") {

            val volumesSequence = PsiTreeUtil.findChildOfType(it.getKeyValueByKey("volumes"), YAMLSequence::class.java)

            volumesSequence?.items?.mapNotNull {
                ServiceVolumePsiModel.getInstance(it)
            }
        } ?: emptyList()

    override val labels: Map<String, String>
        get() = readActionCached(this.psiValueMapping, "labels") {

            it.getKeyValueByKey("labels")?.value?.let {
                ComposeMapParser.parse(it)
            }
        } ?: emptyMap()

    override val dependsOns: List<ServiceDependsOnPsiModel>
        get() = readActionCached(this.psiValueMapping, "depends_on") {

            // `depends_on` is accepted in both forms: a sequence of service names, or a mapping
            // whose key-values carry per-service settings.
            when (val dependsOn = it.getKeyValueByKey("depends_on")?.value) {
                is YAMLSequence -> {
                    dependsOn.items.mapNotNull {
                        ServiceDependsOnPsiModel.getInstance(it)
                    }
                }
                is YAMLMapping -> {
                    dependsOn.keyValues.mapNotNull {
                        ServiceDependsOnPsiModel.getInstance(it)
                    }
                }
                else -> emptyList()
            }
        } ?: emptyList()

    /**
     * This value is not read from the file; it is always an empty list.
     */
    override val usedIn: List<String>
        get() = emptyList()

    override val restartPolicy: ServiceRestartPolicy?
        get() = readActionCached(this.psiValueMapping, "restart") {

            // The text of `restart`, for example `always`, is looked up through
            // ServiceRestartPolicy.byKey.
            it.getKeyTextValue("restart")?.let {
                ServiceRestartPolicy.byKey(it)
            }
        }

    override val healthCheck: ServiceHealthcheckPsiModel?
        get() = readActionCached(this.psiValueMapping, "healthcheck") {

            it.getKeyValueByKey("healthcheck")?.let {
                ServiceHealthcheckPsiModel.getInstance(it)
            }
        }

    override val command: List<String>
        get() = readActionCached(this.psiValueMapping, "command") {

            // The value node is passed as-is to ComposeListParser, so whether `command` was a
            // scalar or a sequence is left to that parser.
            it.getKeyValueByKey("command")?.value?.let {
                ComposeListParser.parse(it)
            }
        } ?: emptyList()


    /**
     * ulimits is always null in this model.
     */
    override val ulimits: UlimitsModel?
        get() = null

    override val networkMode: String?
        get() = readActionCached(this.psiValueMapping, "network_mode") {
            it.getKeyTextValue("network_mode")
        }


    override val networks: List<ServiceNetworkPsiModel>
        get() = readActionCached(psiValueMapping, "networks") {
            // This handles the same two forms as depends_on: a sequence of network names, or a
            // mapping of network names to settings.
            when (val value = it.getKeyValueByKey("networks")?.value) {
                is YAMLSequence -> {
                    value.items.mapNotNull {
                        ServiceNetworkPsiModel.getInstance(it)
                    }
                }
                is YAMLMapping -> {
                    value.keyValues.mapNotNull {
                        ServiceNetworkPsiModel.getInstance(it)
                    }
                }
                else -> emptyList()
            }
        } ?: emptyList()

    override val profiles: List<String>
        get() = readActionCached(psiValueMapping, "profiles") {
            it.getKeyValueByKey("profiles")?.asStringListSafely()
        } ?: emptyList()


    override val entrypoint: String?
        get() = readActionCached(psiValueMapping, "entrypoint") {
            it.getKeyTextValue("entrypoint")
        }

    override val extends: ServiceExtendsPsiModel?
        get() = readActionCached(psiValueMapping, "extends") {
            it.getKeyValueByKey("extends")?.let {
                ServiceExtendsPsiModel.getInstance(it)
            }
        }

    /**
     * merged is created once per instance and wraps this model; a new instance from getInstance
     * after cache invalidation gets its own merged model.
     */
    override val merged: MergedComposeServiceModel by lazy {
        MergedComposeServiceModel(this)
    }

    companion object {
        /**
         * The key name is built from the class name, so it does not collide with cached values
         * stored on the same element under other keys.
         */
        private val KEY = com.intellij.openapi.util.Key
                .create<CachedValue<ComposeServicePsiModel>>(ComposeServicePsiModel::class.java.name + ":CACHED_KEY")

        fun getInstance(yamlKeyValue: YAMLKeyValue): ComposeServicePsiModel? {
            return runReadAction {
                // The same key-value returns the same model until the cached value is invalidated;
                // then the lambda builds a fresh one.
                CachedValuesManager.getCachedValue(yamlKeyValue, KEY) {
                    val value = ComposeServicePsiModel(yamlKeyValue)
                    // The cache dependency is the key-value's navigation element, so its changes
                    // are what invalidate the cached model.
                    CachedValueProvider.Result.create(value, yamlKeyValue.navigationElement)
                }
            }
        }
    }
}

/**
 * The model of the compose service this key-value declares; null when it declares none.
 */
fun YAMLKeyValue.servicePsiModel(): ComposeServicePsiModel? = ComposeServicePsiModel.getInstance(this)
