/*
 * Generates the source of a filter class whose methods build Spring Data relational Criteria for
 * JDBC queries, written in Java or in Kotlin depending on the language given. initFilterClass
 * turns each filter attribute into a condition method, using the DTO attribute that matches it. It
 * then puts a toCriteria method in front that chains those methods with and/or in attribute order,
 * and adds every text to the class in one call. Each condition method that takes a value returns
 * Criteria.empty() when that value is null. Operator and type pairs that cannot be expressed throw
 * UnsupportedOperationException while the text is being built.
 */
package com.telsaria.ampsbb.filter.jdbc

import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.ui.toolwindow.palette.BetweenRepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.filter.FilterModel
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

internal class JdbcCriteriaFilterCreator(
    project: Project,
    override val language: Language
) : EntityFilterCreator(project) {

    override fun initFilterClass(filterClass: PsiClass, filterModel: FilterModel, dtoModel: DTOModel) {
        val methods = generateMethods(filterModel, dtoModel)
        addMethodsToClass(filterClass, methods)
    }

    private fun generateMethods(
        filterModel: FilterModel,
        dtoModel: DTOModel
    ): List<String> {
        val conditionMethods = generateAllConditionMethods(filterModel, dtoModel)
        // The resulting list holds toCriteria first, then the condition methods in the same order
        // as filterModel.attributes.
        return listOf(generateToCriteriaMethod(conditionMethods)) + conditionMethods.map { it.source }
    }

    private fun generateToCriteriaMethod(conditionMethods: List<ConditionMethod>): String {
        if (conditionMethods.isEmpty()) {
            // With no attributes, toCriteria only returns Criteria.empty().
            return buildMethod("toCriteria", JDBC_CRITERIA_EMPTY, isSingleLineBody = true)
        }
        // The first method's own operator is ignored, and each later method is joined by its own
        // operator; any operator other than Or becomes and. For example, methods a (And), b (Or)
        // and c (And) give a() / .or(b()) / .and(c()), one call per line.
        val methodBody = conditionMethods.mapIndexed { ind, conditionMethod ->
            if (ind == 0) {
                "${conditionMethod.name}()"
            } else {
                val operatorMethodName = if (conditionMethod.operator == RepositoryAttribute.OperatorType.Or) "or" else "and"
                ".${operatorMethodName}(${conditionMethod.name}())"
            }
        }.joinToString("\n\t\t")

        return buildMethod("toCriteria", methodBody, isSingleLineBody = true)
    }

    private fun generateAllConditionMethods(
        filterModel: FilterModel,
        dtoModel: DTOModel
    ): List<ConditionMethod> {
        // When no DTO attribute matches, the builders return an empty source text, but the method
        // name still goes into the toCriteria chain.
        return filterModel.attributes.map { repositoryAttr ->
            val dtoAttribute = dtoModel.findAttribute(repositoryAttr)

            val methodName = generateConditionMethodName(dtoAttribute, repositoryAttr, "Criteria")

            // A between attribute needs two DTO values, so it goes through a separate builder that
            // also looks up both bounds.
            val conditionMethodSourceText = if (repositoryAttr is BetweenRepositoryAttribute)
                buildBetweenConditionMethodText(dtoModel, methodName, dtoAttribute, repositoryAttr)
            else
                buildConditionMethodText(methodName, dtoAttribute, repositoryAttr)

            ConditionMethod(methodName, repositoryAttr.operator, conditionMethodSourceText)
        }
    }

    private fun buildConditionMethodText(
        methodName: String,
        dtoAttribute: DtoAttributeModel?,
        repositoryAttr: RepositoryAttribute
    ): String {
        val attribute = dtoAttribute?.attribute ?: return ""

        val attrLocalName = dtoAttribute.name
        val columnName = attribute.column
        val attrType = attribute.type
        val isStringType = attrType is Datatypes.BasicDatatype && attrType.isString
        val operationType = repositoryAttr.operationType
        val numberOfArgs = operationType.numberOfArguments

        // Operators that have a direct Criteria method take zero or one argument, and any other
        // count throws. For example, IS_NULL gives isNull(), and GREATER_THAN on a field age gives
        // greaterThan(age).
        val criteriaExpression = getCriteriaMethodByOperator(operationType)?.let {
            when (numberOfArgs) {
                0 -> "$it()"
                1 -> "$it($attrLocalName)"
                else -> throwUnsupportedOperator(operationType, attrType!!)
            }
        } ?: run {
            // In Kotlin, is is a keyword, so the method name is written with backticks.
            val isOp = if (isJava()) "is" else "`is`"

            when {
                // IS_EMPTY has no single Criteria method, so it is built as
                // is("").or(field).isNull(), where the column name is passed to or() as the
                // column to check.
                isStringType && operationType == Part.Type.IS_EMPTY -> "$isOp(\"\").or(\"$columnName\").isNull()"
                isStringType && operationType == Part.Type.IS_NOT_EMPTY -> "not(\"\").and(\"$columnName\").isNotNull()"
                else -> throwUnsupportedOperator(operationType, attrType!!)
            }
        }

        // Operators with no argument get a single-line body with no null guard. Operators with one
        // argument get a guard line plus a return line, so buildMethod receives a multi-line body.
        val isNoOperatorArgs = numberOfArgs == 0

        val optionalAttrFieldNullCheck =
            if (isNoOperatorArgs) ""
            else {
                val optionalSemicolon = if (isJava()) ";" else ""
                "\tif ($attrLocalName == null) return $JDBC_CRITERIA_EMPTY$optionalSemicolon\n"
            }
        val optionalReturn = if (isNoOperatorArgs) "" else "\treturn "
        // Java example for column age with GREATER_THAN: "\tif (age == null) return
        // ...Criteria.empty();\n\treturn ...Criteria.where(\"age\").greaterThan(age)". buildMethod
        // then adds the final semicolon.
        val methodBody = "$optionalAttrFieldNullCheck${optionalReturn}org.springframework.data.relational.core.query.Criteria.where(\"${columnName}\").${criteriaExpression}"

        return buildMethod(methodName, methodBody, isSingleLineBody = isNoOperatorArgs)
    }

    private fun buildBetweenConditionMethodText(
        dtoModel: DTOModel,
        methodName: String,
        dtoAttribute: DtoAttributeModel?,
        repositoryAttr: RepositoryAttribute
    ): String {
        val attribute = dtoAttribute?.attribute ?: return ""
        val attrType = attribute.type
        val operationType = repositoryAttr.operationType

        // The cast only fails if this method is called with an attribute that is not a between
        // attribute.
        val betweenRepoAttr = repositoryAttr as? BetweenRepositoryAttribute ?: throwUnsupportedOperator(operationType, attrType!!)

        // The two DTO attributes are passed to between() in the order the pair returns them.
        val (lteAttr, gteAttr) = dtoModel.findBetweenDtoAttributes(betweenRepoAttr) ?: throwUnsupportedOperator(operationType, attrType!!)

        val criteriaExpression = getCriteriaMethodByOperator(Part.Type.BETWEEN)?.let {
            "$it(${lteAttr.name}, ${gteAttr.name})"
        } ?: throwUnsupportedOperator(operationType, attrType!!)

        val maybeSemicolon = if (isJava()) ";" else ""
        // If either bound is null, the whole condition becomes Criteria.empty(), so a half-filled
        // range adds no restriction.
        val attrFieldCheck = "\tif (${lteAttr.name} == null || ${gteAttr.name} == null) return $JDBC_CRITERIA_EMPTY$maybeSemicolon\n"
        val columnName = attribute.column
        val returnExpr = "\treturn org.springframework.data.relational.core.query.Criteria.where(\"${columnName}\").$criteriaExpression"
        val methodBody = attrFieldCheck + returnExpr
        return buildMethod(methodName, methodBody, isSingleLineBody = false)
    }

    private fun throwUnsupportedOperator(operationType: Part.Type, attrType: Datatype): Nothing {
        throw UnsupportedOperationException("JDBC Criteria unsupported operator: $operationType for type: $attrType")
    }

    /**
     * In Java, a single-line body gets the return keyword here, while a multi-line body already
     * carries its own return statements and only needs the trailing semicolon. In Kotlin, a
     * single-line body becomes an expression body after =, and a multi-line body is wrapped in
     * braces. trimIndent removes the indent that the raw string literal adds.
     */
    private fun buildMethod(methodName: String, methodBody: String, isSingleLineBody: Boolean): String {
        return if (language == JavaLanguage.INSTANCE) {
            """
            public org.springframework.data.relational.core.query.Criteria $methodName() {
                ${if (isSingleLineBody) "return" else ""} $methodBody;
            }
        """
        } else {
            """
            fun $methodName(): org.springframework.data.relational.core.query.Criteria ${if (isSingleLineBody) "= $methodBody" else "{\n$methodBody\n}"}
        """
        }.trimIndent()
    }

    /**
     * The attribute is only looked up when domainEntity is non-null. For IN and NOT_IN, the
     * attribute found is wrapped in a JdbcAttributeModel marked with the List collection type. Any
     * other operator returns the attribute as found, which may be null.
     */
    override fun getEntityAttribute(domainEntity: PojoBean?, attributePath: String, operationType: Part.Type): EntityAttribute? {
        val attr = domainEntity?.let { repositoryMethodHelper.findEntityAttribute(it, attributePath) }
        return if (attr != null && (operationType == Part.Type.IN || operationType == Part.Type.NOT_IN)) {
            val attrModel = JdbcAttributeModel(attr)
            attrModel.collectionType = Datatypes.CollectionDatatype.List
            attrModel
        } else {
            attr
        }
    }

    /**
     * Returns null where no direct Criteria method exists. The caller builds IS_EMPTY and
     * IS_NOT_EMPTY itself for string types and throws for every other null case.
     */
    private fun getCriteriaMethodByOperator(operationType: Part.Type): String? {
        return when (operationType) {
            Part.Type.IS_NULL -> "isNull"
            Part.Type.IS_NOT_NULL -> "isNotNull"
            Part.Type.SIMPLE_PROPERTY -> if (isJava()) "is" else "`is`"
            Part.Type.NEGATING_SIMPLE_PROPERTY -> "not"
            Part.Type.TRUE -> "isTrue"
            Part.Type.FALSE -> "isFalse"

            Part.Type.GREATER_THAN -> "greaterThan"
            Part.Type.GREATER_THAN_EQUAL -> "greaterThanOrEquals"
            Part.Type.AFTER -> "greaterThan"
            Part.Type.LESS_THAN -> "lessThan"
            Part.Type.LESS_THAN_EQUAL -> "lessThanOrEquals"
            Part.Type.BEFORE -> "lessThan"

            Part.Type.LIKE -> "like"
            Part.Type.STARTING_WITH -> "like" // TODO: manual concat("...", '%')
            Part.Type.ENDING_WITH -> "like" // TODO: manual concat(...)
            Part.Type.CONTAINING -> "like" // TODO: manual concat ('%', ..., '%')

            Part.Type.NOT_LIKE -> "notLike"
            Part.Type.NOT_CONTAINING -> "notLike" // TODO: manual concat ('%', ..., '%')

            Part.Type.IS_EMPTY -> null // Always as is("").or("field").isNull()
            Part.Type.IS_NOT_EMPTY -> null // Always as not("").and("field").isNotNull()

            // As with is, the Kotlin keyword in is written with backticks.
            Part.Type.IN -> if (isJava()) "in" else "`in`"
            Part.Type.NOT_IN -> "notIn"
            Part.Type.BETWEEN -> "between"
            // No Criteria method; the caller reports these as unsupported.
            Part.Type.NEAR, Part.Type.WITHIN, Part.Type.REGEX, Part.Type.EXISTS -> null
        }
    }

    /**
     * Any language other than Java is given Kotlin syntax by every builder.
     */
    private fun isJava(): Boolean = language == JavaLanguage.INSTANCE
}

/**
 * The name is fully qualified, so the generated code compiles without adding an import.
 */
private const val JDBC_CRITERIA_EMPTY = "org.springframework.data.relational.core.query.Criteria.empty()"
