package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

/**
 * Bundles what a quick fix needs to add a query method to a repository. isFixRequired is evaluated
 * lazily, so the fix can recheck the reference when it runs.
 */
class QMPostfixCompletionIntentionRequest(val repo: PsiClass,
                                          val expression: QueryMethodExpression,
                                          val entityClass: QueryEntityClass,
                                          val ref: PsiElement,
                                          val isFixRequired: () -> Boolean)
