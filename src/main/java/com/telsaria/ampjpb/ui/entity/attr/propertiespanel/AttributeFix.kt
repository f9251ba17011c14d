/*
 * A fix for an attribute form: its description, the severity it targets, and invoke, which applies
 * it.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

interface AttributeFix {

    val description: String
    val expectedSeverity: AttributeTipInfo.Severity

    operator fun invoke(form: JpaAttributeForm)
}
