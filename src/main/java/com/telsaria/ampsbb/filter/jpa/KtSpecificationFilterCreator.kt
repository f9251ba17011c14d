/*
 * Builds Kotlin source text for a Spring Data JPA Specification filter class. generateMethods
 * takes the condition methods from the inherited generateConditionMethods and chains their calls
 * into one toSpecification expression joined with or/and. It returns that method first, followed
 * by each condition's source. The overridden hooks give Kotlin spellings for the shared expression
 * building: root paths, like patterns, in-lists and lower-casing. needParametrizePath decides
 * whether the last root.get call carries a type argument. With no conditions, it also edits the
 * context class's Kotlin source so the class is no longer a data class.
 */
package com.telsaria.ampsbb.filter.jpa

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.model.Part.Type.*
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.findUMethodsByName
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.isNullableAnnotation
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.filter.FilterModel
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.kotlin.KotlinUTypeReferenceExpression
import org.jetbrains.uast.toUElement

internal class KtSpecificationFilterCreator(project: Project) : SpecificationFilterCreator(project) {

    override val language: Language = KotlinLanguage.INSTANCE

    override fun generateMethods(filterModel: FilterModel,
                                dtoModel: DTOModel,
                                context: PsiElement): List<String> {
        // The first condition method starts the chain, and each later one is appended with or/and
        // according to its own operator.
        var conditionMethods = generateConditionMethods(filterModel, dtoModel, context)

        val toSpecificationMethodBody: String
        if (conditionMethods.isNotEmpty()) {
            val mainMethod = conditionMethods.first()
            // Empty when there is only one condition, leaving a bare call.
            val additionMethods = conditionMethods.subList(1, conditionMethods.size)

            val sb = StringBuilder()
            // For methods a, b (Or) and c (And) this yields "a()\n.or(b())\n.and(c())", which
            // evaluates left to right as (a or b) and c.
            sb.append(mainMethod.name)
                    .append("()")

            additionMethods.forEach {
                // Every operator other than Or is joined with and.
                val callsTypes = if (it.operator == RepositoryAttribute.OperatorType.Or) {
                    "or"
                } else {
                    "and"
                }
                sb.append("\n.")
                        .append(callsTypes)
                        .append("(")
                        .append(it.name)
                        .append("()")
                        .append(")")
            }

            toSpecificationMethodBody = sb.toString()
        } else {
            // A Specification whose predicate is null adds no restriction in Spring Data JPA, so
            // this matches every entity.
            toSpecificationMethodBody =
                    "org.springframework.data.jpa.domain.Specification<${filterModel.entityFqn}> { _, _, _ -> null }"
            // A filter without conditions keeps no properties, so it cannot stay a data class
            if (context is KtLightClass) {
                // When kotlinOrigin is null, the class source is left unchanged.
                with(context.kotlinOrigin) {
                    this?.removeModifier(KtTokens.DATA_KEYWORD)
                    this?.primaryConstructor?.delete()
                }
            }
        }

        val toSpecificationMethod =
                "fun toSpecification() = $toSpecificationMethodBody\n"
        return listOf(toSpecificationMethod) + conditionMethods.map { it.source }
    }

    override fun generateDistinctMethod(entityFqn: String): EntityFilterCreator.ConditionMethod {
        // Finds the query parameter of the library's Specification.toPredicate so the call can add
        // a safe-call mark if that parameter is nullable. If any lookup step fails, plain "query"
        // is used.
        val queryParamCall = findLibraryClass(project, "org.springframework.data.jpa.domain.Specification").toUElement(UClass::class.java)
                ?.findUMethodsByName("toPredicate")?.firstOrNull()?.let {
                    it.getParameter("query")
                }?.let {
                    paramCall(it)
                } ?: "query"

        val name = "distinct"
        // The distinct condition returns a null predicate, so it only sets distinct on the query
        // and filters nothing.
        return EntityFilterCreator.ConditionMethod(
                name,
                RepositoryAttribute.OperatorType.And,
                """
            private fun $name() = Specification<$entityFqn> { _, query, _ ->
                $queryParamCall.distinct(true)
                null
            }
        """.trimIndent()
        )
    }

