/*
 * Describes one password encoder entry: a name, a default flag, a default encoder and an optional
 * bean definition.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

class PasswordEncoderModel(
    var isDefault: Boolean = false,
    var defaultEncoder: DefaultPasswordEncoder? = null,
    var name: String = "",
    var passwordEncoder: BeanCreatorModel? = null
) : SecurityModel()
