/*
 * Ties a list of authorities to an endpoint and hands the endpoint's PSI element to
 * SecuredElementInfo.
 */
package com.telsaria.ampsbb.service.security

class EndpointSecuredElementInfo(val endpointInfo: EndpointInfo, authorities: List<EndpointAuthority> = emptyList()) : SecuredElementInfo(endpointInfo.psiElement, authorities)
