/*
 * Turns a chosen PermissionScope and its parameters into one permissions segment of generated
 * builder code, such as hasRole("ADMIN"). Two builders with the same scope and params compare
 * equal and share a hash.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.facet.security.configurer.AuthBuilderSegment
import java.util.Objects

class PermissionsBuilder(
        val permissionScope: PermissionScope,
        val params: List<String>
) {

    fun buildSegments(): List<AuthBuilderSegment> {


        // The singular name is chosen only for exactly one param. Roles with [ADMIN] gives
        // hasRole, while Roles with [ADMIN, USER] or an empty list gives hasAnyRole.
        val methodName = if (params.size == 1) {
            permissionScope.singleParamMethodAltName
        } else
            permissionScope.builderMethodName

        val text = buildString {
            append(methodName)
            append("(")
            // Each param is wrapped in double quotes and joined with comma-space, so [A, B]
            // becomes "A", "B" and an empty list yields method().
            val paramsString = params.joinToString(", ") {
                """"$it""""
            }
            append(paramsString)
            append(")")
        }
        return listOf(AuthBuilderSegment.permissionsSegment(text))
    }

    override fun equals(other: Any?) = other is PermissionsBuilder && permissionScope == other.permissionScope
            && params == other.params

    override fun hashCode(): Int {
        return Objects.hash(permissionScope, params)
    }

}
