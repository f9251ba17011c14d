/*
 * Toggle action bound to the persisted switch that controls whether non-aggregate entities are
 * shown.
 */
package com.telsaria.ampsbb.structure

class ShowNonAggregateEntitiesToggleAction : SimpleTreeToggleAction() {

    private val state = springTreeSettings

    override var flag: Boolean
        get() = state.showNonAggregateEntities
        set(value) {
            state.showNonAggregateEntities = value
        }
}
