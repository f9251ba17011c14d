/*
 * Wraps a single AuthModelExpression as an AuthorizeRequestsModel holding a one-element list.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

class SingleAuthorizeRequestModel(expression: AuthModelExpression) : AuthorizeRequestsModel(listOf(expression))
