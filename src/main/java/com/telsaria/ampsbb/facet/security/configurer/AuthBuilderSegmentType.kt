/*
 * Kinds of chain segment; only MATCHING starts a new line when joined.
 */
package com.telsaria.ampsbb.facet.security.configurer

enum class AuthBuilderSegmentType {
    MATCHING,
    PERMISSIONS,
    NOT
}
