/*
 * Groups password settings: a change-password page, an optional custom encoder bean, a
 * custom-configuration flag and encoder entries, empty by default.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

class PasswordManagementModel(
    var changePasswordPage: String = "",
    var customPasswordEncoder: BeanCreatorModel? = null,
    var isCustomEncodersConfiguration: Boolean = false,
    var passwordEncoders: List<PasswordEncoderModel> = listOf()
) : SecurityModel()
