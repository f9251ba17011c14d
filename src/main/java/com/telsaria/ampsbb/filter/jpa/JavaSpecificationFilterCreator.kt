/*
 * Generates Java source text for a Spring Data JPA Specification filter class from a filter model,
 * a DTO model and a PSI context element. generateMethods produces the public toSpecification
 * method, which chains the private condition methods with and/or calls, and then appends each
 * condition method's own source. Each condition method wraps a criteria-builder expression, built
 * by the inherited generateCriteriaBuilderExpr, in a lambda. When a DTO field is involved, that
 * lambda is guarded by a null or hasText check. The remaining overrides supply Java-specific
 * fragments: root paths, IN/NOT_IN calls, lowercase conversions, LIKE patterns, and a distinct
 * method whose null guard follows the library's own annotations.
 */
package com.telsaria.ampsbb.filter.jpa

import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute.OperatorType
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.findUMethodsByName
import com.telsaria.ampjpb.util.isNullableAnnotation
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.filter.FilterModel
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

class JavaSpecificationFilterCreator(project: Project) : SpecificationFilterCreator(project) {
    override val language: Language = JavaLanguage.INSTANCE
    override fun generateMethods(
        filterModel: FilterModel,
        dtoModel: DTOModel,
        context: PsiElement
    ): List<String> {
        // Each entry destructures as (name, operator, source); the order of this list fixes both
        // the chaining order and the order in which the methods are emitted.
        val conditionMethods = generateConditionMethods(filterModel, dtoModel, context)
        // With two conditions named a (And) and b (Or), the body becomes "a()\n.or(b())"; the
        // first condition's own operator is ignored.
        val methodBody = if (conditionMethods.isNotEmpty()) {
            // Only reached when the list is non-empty, so taking the first element and calling
            // subList(1, size) cannot fail; a single condition yields just "a()".
            val (firstConditionMethod) = conditionMethods
            firstConditionMethod.name +
                    "()" +
                    conditionMethods.subList(1, conditionMethods.size).map { (name, operator) ->
                        val operatorMethodName = if (operator == OperatorType.Or) "or" else "and"
                        "\n." +
                                operatorMethodName +
                                "($name())"
                    }.joinToString("")
        } else {
            "(root, query, builder) -> null"
        }
        // methodBody is interpolated before trimIndent runs. With no conditions, toSpecification
        // returns a lambda whose predicate is always null.
        val toSpecificationMethod = """
    public org.springframework.data.jpa.domain.Specification<${filterModel.entityFqn}> toSpecification() {
        return $methodBody;
    }
        """.trimIndent()
        // The public toSpecification method comes first, followed by each private condition method
        // in the order generated.
        return listOf(toSpecificationMethod) + conditionMethods.map { (_, _, source) -> source }
    }

    override fun generateConditionMethod(
        methodName: String,
        dtoAttribute: DtoAttributeModel?,
        entityFqn: String,
        repositoryAttr: RepositoryAttribute,
        context: PsiElement
    ): String {
        // A condition that takes no argument, or has no DTO field, is applied unconditionally;
        // otherwise it is guarded so an unset field adds no predicate.
        val methodBody = if (dtoAttribute == null || repositoryAttr.operationType.numberOfArguments == 0) {
            // dtoAttribute may be null here, so the criteria expression must not depend on a DTO
            // value in that case.
            val body = generateCriteriaBuilderExpr(repositoryAttr, dtoAttribute, context)
            "return ((root, query, cb) -> $body);"
        } else {
            // The check and the predicate both read the same DTO field. For a String field "name"
            // used with an equality operator, this yields "StringUtils.hasText(name) ? <predicate>
            // : null".
            val checkExpr = generatePositiveCheck(dtoAttribute, repositoryAttr)
            val conditionalExpr = generateCriteriaBuilderExpr(repositoryAttr, dtoAttribute, context)
            """
            return ((root, query, cb) -> $checkExpr
                ? $conditionalExpr
                : null);
            """.trimIndent()
        }

        // The return type uses the fully qualified Specification name, so the generated method
        // compiles without an import.
        return """
    private org.springframework.data.jpa.domain.Specification<$entityFqn> $methodName() {
        $methodBody
    }
        """.trimIndent()
    }

