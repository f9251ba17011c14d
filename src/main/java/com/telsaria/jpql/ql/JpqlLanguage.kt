/*
 * A singleton Language under its own id, shown to users as JPQL.
 */
package com.telsaria.jpql.ql

import com.intellij.lang.Language

/**
 * The JPA query language as this plug-in parses it (its own language, apart from the IDE's JPQL).
 */
object JpqlLanguage : Language("AmplicodeJPQL") {
    override fun getDisplayName(): String = "JPQL"
}
