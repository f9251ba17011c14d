/*
 * Supplies the Mockito when and verify postfix templates. One instance of each template is kept,
 * and '.' and '!' count as terminal symbols. The expansion hooks do nothing, and preCheck returns
 * the copy file unchanged.
 */
package com.telsaria.ampsbb.test.completion.postfix

import com.telsaria.ampsbb.test.completion.postfix.template.MockitoBaseMethodMockPostfixTemplate
import com.telsaria.ampsbb.test.completion.postfix.template.MockitoVerifyPostfixTemplate
import com.telsaria.ampsbb.test.completion.postfix.template.MockitoWhenPostfixTemplate
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class UastPostfixTemplateProvider : PostfixTemplateProvider {
    /**
     * Each template is given this provider as its owner, and the same set is returned on every
     * call.
     */
    private val templates: Set<MockitoBaseMethodMockPostfixTemplate> = setOf(
            MockitoWhenPostfixTemplate(this),
            MockitoVerifyPostfixTemplate(this)
    )

    override fun getTemplates(): Set<MockitoBaseMethodMockPostfixTemplate> = templates

    override fun isTerminalSymbol(currentChar: Char): Boolean {
        return currentChar == '.' || currentChar == '!'
    }


    override fun preExpand(file: PsiFile, editor: Editor) {
    }

    override fun afterExpand(file: PsiFile, editor: Editor) {
    }

    override fun preCheck(copyFile: PsiFile, realEditor: Editor, currentOffset: Int): PsiFile {
        return copyFile
    }
}
