/*
 * Lists Hibernate ddl-auto modes, and toString prints createDrop as "create-drop".
 */
package com.telsaria.ampsbb.structure.configuration.jpa

enum class HibernateDDLAuto {
    none, validate, update, createDrop;

    override fun toString(): String = if (this == createDrop) "create-drop" else super.toString()
}
