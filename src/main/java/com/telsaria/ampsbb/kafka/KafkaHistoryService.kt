/*
 * Stores per-project Kafka template history (a key class name and a value class name) in the
 * workspace file. The platform calls getState to save the live State object and loadState to
 * replace it on load, so changes made to the returned object are what get persisted.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@State(name = "KafkaHistory",
        storages = [(Storage(StoragePathMacros.WORKSPACE_FILE))]
)
@Service(Service.Level.PROJECT)
class KafkaHistoryService :
        PersistentStateComponent<KafkaHistoryService.State> {

    // Swapped wholesale by loadState, so callers should re-read getState rather than keep an old
    // reference.
    private var state = State()

    override fun getState(): State {
        return state;
    }

    override fun loadState(state: State) {
        this.state = state
    }

    class State : BaseState() {

        /**
         * The predicate marks a value equal to a fresh KafkaTemplateHistory as the default;
         * data-class equality makes this structural, so default values are not written out.
         */
        var kafkaTemplateHistory by property(KafkaTemplateHistory()) { it == KafkaTemplateHistory() }
    }

    // @JvmOverloads adds a no-argument constructor that fills both defaults.
    data class KafkaTemplateHistory @JvmOverloads constructor(
            var keyClass: String = "java.lang.String",
            var valClass: String = "java.lang.Object",
    )

    companion object {
        fun getInstance(project: Project): KafkaHistoryService = project.service<KafkaHistoryService>()
    }
}
