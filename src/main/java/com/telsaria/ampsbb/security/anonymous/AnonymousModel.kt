/*
 * Holds editable anonymous-authentication settings: a key, granted authority names, and optional
 * provider and filter bean models, with disabled handed to SecurityModel.
 */
package com.telsaria.ampsbb.security.anonymous

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

class AnonymousModel(
        disabled: Boolean = false,
        var key: String = "",
        var authorities: List<String> = emptyList(),
        var authenticationProvider: BeanCreatorModel? = null,
        var authenticationFilter: BeanCreatorModel? = null
) : SecurityModel(disabled)
