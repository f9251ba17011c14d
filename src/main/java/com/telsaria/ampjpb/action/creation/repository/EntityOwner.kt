package com.telsaria.ampjpb.action.creation.repository

/**
 * Implemented by models that generate code bound to one entity or entity component.
 */
interface EntityOwner {

    /** FQN entity/ entity component */
    var entityFqn: String?
}
