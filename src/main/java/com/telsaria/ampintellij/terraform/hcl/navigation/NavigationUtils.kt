/*
 * Collects the select-expression references inside a Terraform PSI element and returns them as
 * parsed model selects. It takes both the selects written directly in HCL and those inside
 * interpolation code injected into string literals.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation

import com.telsaria.ampintellij.terraform.hcl.psi.parse
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelect
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.terraform.hcl.psi.HCLElement
import org.intellij.terraform.hcl.psi.HCLSelectExpression
import org.intellij.terraform.hcl.psi.HCLStringLiteral
import org.intellij.terraform.hil.psi.ILSelectExpression

/**
 * The result is computed inside readActionCached under the "references" key, and a null result
 * from it becomes an empty list.
 */
fun <T : HCLElement> TFElementPsi<T>.getReferences(): List<TFHclSelect> =
    readActionCached("references") { psi ->
        // Only outermost select expressions are taken, nested ones are part of them
        val hclSelects = PsiTreeUtil.findChildrenOfType(psi, HCLSelectExpression::class.java).toList()
            .filter { PsiTreeUtil.getParentOfType(it, HCLSelectExpression::class.java, true) == null }
            .mapNotNull { it.parse() as? TFHclSelect }

        // The element itself is added when it is a string literal, because findChildrenOfType only
        // looks below the element.
        val stringLiterals = (PsiTreeUtil.findChildrenOfType(psi, HCLStringLiteral::class.java)
            .toList() + listOfNotNull(psi as? HCLStringLiteral))
        // Each literal may host several injected files, and a literal with none contributes
        // nothing.
        val hilSelects = stringLiterals.flatMap { strLiteral ->
            InjectedLanguageManager.getInstance(psi.project).getInjectedPsiFiles(strLiteral)
                ?.flatMap { file ->
                    PsiTreeUtil.findChildrenOfType(file.first, ILSelectExpression::class.java).toList()
                        .filter { PsiTreeUtil.getParentOfType(it, ILSelectExpression::class.java, true) == null }
                        .mapNotNull { it.parse() as? TFHclSelect }
                } ?: emptyList()
        }

        // HCL selects come first, followed by injected ones in literal order.
        hclSelects + hilSelects
    } ?: emptyList()
