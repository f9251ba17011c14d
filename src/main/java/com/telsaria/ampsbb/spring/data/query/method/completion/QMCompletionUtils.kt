/*
 * Holds the shared entry point for query method completion and a set of PSI and UAST position
 * predicates. fillCompletionVariants unpacks a request, confirms the class is a Spring Data
 * repository and resolves its domain class through RepositorySearch. It then wraps that class as a
 * QueryEntityClass and hands everything to SelectQMCompletionContribution. The extension functions
 * test whether an element is a field name, sits in a repository class, or is a bare word that
 * could begin a method declaration with no return type.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.byLang
import com.telsaria.ampjpb.util.uElement
import com.telsaria.ampjpb.util.uParentFromSource
import com.telsaria.ampjpb.util.uParents
import com.intellij.codeInsight.completion.JavaKeywordCompletion
import com.intellij.codeInsight.completion.JavaMemberNameCompletionContributor
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiTypeElement
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

object QMCompletionUtils {

    fun fillCompletionVariants(
            result: CompletionResultSet,
            parameters: CompletionParameters,
            completionRequest: QueryMethodCompletionRequest
    ) {
        // Destructuring follows the request's component order: parentRepoClass, returnType,
        // isPostfixCompletion.
        val (repoClass, methodReturnType, isPostfixCompletion) = completionRequest

        // Callers may already have done a looser check with RepositorySearch.isRepository, so this
        // is the stricter gate for every entry path.
        if (!InjectionUtils.isSpringDataRepository(repoClass)) {
            return
        }

        // A repository with no resolvable domain class gets no suggestions.
        val domainClass = RepositorySearch.getInstance(repoClass.project).getDomainClass(repoClass) ?: return

        val queryEntityClass = QueryEntityClass.fromPsiClass(domainClass)

        val selectContribution = SelectQMCompletionContribution(
                result,
                parameters,
                queryEntityClass,
                repoClass,
                isPostfixCompletion,
                methodReturnType
        )

        selectContribution.contribute()
    }
}

/**
 * True for the identifier directly under a PsiField, such as `name` in `String name;`, unless it
 * matches the excluded type-parameter pattern.
 */
fun PsiElement.isJavaFieldIdentifier(): Boolean {
    return PlatformPatterns.psiElement(PsiIdentifier::class.java)
            .withParent(PsiField::class.java)
            .andNot(JavaMemberNameCompletionContributor.INSIDE_TYPE_PARAMS_PATTERN)
            .accepts(this)
}

/**
 * Only the nearest enclosing UClass is checked; if that class is not a repository, the result is
 * null even when an outer class is one.
 */
fun PsiElement.getContainingRepoClass(): PsiClass? {
    val uClass = this.toUElement()?.getParentOfType<UClass>() ?: return null
    val repoClass = uClass.javaPsi ?: return null

    return if (RepositorySearch.isRepository(repoClass)) repoClass else null
}

/**
 * Uses a different parent pattern for Java and Kotlin. In both languages the element must be an
 * identifier with a class up its chain of UAST parents, and anything right after a dot is
 * excluded, since that is a member access rather than a declaration.
 */
fun UElement?.isIncompleteMethodDeclarationWithNoType(): Boolean {

    return UastPatterns.capture(UIdentifier::class.java)
            .byLang(
                    SourceLanguage.JAVA to uParents(
                            UReferenceExpression::class.java,
                            UTypeReferenceExpression::class.java,
                            UClass::class.java
                    ),
                    SourceLanguage.KOTLIN to uElement().uParentFromSource(
                            uElement().withUastParent(UastPatterns.capture(UClass::class.java))
                    )
            )
            .andNot(JavaKeywordCompletion.AFTER_DOT)
            .accepts(this)
}

/**
 * Matches a Java identifier nested as reference, type element, field and then class. This is the
 * shape Java PSI gives a lone word like `findBy` in a class body, which it treats as the type of
 * an unfinished field; an identifier right after a dot is excluded.
 */
fun PsiElement.isIncorrectIncompleteMethodDeclarationWithNoType(): Boolean {

    return PlatformPatterns.psiElement(PsiIdentifier::class.java)
            .withParents(
                    PsiJavaCodeReferenceElement::class.java,
                    PsiTypeElement::class.java,
                    PsiField::class.java,
                    PsiClass::class.java
            )
            .andNot(JavaKeywordCompletion.AFTER_DOT)
            .accepts(this)
}
