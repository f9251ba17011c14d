/*
 * Lists the CRUD controller methods that can be offered, each with a label, default path, icon and
 * optional hint text. The companion filters these for a module: a new controller never gets
 * CREATE_MANY or UPDATE, and DELETE_MANY also needs Spring Data Commons 2.5.0 or later in that
 * module.
 */
package com.telsaria.ampsbb.delegate.crud

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.Module
import javax.swing.Icon

enum class CrudControllerMethodType(val itemName: String,
                                    val defaultPath: String?,
                                    val icon: Icon,
                                    val additionalText: String? = null){

    GET_LIST("Get All", null, SpringIcons.Methods.getIcon32, "with filter, paging, sorting"),
    GET_ONE("Get One", "/{id}", SpringIcons.Methods.getIcon32, "by id"),
    GET_MANY("Get Many", "/by-ids", SpringIcons.Methods.getIcon32, "by ids"),
    CREATE("Create One", null, SpringIcons.Methods.postIcon32),
    CREATE_MANY("Create Many", "/bulk", SpringIcons.Methods.postIcon32),
    PATCH("Patch One", "/{id}", SpringIcons.Methods.patchIcon32, "by id"),
    PATCH_MANY("Patch Many", null, SpringIcons.Methods.patchIcon32, "by ids"),
    UPDATE("Update One", "/{id}", SpringIcons.Methods.putIcon32, "by id"),
    DELETE("Delete One", "/{id}", SpringIcons.Methods.deleteIcon32, "by id"),
    DELETE_MANY("Delete Many", null, SpringIcons.Methods.deleteIcon32, "by ids");

    companion object {
        /**
         * Built once when the companion loads, then reused for every version check.
         */
        private val SPRING_DATA_COMMONS_2_5_0_MAVEN_COORDINATES = CandidateDependencies.Spring.dataCommons.withVersion("2.5.0").toMavenCoordinates()

        /**
         * Builds one context per remaining type, with its default path and no anchor. Example: ten
         * types minus CREATE_MANY and UPDATE leave eight; if the module's Spring Data Commons is
         * older than 2.5.0, DELETE_MANY is dropped too, leaving seven.
         */
        fun getMethodsForNewController(module: Module? = null): Array<CrudControllerMethodContext> {
            // A null module skips the version check, so DELETE_MANY is kept.
            val entries = if (module == null) entries else getSupportedEntries(module)
            return entries
                    .filter { type -> !isMethodTypeForExistingController(type) }
                    .map { CrudControllerMethodContext(it, it.defaultPath) }.toTypedArray()

        }

        private fun isMethodTypeForExistingController(type: CrudControllerMethodType): Boolean {
            return type == CREATE_MANY || type == UPDATE
        }

        // DELETE_MANY is offered only with Spring Data Commons 2.5.0 or later
        fun getSupportedEntries(module: Module): List<CrudControllerMethodType> = if (dataCommonsGreaterThan250(module)) entries else entries.filter { it != DELETE_MANY }

        private fun dataCommonsGreaterThan250(module: Module) = HProjectUtils.isLibraryVersionGreaterOrEqualThan(module, SPRING_DATA_COMMONS_2_5_0_MAVEN_COORDINATES)
    }
}
