// Stand-in for the IntelliJ Platform's SimplePersistentStateComponent: a component whose state is one BaseState.
package com.intellij.openapi.components

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) :
    PersistentStateComponentWithModificationTracker<T> {
    @Volatile
    private var currentState: T = initialState

    final override fun getState(): T = currentState

    override fun loadState(state: T) {
        currentState = state
    }

    override fun getStateModificationCount(): Long = currentState.modificationCount
}
