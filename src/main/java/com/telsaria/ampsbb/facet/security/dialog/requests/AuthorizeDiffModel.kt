/*
 * Groups authorization rules into created, updated and deleted lists.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

class AuthorizeDiffModel (
        val created: List<AuthModelExpression>,
        val updated: List<AuthModelExpression>,
        val deleted: List<AuthModelExpression>
)
