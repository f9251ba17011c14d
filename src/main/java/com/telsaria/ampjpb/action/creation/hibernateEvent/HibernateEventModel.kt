/*
 * Carries the package, class name, logging flag, entities and chosen listeners as properties fixed
 * at construction.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.model.Entity

class HibernateEventModel(
        val packageName: String,
        val className: String,
        val addLog: Boolean,
        val entities: List<Entity>,
        val events: List<HibernateListener>
)