    private fun paramCall(parameter: UParameter): String {
        // Nullable if it has a nullable annotation or a Kotlin type reference marked nullable.
        // Example: nullable parameter "query" gives "query?".
        val nullable = parameter.uAnnotations.any { it.isNullableAnnotation() } ||
                (parameter.typeReference as? KotlinUTypeReferenceExpression)?.sourcePsi?.isNullable() ?: false
        return if (nullable) {
            "${parameter.name}?"
        } else {
            parameter.name
        }
    }

    override fun generateConditionMethod(methodName: String,
                                         dtoAttribute: DtoAttributeModel?,
                                         entityFqn: String,
                                         repositoryAttr: RepositoryAttribute,
                                         context: PsiElement): String {
        // With no DTO attribute, or an operation that takes no argument, there is no value to
        // guard, so the criteria expression is used directly.
        val body = if (dtoAttribute == null
                || repositoryAttr.operationType.numberOfArguments == 0) {
            generateCriteriaBuilderExpr(
                    repositoryAttr,
                    dtoAttribute,
                    context
            )
        } else {
            generatePositiveCheck(dtoAttribute, repositoryAttr, context)
        }

        // Ignore-case conditions need cb for lower-casing. Otherwise IN and NOT_IN are built from
        // path.in, so the criteria builder lambda parameter is unused and becomes _.
        val params = if (isIgnoreCase(repositoryAttr, dtoAttribute?.attribute)) {
            "root, _, cb"
        } else {
            when (repositoryAttr.operationType) {
                Part.Type.IN,
                Part.Type.NOT_IN -> "root, _, _"
                else -> "root, _, cb"
            }
        }

        return """
            private fun $methodName() = org.springframework.data.jpa.domain.Specification<$entityFqn> { $params ->
                $body
            }
        """.trimIndent()
    }

    /**
     * Appends a lowercase() call to the DTO expression text when ignoring case.
     */
    override fun toLowerDtoAttr(dtoAttr: String?, isIgnoreCase: Boolean): String? {
        return if (isIgnoreCase) {
            "$dtoAttr.lowercase()"
        } else {
            dtoAttr
        }
    }

    /**
     * Lower-cases each element of the collection; a null name is returned unchanged.
     */
    override fun toLowerDtoAttrCollection(dtoAttrName: String?, isIgnoreCase: Boolean, context: PsiElement): String? {
        return if (isIgnoreCase && dtoAttrName != null) {
            "$dtoAttrName.map(String::lowercase)"
        } else {
            dtoAttrName
        }
    }

    /**
     * Wraps the criteria expression so it applies only when the DTO value is present. Otherwise
     * the let yields null, which adds no restriction.
     */
    private fun generatePositiveCheck(dtoAttributeModel: DtoAttributeModel,
                                      repositoryAttr: RepositoryAttribute,
                                      context: PsiElement): String {
        val attributeType = dtoAttributeModel.attribute.type
        val dtoAttrName = dtoAttributeModel.name
        val operationType = repositoryAttr.operationType
        // With no PSI element to check, the attribute is treated as nullable.
        val isNullable = dtoAttributeModel.attribute.psiElement?.isNullable() ?: true

        // Strings also skip blank values, except for IN/NOT_IN. Example: nullable "email" gives
        // "email?.takeIf(String::isNotBlank)?.let {\n<expr on it>\n}".
        val expr = if (attributeType is Datatypes.BasicDatatype && attributeType.isString()
                && !(operationType == Part.Type.IN
                        || operationType == Part.Type.NOT_IN)) {
            val cbPathExpr = generateCriteriaBuilderExpr(
                    repositoryAttr,
                    dtoAttributeModel,
                    context,
                    "it"
            )
            buildString {
                append(dtoAttrName)
                if (isNullable) {
                    append("?")
                }
                append(".takeIf(String::isNotBlank)")
                append("?.let {\n")
                append(cbPathExpr)
                append("\n}")
            }
        } else if (isNullable) {
            val cbPathExpr = generateCriteriaBuilderExpr(
                    repositoryAttr,
                    dtoAttributeModel,
                    context,
                    "it"
            )
            buildString {
                append(dtoAttrName)
                append("?.let {\n")
                append(cbPathExpr)
                append("\n}")
            }
        } else {
            // A non-nullable, non-string value is always applied, so no guard is emitted.
            generateCriteriaBuilderExpr(
                    repositoryAttr,
                    dtoAttributeModel,
                    context
            )
        }
        return expr
    }

