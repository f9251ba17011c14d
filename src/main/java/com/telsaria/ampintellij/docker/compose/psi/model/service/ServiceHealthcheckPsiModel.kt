/*
 * Reads a service's `healthcheck` mapping from a Compose YAML file as typed values. A smart
 * pointer tracks the key-value element, and each getter reads its value in a read action, cached
 * under a per-property name. Text values pass through unchanged, while `disable` and `retries` are
 * parsed and become null when parsing fails. `getInstance` caches one model per key-value element,
 * keyed by this class.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

class ServiceHealthcheckPsiModel protected constructor(yamlKeyValue: YAMLKeyValue) : AbstractCachingModel(),
    ServiceHealthCheckModel {

    companion object {
        private val KEY: Key<CachedValue<ServiceHealthcheckPsiModel>> =
            Key.create(ServiceHealthcheckPsiModel::class.java.name + ":CACHED_KEY")

        fun getInstance(yamlKeyValue: YAMLKeyValue): ServiceHealthcheckPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(yamlKeyValue, KEY) {
                val model = ServiceHealthcheckPsiModel(yamlKeyValue)
                CachedValueProvider.Result.create(model, yamlKeyValue)
            }
        }
    }

    private val psiRef: SmartPsiElementPointer<YAMLKeyValue> = yamlKeyValue.createSmartPointer()

    val psiKeyValue: YAMLKeyValue? get() = psiRef.element

    private val psiValueMapping: YAMLMapping?
        get() = runReadAction {
            psiKeyValue?.value as? YAMLMapping
        }

    /**
     * `toBooleanStrictOrNull` accepts only the exact texts `true` and `false`, so `True` or `yes`
     * yields null.
     */
    override val disable: Boolean?
        get() = readActionCached(psiValueMapping, "disable") { mapping ->
            mapping.getKeyTextValue("disable")
                ?.toBooleanStrictOrNull()
        }
    /**
     * This is non-null only when `test` is a single scalar; a list form is read by `testList`
     * instead.
     */
    override val test: String?
        get() = readActionCached(psiValueMapping, "test") { mapping ->
            mapping.getKeyValueByKey("test")?.value?.let { it as? YAMLScalar }?.textValue
        }

    /**
     * The cache name `test_list` keeps this result apart from `test`, even though both read the
     * same YAML key.
     */
    override val testList: List<String>?
        get() = readActionCached(psiValueMapping, "test_list") { mapping ->
            mapping.getKeyValueByKey("test")?.value?.let { it as? YAMLSequence }?.items
                ?.map { (it.value?.text ?: "").trim().trim('"') }
        }

    override val interval: String?
        get() = readActionCached(psiValueMapping, "interval") { mapping ->
            mapping.getKeyTextValue("interval")
        }
    override val timeout: String?
        get() = readActionCached(psiValueMapping, "timeout") { mapping ->
            mapping.getKeyTextValue("timeout")
        }
    /**
     * A value such as `3` becomes 3, while non-numeric text like `three` yields null.
     */
    override val retries: Int?
        get() = readActionCached(psiValueMapping, "retries") { mapping ->
            mapping.getKeyTextValue("retries")?.toIntOrNull()
        }
    override val startPeriod: String?
        get() = readActionCached(psiValueMapping, "start_period") { mapping ->
            mapping.getKeyTextValue("start_period")
        }
    override val startInterval: String?
        get() = readActionCached(psiValueMapping, "start_interval") { mapping ->
            mapping.getKeyTextValue("start_interval")
        }
}
