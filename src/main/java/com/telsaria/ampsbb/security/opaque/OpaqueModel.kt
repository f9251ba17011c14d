package com.telsaria.ampsbb.security.opaque

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * Opaque token resource server: the introspection endpoint and the client credentials used to call
 * it (kept as spring.security.oauth2.resourceserver.opaque-token.* properties), plus optional
 * authentication manager and introspector beans.
 */
class OpaqueModel(
    var introspectionUri: String = "",
    var clientId: String = "",
    var clientSecret: String = "",
    var authenticationManager: BeanCreatorModel? = null,
    var introspector: BeanCreatorModel? = null,
) : SecurityModel()
