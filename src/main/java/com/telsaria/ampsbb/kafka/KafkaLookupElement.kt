/*
 * Completion entry that inserts a call on an existing Kafka template bean with an empty string as
 * its first argument. It places the caret inside that string so a topic can be typed. It reuses
 * the bean-method insertion logic of its superclass and overrides only rendering, the call builder
 * and caret placement.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.MethodCallExpressionBuilder
import com.telsaria.ampsbb.bean.injection.ExistBeanMethodLookupElement
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

open class KafkaLookupElement(
        private val kafkaTemplateType: PsiClassType,
        repositoryMethod: PsiMethod,
        wrapType: ExpressionCompletionProvider.WrapType?
) : ExistBeanMethodLookupElement(
        kafkaTemplateType,
        repositoryMethod,
        wrapType
) {
    override fun handleInsert(context: InsertionContext) {
        // Insertion is skipped entirely when this check returns false, so the element then inserts
        // nothing.
        if (!SubscriptionUtils.noNeedToShowDialog(context.project)) {
            return
        }
        super.handleInsert(context)
    }

    companion object {
        private const val EMPTY_STRING_LITERAL = "\"\""
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.icon = SpringIcons.MessageQueues.kafka
        // For example, a template type shown as KafkaTemplate renders as "KafkaTemplate.send()".
        presentation.typeText = kafkaTemplateType.presentableText + ".send()"
    }

    override fun createBaseMethodCallBuilder(factory: PsiBuilderFactory,
                                    beanVarName: String): MethodCallExpressionBuilder =
            factory.createMethodCallExpressionBuilder()
                    .methodOwner(beanVarName)
                    .methodName(psiMethod.name)
                    .argument(EMPTY_STRING_LITERAL)

    override fun getCaretPositionAfterInsertion(insertedElement: PsiElement): Int {
        val methodCallStartOffset = insertedElement.startOffset
        val topicParamPrefixString = "send("+"\""
        // For the inserted text kafkaTemplate.send("") starting at offset 100, the match is at
        // index 14 and the prefix is 6 characters long. The caret lands at 120, between the
        // quotes.
        val topicParamOffset = insertedElement.text.indexOf(topicParamPrefixString)
        return if (topicParamOffset != -1) {
            methodCallStartOffset + topicParamOffset + topicParamPrefixString.length
        } else {
            // Reached when the text has no send(" prefix, for example when the method has another
            // name; the caret then goes to the end of the call.
            insertedElement.endOffset
        }
    }

}
