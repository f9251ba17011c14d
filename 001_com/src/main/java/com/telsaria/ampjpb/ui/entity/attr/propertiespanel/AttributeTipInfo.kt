package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

interface AttributeTipInfo {

    fun getSeverity(): Severity

    fun getDocumentation(form: JpaAttributeForm): String

    fun getFixes(form: JpaAttributeForm): List<AttributeFix>

    /**
     * Ordered from best to worst; caption is the text shown to the user.
     */
    enum class Severity(val caption: String) {
        MOST_EFFICIENT("most efficient"),
        MORE_EFFICIENT("more efficient"),
        LEAST_EFFICIENT("least efficient")
    }

}
