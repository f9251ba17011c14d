/*
 * Exposes one entry of a service's depends_on list as a ServiceDependsOnModel. An entry is either
 * a bare scalar naming a service, or a key/value whose key is the service name and whose value is
 * a mapping of options. Each property re-resolves the element through the smart pointer inside a
 * read action. name accepts both forms, while restart, condition and required read only the
 * mapping and are null for a bare name. getInstance shares one model per element through the PSI
 * cached-value store.
 */
package com.telsaria.ampintellij.docker.compose.psi.model.service

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.docker.compose.model.service.DependsOnCondition
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.createSmartPointer
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar

class ServiceDependsOnPsiModel(item: YAMLPsiElement) : ServiceDependsOnModel,
    AbstractCachingModel() {

    private val psiRef: SmartPsiElementPointer<YAMLPsiElement> = item.createSmartPointer()

    val psiItem: YAMLPsiElement?
        get() {
            return runReadAction {
                psiRef.element
            }
        }

    private val psiText: YAMLScalar?
        get() {
            return runReadAction {
                // This searches below the item for the first scalar; PsiTreeUtil's findChildOfType
                // does not match the item itself.
                PsiTreeUtil.findChildOfType(psiItem, YAMLScalar::class.java)
            }
        }

    private val psiKeyValue: YAMLKeyValue?
        get() {
            return runReadAction {
                psiItem as? YAMLKeyValue
            }
        }

    private val psiValueMapping: YAMLMapping?
        get() {
            return runReadAction {
                psiKeyValue?.value as? YAMLMapping
            }
        }
    override val name: String?
        get() {
            // The key form comes first: for db: {condition: service_healthy} the name is db.
            // Otherwise the scalar's text is used.
            return runReadAction { psiKeyValue?.keyText ?: psiText?.textValue }
        }

    override val restart: Boolean?
        get() {
            return readActionCached(psiValueMapping, "restart") {
                // toBooleanStrictOrNull accepts only exactly true or false, so yes, True or a
                // missing key all give null.
                it.getKeyTextValue("restart")?.toBooleanStrictOrNull()
            }
        }

    override val condition: DependsOnCondition?
        get() {
            return readActionCached(psiValueMapping, "condition") {
                // A missing key gives null; any other text is mapped by
                // DependsOnCondition.fromValue.
                it.getKeyTextValue("condition")?.let { DependsOnCondition.fromValue(it) }
            }
        }

    override val required: Boolean?
        get() {
            return readActionCached(psiValueMapping, "required") {
                it.getKeyTextValue("required")?.toBooleanStrictOrNull()
            }
        }

    companion object {

        private val KEY = Key.create<CachedValue<ServiceDependsOnPsiModel>>(ServiceDependsOnPsiModel::class.java.name + ":CACHED_KEY")

        fun getInstance(item: YAMLPsiElement): ServiceDependsOnPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(item, KEY) {
                ServiceDependsOnPsiModel(item).let {
                    CachedValueProvider.Result.create(it, item)
                }
            }
        }
    }

}
