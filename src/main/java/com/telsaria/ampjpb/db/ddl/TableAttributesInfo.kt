/*
 * Holds an entity, which may be null, together with its attribute list.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute

class TableAttributesInfo(val entity: Entity?, val attributes: List<EntityAttribute>)
