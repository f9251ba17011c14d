/*
 * Holds one piece of an authorization call chain, tagged with its kind; the factories fix the
 * kind, and a NOT segment always has the text not().
 */
package com.telsaria.ampsbb.facet.security.configurer

data class AuthBuilderSegment(
    val type: AuthBuilderSegmentType,
    val text: String
) {
    /**
     * For example, the text hasRole() gives .hasRole().
     */
    fun textWithDot(): String = ".$text"

    companion object {
        fun matcherSegment(text: String) = AuthBuilderSegment(AuthBuilderSegmentType.MATCHING, text)

        fun notSegment() = AuthBuilderSegment(AuthBuilderSegmentType.NOT, "not()")

        fun permissionsSegment(text: String) = AuthBuilderSegment(AuthBuilderSegmentType.PERMISSIONS, text)
    }
}
