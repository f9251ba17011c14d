/*
 * Entity attribute model carrying a primary-key flag; the secondary constructor copies values from
 * another attribute.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel

class PossiblyPkTableEntityAttribute() : EntityAttributeModel() {
    var isPkAttribute = false

    constructor(other: EntityAttribute? = null) : this() {
        copyFrom(other)
    }
}
