/*
 * Builds the code inserted when completion picks a method of an existing bean. The chosen
 * repository method becomes a call on the bean variable. The qualified expression's receiver is
 * passed as an argument when its type differs from beanType. When a wrap type is set, the call is
 * instead put inside a lambda on the receiver, through ifPresent for OPTIONAL or forEach for
 * STREAM. After insertion the caret is placed inside an empty argument list.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.MethodCallExpressionBuilder
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UQualifiedReferenceExpression

open class ExistBeanMethodLookupElement(
  protected var beanType: PsiClassType,
  repositoryMethod: PsiMethod,
  private val wrapType: ExpressionCompletionProvider.WrapType? = null,
) : AbstractBeanMethodLookupElement(repositoryMethod) {

  constructor(beanClass: PsiClass, repositoryMethod: PsiMethod,
              wrapType: ExpressionCompletionProvider.WrapType? = null,
  ) : this(
    PsiTypesUtil.getClassType(beanClass),
    repositoryMethod, wrapType)

  override fun completeBeanType(): PsiClassType? {
    return beanType
  }

  override val typeText: String get() {
    return "from " + beanType.className
  }

  /**
   * For example, with beanVarName "repo" and method "save", a receiver whose type differs from
   * beanType gives repo.save(receiver), and a matching type gives repo.save(). If the receiver has
   * no source element, the bare base call is returned, even when a wrap type is set.
   */
  override fun createNewExpressionBuilder(beanVarName: String, uExpression: UQualifiedReferenceExpression): ExpressionBuilder {
    val factory = PsiBuilderFactory.getInstance(uExpression.sourcePsi!!)!!
    val builder = createBaseMethodCallBuilder(factory, beanVarName)
    val expressionPsi = uExpression.receiver.sourcePsi ?: return builder
    if (wrapType == null) {
      val receiverType = uExpression.receiver.getExpressionType()
      if (receiverType != null && receiverType != beanType) {
        builder.argument(factory.createExistingExpressionBuilder(expressionPsi))
      }
      return builder
    } else if (wrapType == ExpressionCompletionProvider.WrapType.OPTIONAL) {
      return factory.createMethodCallExpressionBuilder()
        .methodOwner(expressionPsi.text)
        .methodName("ifPresent")
        .argument(factory.createLambdaExpressionBuilder()
                    .argument("it")
                    .expression(builder.argument("it")))
    } else if (wrapType == ExpressionCompletionProvider.WrapType.STREAM) {
      return factory.createMethodCallExpressionBuilder()
        .methodOwner(expressionPsi.text)
        .methodName("forEach")
        .argument(factory.createLambdaExpressionBuilder()
                    .argument("it")
                    .expression(builder.argument("it")))
    } else {
      // Any wrap type other than OPTIONAL or STREAM is rejected with an exception instead of being
      // ignored.
      throw UnsupportedOperationException("Cannot process wrapType = ${wrapType.name}")
    }
  }


  open fun createBaseMethodCallBuilder(factory: PsiBuilderFactory, beanVarName: String): MethodCallExpressionBuilder {
    return factory.createMethodCallExpressionBuilder()
        .methodOwner(beanVarName)
        .methodName(psiMethod.name)

  }

  override fun getCaretPositionAfterInsertion(insertedElement: PsiElement): Int {
    val text = insertedElement.text
    // Text ending in "()" means no argument was added, so the caret moves one character back,
    // between the parentheses.
    return if (text.endsWith("()")) {
      insertedElement.endOffset - 1
    } else {
      insertedElement.endOffset
    }
  }
}