    /**
     * Looks up the library's Specification.toPredicate and checks whether its "query" parameter
     * carries a nullable annotation. If the class, method or parameter is not found, the chain
     * yields null; the plain let still runs and treats null as false, producing the unguarded
     * distinct call.
     */
    override fun generateDistinctMethod(entityFqn: String) =
            findLibraryClass(
                project,
                "org.springframework.data.jpa.domain.Specification"
            ).toUElementOfType<UClass>()
                ?.findUMethodsByName("toPredicate")
                ?.firstOrNull()
                ?.getParameter("query")
                ?.uAnnotations
                ?.any { it.isNullableAnnotation() }.let { hasNullableAnnotation ->
                    val queryDistinctCall = if (hasNullableAnnotation == true) {
                        """if (query != null) { query.distinct(true); }"""
                    } else {
                        "query.distinct(true);"
                    }

                    val methodName = "distinct"
                    val source = """
            private Specification<$entityFqn> $methodName() {
                return (root, query, cb) -> {
                    $queryDistinctCall
                    return null;
                };
            }
        """.trimIndent()
                    // Tagged And, so when this entry follows the first one, generateMethods chains
                    // it as ".and(distinct())". Its lambda returns a null predicate and only
                    // switches the query to distinct.
                    EntityFilterCreator.ConditionMethod(
                        methodName,
                        OperatorType.And,
                        source
                    )
                }

    private fun generatePositiveCheck(
        dtoAttributeModel: DtoAttributeModel,
        repositoryAttr: RepositoryAttribute
    ): String {
        // A type that is not a BasicDatatype fails the safe cast and falls through to the plain
        // null check.
        val type = dtoAttributeModel.attribute.type
        val dtoAttrName = dtoAttributeModel.name
        val operationType = repositoryAttr.operationType
        // Strings are checked with hasText, so an empty or blank value counts as unset; IN and
        // NOT_IN receive a collection, so they get a plain null check.
        if ((type as? Datatypes.BasicDatatype)?.isString == true
                && operationType != Part.Type.IN && operationType != Part.Type.NOT_IN) {
            return "org.springframework.util.StringUtils.hasText($dtoAttrName)"
        }

        return "$dtoAttrName != null"
    }

    /**
     * Each dot-separated segment becomes one get call, for example "address.city" gives
     * root.get("address").get("city").
     */
    override fun getPathExpression(
        attributeName: String,
        repositoryAttr: RepositoryAttribute,
        dtoAttrModel: DtoAttributeModel?,
        context: PsiElement
    ) = "root" + attributeName.split('.').joinToString("") { ".get(\"$it\")" }

    override fun getInExpression(
        cbPathExpr: String,
        dtoAttrName: String?,
        isIgnoreCase: Boolean,
        context: PsiElement,
        operationType: Part.Type
    ): String {
        // For example, path root.get("status"), DTO field "statuses" and no ignore-case give
        // root.get("status").in(statuses).
        var inExpr = cbPathExpr + ".in(" + toLowerDtoAttrCollection(dtoAttrName, isIgnoreCase, context) + ")"
        if (operationType == Part.Type.NOT_IN) {
            // NOT_IN is built as the negation of in(...).
            inExpr += ".not()"
        }
        return inExpr
    }

    override fun toLowerDtoAttr(dtoAttr: String?, isIgnoreCase: Boolean): String? {
        // The generated code calls toLowerCase on the DTO value, so it depends on the positive
        // check having run when a DTO attribute is present.
        return if (isIgnoreCase) {
            "$dtoAttr.toLowerCase()"
        } else {
            dtoAttr
        }
    }

    /**
     * For "names" with ignore-case, this gives names.stream().map(String::toLowerCase).toList() at
     * language level 16 or later, since Stream.toList exists only from Java 16. Below that level,
     * the Collectors.toList() form is used. The level is read from the context element.
     */
    override fun toLowerDtoAttrCollection(dtoAttrName: String?, isIgnoreCase: Boolean, context: PsiElement): String? {
        return if (isIgnoreCase && dtoAttrName != null) {
            dtoAttrName +
                    ".stream()" +
                    ".map(String::toLowerCase)" +
                    (
                            if (PsiUtil.getLanguageLevel(context).isAtLeast(LanguageLevel.JDK_16))
                                ".toList()"
                            else
                                ".collect(java.util.stream.Collectors.toList())"
                            )
        } else {
            // Without ignore-case, or with no DTO field name, the name is returned unchanged.
            dtoAttrName
        }
    }

    /**
     * Builds a Java string-concatenation expression; an operation type in neither pattern set
     * leaves the DTO expression bare, with no wildcards.
     */
    override fun getLikeExpression(operationType: Part.Type, dtoAttrExpr: String?): String {
        return buildString {
            // The "%" wildcards are added on the left, the right, or both sides depending on the
            // operation type, for example "%" + name + "%" for a contains match.
            if (operationType in leftPatternOperationTypes) append("\"%\" + ")
            append(dtoAttrExpr)
            if (operationType in rightPatternOperationTypes) append(" + \"%\"")
        }
    }
}
