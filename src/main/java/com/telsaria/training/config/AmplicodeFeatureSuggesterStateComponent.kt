/*
 * Persists, for each suggester id, the epoch-millisecond time its suggestion was last shown, in an
 * application-level settings file that does not roam. The component acts as its own serialized
 * state, and loaded state is copied back into the same instance. Callers reach the single
 * application service through getInstance.
 */
package com.telsaria.training.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.XMap

@Service(Service.Level.APP)
@State(name = "AmplicodeFeatureSuggesterState", storages = [Storage(value = "amplicode-settings.xml", roamingType = RoamingType.DISABLED)])
internal class AmplicodeFeatureSuggesterStateComponent : PersistentStateComponent<AmplicodeFeatureSuggesterStateComponent>, PgKeepClassMembers {

    companion object {
        /**
         * Throws instead of returning null so callers can use the result directly; the message
         * records the class loader and current client id.
         */
        fun getInstance(): AmplicodeFeatureSuggesterStateComponent {
            val service = ApplicationManager.getApplication().getService(AmplicodeFeatureSuggesterStateComponent::class.java)
            if (service == null) {
                throw RuntimeException(
                    "Cannot find service ${AmplicodeFeatureSuggesterStateComponent::class.java.name}" +
                                " (classloader=${AmplicodeFeatureSuggesterStateComponent::class.java.classLoader}" +
                                ", client=${ClientId.currentOrNull})"
                )
            }
            return service
        }
    }

    /**
     * Serialized as an XML map from suggester id to a System.currentTimeMillis() timestamp.
     */
    @XMap
    private var suggestionLastShownTime: MutableMap<String, Long> = mutableMapOf()

    fun updateSuggestionShownTime(suggesterId: String) {
        suggestionLastShownTime[suggesterId] = System.currentTimeMillis()
    }

    /**
     * Returns 0 for an id never recorded, which isSuggestionNeeded treats as never shown.
     */
    fun getSuggestionLastShownTime(suggesterId: String): Long {
        return suggestionLastShownTime[suggesterId] ?: 0L
    }

    /**
     * Returning this makes the component's own fields, here the map, what gets written.
     */
    override fun getState(): AmplicodeFeatureSuggesterStateComponent {
        return this
    }

    /**
     * Copies properties from the deserialized instance into this one, so the registered service
     * keeps its identity.
     */
    override fun loadState(state: AmplicodeFeatureSuggesterStateComponent) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
