/*
 * Links entity classes to the stored database model by looking up an entity's table and by finding
 * the entity class that encloses a UAST element.
 */
package com.telsaria.ampsbb.sql.util

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UastUtils

val EntityPsi.tableModel: Table? get() {
    val projectDbModel = getProjectDbModel(psiClass.project)

    // An empty schema name falls back to "public".
    val schemaName = schema.orIfEmpty("public")
    val tableName = table

    // Only the first schema that is unnamed or matches is searched, so if that schema lacks the
    // table the result is null.
    return projectDbModel.flatMap { it.schemas }
        .firstOrNull { it.name == null || it.name == schemaName }
        ?.tables?.firstOrNull { it.name == tableName }
}

fun UElement.getContainingEntityPsi(): EntityPsi? {
    // Returns null when there is no enclosing class or when that class is not an entity.
    return UastUtils.getContainingUClass(this)?.javaPsi?.takeIf { EntityUtil.isEntity(it) }?.let(EntityPsi::getInstance)
}
