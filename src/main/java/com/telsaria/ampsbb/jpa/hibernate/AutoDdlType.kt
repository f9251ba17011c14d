/*
 * Lists the ddl-auto modes; toString returns each mode's property string.
 */
package com.telsaria.ampsbb.jpa.hibernate

enum class AutoDdlType(val value: String) {
    NONE("none"),
    VALIDATE("validate"),
    UPDATE("update"),
    CREATE("create"),
    CREATE_DROP("create-drop");

    override fun toString() = value
}
