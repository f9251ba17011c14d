package com.telsaria.ampsbb.security.header

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * Settings of the headers section. The header flags matter only with disableDefaults, when each
 * header must be switched on again; frame options and referrer policy start at their defaults, a
 * blank permissionPolicy writes none.
 */
class HeaderConfigurationModel(
    disabled: Boolean = false,
    var disableDefaults: Boolean = false,
    var contentTypeOptions: Boolean = false,
    var xssProtection: Boolean = false,
    var cacheControl: Boolean = false,
    var hsts: Boolean = false,
    var frameOptions: FrameOptions = FrameOptions.values().first { it.isDefault },
    var refererPolicy: RefererPolicy = RefererPolicy.values().first { it.isDefault },
    var permissionPolicy: String = "",
    var headerWriters: List<BeanCreatorModel> = emptyList(),
) : SecurityModel(disabled)
