package com.telsaria.ampsbb.security.jwt

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * JWT resource server settings: the issuer and JWK set URIs (under Spring's keys, or a custom URI
 * under a key of its own), the converter and decoder beans and the signature algorithm (RS256
 * needs no property). generateConverter lets the configurer create a converter for providers that
 * keep their roles in a claim (Keycloak, Cognito) when none is given.
 */
class JwtModel(
    var issuerUri: String = "",
    var jwkSetUri: String = "",
    var jwkSetCustomUriPropertyKey: String = "",
    var jwkSetCustomUri: String = "",
    var jwkSetUriType: JwkSetUriType = JwkSetUriType.SPRING,
    var authenticationConverter: BeanCreatorModel? = null,
    var decoder: BeanCreatorModel? = null,
    var jwsAlgorithm: SignatureAlgorithm = SignatureAlgorithm.RS256,
    var provider: OauthProvider = OauthProvider.CUSTOM,
    var propertiesRegistered: Boolean = false,
    var generateConverter: Boolean = true,
) : SecurityModel()
