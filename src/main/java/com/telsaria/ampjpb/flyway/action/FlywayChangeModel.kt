/*
 * Adds the generated SQL text to a change model, next to its XML tag and danger level.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.intellij.psi.xml.XmlTag

class FlywayChangeModel(tag: XmlTag, dangerLevel: LiquibaseChange.DangerLevel, sql: String) :
    ChangeModel(tag, dangerLevel) {
    /**
     * The property is mutable, so the SQL can be replaced after construction.
     */
    var sql: String = sql
}
