/*
 * Applies one dependency change to a mutable build-system module, then either commits and
 * refreshes it or just fires the callbacks. Callers set withCommit and the two callbacks before
 * calling an add method, because each add commits straight away.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.mapstruct.MapstructConfigurer
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule

class DependencyUtils(
    private val buildSystem: MutableBuildSystemModule
) {
    var withCommit = false
    var onCommitAction: () -> Unit = {}
    var onRefreshAction: () -> Unit = {}


    /**
     * If no MapStruct configurer is returned for the config, nothing is added, but the commit step
     * still runs.
     */
    fun addMapStructDependency() {
        addDependency {
            val configurer = MapstructConfigurer.getInstance(buildSystem.config)
            configurer?.run(buildSystem)
        }
    }

    fun addModelMapperDependency() = addDependency {
        buildSystem.addDependency(CandidateDependencies.Misc.modelMapper)
    }

    fun addReactorCoreDependency() = addDependency {
        buildSystem.addDependency(CandidateDependencies.reactorCore)
    }

    fun addValidationDependency() = addDependency {
        buildSystem.addDependency(CandidateDependencies.Spring.validation)
    }

    private fun addDependency(action: () -> Unit) {
        action()
        commitIfNeed()
    }

    /**
     * With withCommit on and changes pending, the commit runs, onCommitAction fires, and
     * onRefreshAction waits for the refresh's onSuccess; otherwise both callbacks fire at once, in
     * that order.
     */
    private fun commitIfNeed() {
        if (withCommit && buildSystem.hasChanges()) {
            buildSystem.commit()
            onCommitAction()
            buildSystem.refresh(
                onSuccess = {
                    onRefreshAction()
                }
            )
        } else {
            onCommitAction()
            onRefreshAction()
        }
    }

    companion object {
        fun getInstance(buildSystemModule: MutableBuildSystemModule) =
            DependencyUtils(buildSystemModule)
    }
}
