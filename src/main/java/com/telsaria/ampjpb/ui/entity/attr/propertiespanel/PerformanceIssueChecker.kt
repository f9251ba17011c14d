/*
 * Contract for checks that return tips for a form and name the properties they read.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

interface PerformanceIssueChecker {
    fun getTips(form: JpaAttributeForm): List<AttributeTipInfo>
    fun getUsedProperties(): List<String>
}
