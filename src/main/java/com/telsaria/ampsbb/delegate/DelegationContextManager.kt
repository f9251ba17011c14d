/*
 * Remembers, per project, the class last picked as delegation target for each source class and
 * keeps that mapping in the project settings file. Keys and values are the classes' full external
 * names. The service acts as its own persisted state: getState hands back this instance and
 * loadState copies saved fields onto it.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.XMap

@Service(Service.Level.PROJECT)
@State(name = "DelegationContextManager", storages = [Storage("amplicode-settings.xml")])
class DelegationContextManager : PersistentStateComponent<DelegationContextManager>, PgKeepClassMembers {

    @XMap
    val lastDelegates: LinkedHashMap<String, String> = linkedMapOf()

    /**
     * Returning this lets the platform serialize the live map directly.
     */
    override fun getState(): DelegationContextManager {
        return this
    }

    override fun loadState(state: DelegationContextManager) {
        XmlSerializerUtil.copyBean(state, this)
    }

    /**
     * Records nothing unless both source and target resolve to a class; a repeat call for the same
     * source replaces its earlier target.
     */
    fun updateLastDelegates(context: DelegationContext) {
        val sourceFqn = context.source
            ?.element
            ?.asPsiDelegate()
            ?.run { psiClass?.let { Fqn.ofClass(it) } }
            ?: return
        val targetFqn = context.target
            ?.element
            ?.asPsiDelegate()
            ?.run { psiClass?.let { Fqn.ofClass(it) } }
            ?: return

        // LinkedHashMap keeps first-insertion order, so overwriting an existing key does not move
        // it.
        lastDelegates[sourceFqn.externalFullName] = targetFqn.externalFullName
    }

    fun getLastTargetDelegation(context: DelegationContext): DelegateElement? {
        val sourceFqn = context.source?.element
            ?.asPsiDelegate()
            ?.run { psiClass }
            ?.let { Fqn.ofClass(it) }
            ?.externalFullName
            ?: return null

        // Gives null if this source was never recorded, or if the stored name cannot be turned
        // back into a class in this project.
        val targetFqn = lastDelegates[sourceFqn] ?: return null
        return Fqn.ofFullName(targetFqn)
            ?.toPsiClass(context.project)
            ?.let { SmartDelegationExtension.delegateClass(it, true) }
    }

    companion object {
        fun getInstance(project: Project): DelegationContextManager {
            return project.service()
        }
    }
}
