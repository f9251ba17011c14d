/*
 * Adapts a ModCommandAction into a LocalQuickFix through the platform's ModCommandService wrapper.
 */
package com.telsaria.ampintellij

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.modcommand.ModCommandAction
import com.intellij.modcommand.ModCommandService

fun ModCommandAction.asQuickFix(): LocalQuickFix {
    return ModCommandService.getInstance().wrapToQuickFix(this)
}
