/*
 * Exposes a compose service's build entry as a ServiceBuildModel by reading the YAML key/value it
 * was created from. The value may be a plain scalar (short form) or a mapping (long form). context
 * accepts both forms, while dockerfile and args read only the mapping. Each property first
 * re-resolves the element under a read action, so results follow edits to the file, and
 * getInstance shares one model per key/value through the PSI cached-value store.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.docker.compose.psi.parser.common.ComposeMapParser
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.createSmartPointer
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

class ServiceBuildPsiModel protected constructor(yamlKeyValue: YAMLKeyValue) : ServiceBuildModel,
    AbstractCachingModel() {

    /**
     * Holding a smart pointer instead of the element keeps the model usable across reparsing;
     * element becomes null once the entry is deleted.
     */
    private val psiRef: SmartPsiElementPointer<YAMLKeyValue> = yamlKeyValue.createSmartPointer()

    val psiKeyValue: YAMLKeyValue?
        get() = runReadAction { psiRef.element }

    private val psiValueText: YAMLScalar?
        get() = runReadAction { psiKeyValue?.value as? YAMLScalar }

    private val psiValueMapping: YAMLMapping?
        get() = runReadAction { psiKeyValue?.value as? YAMLMapping }

    override val context: String?
        get() {
            // The short form wins: for build: ./app this yields ./app, and the mapping branch is
            // never reached.
            return readActionCached(psiValueText, "text") { it.textValue }
                ?: readActionCached(psiValueMapping, "context") {
                    it.getKeyTextValue("context")
                }
        }

    override val dockerfile: String?
        get() {
            return readActionCached(psiValueMapping, "dockerfile") {
                it.getKeyTextValue("dockerfile")
            }
        }

    override val args: Map<String, String>
        get() {
            return readActionCached(psiValueMapping, "args") {
                it.getKeyValueByKey("args")?.value?.let { ComposeMapParser.parse(it) }
            } ?: emptyMap()
        }

    companion object {

        private val KEY = Key.create<CachedValue<ServiceBuildPsiModel>>(ServiceBuildPsiModel::class.java.name + ":CACHED_KEY")

        fun getInstance(yamlKeyValue: YAMLKeyValue): ServiceBuildPsiModel? = runReadAction {
            // The model is stored in the element's user data under KEY and rebuilt when the
            // element passed as a dependency changes.
            CachedValuesManager.getCachedValue(yamlKeyValue, KEY) {
                ServiceBuildPsiModel(yamlKeyValue).let {
                    CachedValueProvider.Result.create(it, yamlKeyValue)
                }
            }
        }
    }

}
