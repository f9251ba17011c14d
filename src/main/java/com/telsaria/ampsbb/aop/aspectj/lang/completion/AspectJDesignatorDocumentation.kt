package com.telsaria.ampsbb.aop.aspectj.lang.completion

import com.telsaria.ampsbb.aop.AopBundle

/**
 * Localized descriptions for AspectJ designators (execution, within, bean, etc.).
 *
 * Used by [AspectJCompletionContributor] to display type text in completion popups.
 * Descriptions come from the AopBundle resource bundle.
 */
object AspectJDesignatorDocumentation {

    /** Human-readable description for each AspectJ pointcut designator. */
    val DESCRIPTIONS: Map<String, String> = mapOf(
        "execution" to AopBundle.message("aop.designator.execution"),
        "within" to AopBundle.message("aop.designator.within"),
        "this" to AopBundle.message("aop.designator.this"),
        "target" to AopBundle.message("aop.designator.target"),
        "args" to AopBundle.message("aop.designator.args"),
        "bean" to AopBundle.message("aop.designator.bean"),
        "@annotation" to AopBundle.message("aop.designator.annotation"),
        "@target" to AopBundle.message("aop.designator.target.annotation"),
        "@within" to AopBundle.message("aop.designator.within.annotation"),
        "@args" to AopBundle.message("aop.designator.args.annotation")
    )
}
