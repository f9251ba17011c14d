/*
 * Lists the form-login handler kinds. Each title is read from the message bundle when the enum is
 * first loaded.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.msg.SpringSecurityBundle

enum class SecurityHandlerType(var title: String) {
    STATUS(SpringSecurityBundle.message("security.form-login.handler-type.status.title")),
    BEAN(SpringSecurityBundle.message("security.form-login.handler-type.bean.title"));
}
