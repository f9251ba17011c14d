/*
 * Lists the ways a pojo attribute can be turned into entity content.
 */
package com.telsaria.ampjpb.action.creation.entity

enum class EntityFromPojoAttributeType(val caption: String) {
    TRANSIENT("Transient"),
    NEW_CLASS("Create new Entity Class"),
    EXISTING_CLASS("Select Existing Entity Class")
    ;

    /**
     * Returns the caption so lists and combo boxes show readable text.
     */
    override fun toString(): String {
        return caption
    }
}