    /**
     * Returns an empty string for a null expression. For operation types in the pattern sets, it
     * builds a string template with % on the matching sides, e.g. "\"%$name%\"" when the type is
     * in both sets. Other types get the expression unchanged.
     */
    override fun getLikeExpression(operationType: Part.Type, dtoAttrExpr: String?) =
            buildString {
                if (dtoAttrExpr == null) return@buildString

                if (leftPatternOperationTypes.contains(operationType)
                        || rightPatternOperationTypes.contains(operationType)) {
                    append('\"')
                    if (leftPatternOperationTypes.contains(operationType)) {
                        append('%')
                    }
                    append('$')
                    // A template needs braces around anything beyond a plain identifier.
                    // "filter.name" becomes "${filter.name}", while "name" stays "$name"; an
                    // underscore also triggers braces.
                    val needBraces = dtoAttrExpr.any { !it.isLetterOrDigit() }
                    if (needBraces) {
                        append('{')
                        append(dtoAttrExpr)
                        append('}')
                    } else {
                        append(dtoAttrExpr)
                    }
                    if (rightPatternOperationTypes.contains(operationType)) {
                        append('%')
                    }
                    append('\"')
                } else {
                    append(dtoAttrExpr)
                }
            }

    override fun getInExpression(cbPathExpr: String,
                                 dtoAttrName: String?,
                                 isIgnoreCase: Boolean,
                                 context: PsiElement,
                                 operationType: Part.Type): String {
        // in is backquoted because it is a Kotlin keyword. NOT_IN negates the same expression with
        // .not().
        var expr = "$cbPathExpr.`in`(${toLowerDtoAttrCollection(dtoAttrName, isIgnoreCase, context)})"
        if (operationType == Part.Type.NOT_IN) {
            expr += ".not()"
        }
        return expr
    }

    override fun getPathExpression(attributeName: String,
                                   repositoryAttr: RepositoryAttribute,
                                   dtoAttrModel: DtoAttributeModel?,
                                   context: PsiElement): String {
        // A dotted attribute becomes chained get calls. Example: "address.city" gives
        // root.get<Any>("address").get<T>("city") when a type T is needed, else
        // root.get<Any>("address").get("city").
        val attrNames = attributeName.split('.')
        val needParametrizePath = needParametrizePath(repositoryAttr, dtoAttrModel)
        // The type comes from the DTO attribute's fully qualified name, mapped to the
        // platform-specific type for the context.
        val typeName = (if (needParametrizePath) {
            dtoAttrModel?.attribute
                    ?.type
                    ?.fqn
                    ?.toPsiType(project)
                    ?.let {
                        PlatformSpecificTypeProvider.getPlatformSpecificType(context, it)
                    }?.canonicalText
        } else {
            // Falls back to Any when no type is needed or it cannot be resolved.
            null
        }) ?: "Any"

        return "root" + attrNames.joinToString("") { attrName ->
            if (attrName != attrNames.last()) {
                ".get<Any>(\"$attrName\")"
            } else {
                if (needParametrizePath) {
                    ".get<$typeName>(\"$attrName\")"
                } else {
                    ".get(\"$attrName\")"
                }
            }
        }
    }

    /**
     * Ignore-case paths are never typed, and operation types missing from
     * operationTypeToCBMethodName always are. The listed comparison, like and boolean/emptiness
     * operations are left untyped, and all other types are typed.
     */
    private fun needParametrizePath(repositoryAttr: RepositoryAttribute,
                                    dtoAttrModel: DtoAttributeModel?): Boolean {
        if (isIgnoreCase(repositoryAttr, dtoAttrModel?.attribute)) {
            return false
        } else {
            val operationType = repositoryAttr.operationType
            if (operationTypeToCBMethodName[operationType] == null) {
                return true
            }
            return when (operationType) {
                TRUE,
                FALSE,
                IS_EMPTY,
                IS_NOT_EMPTY,
                LIKE,
                STARTING_WITH,
                ENDING_WITH,
                CONTAINING,
                NOT_LIKE,
                NOT_CONTAINING,
                LESS_THAN_EQUAL,
                GREATER_THAN,
                AFTER,
                GREATER_THAN_EQUAL,
                BEFORE,
                LESS_THAN -> false
                else -> true
            }
        }
    }
}
