/*
 * Returns null then every constant of E in declaration order, so a three-constant enum gives four
 * entries.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import java.util.EnumSet

inline fun <reified E: Enum<E>> valuesWithNull(): Array<E?> {
    val ret = mutableListOf<E?>()

    ret.add(null)
    ret.addAll(EnumSet.allOf<E>(E::class.java))

    return ret.toTypedArray()
}
