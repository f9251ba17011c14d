/*
 * Turns a filter model's repository attributes into JPA CriteriaBuilder expression strings for a
 * generated filter class. initFilterClass asks the subclass for method source texts and adds them
 * to the PSI class. Subclasses can build those texts through generateConditionMethods, which emits
 * an optional distinct method and then one condition method per attribute. Each condition can rely
 * on generateCriteriaBuilderExpr, which picks a CriteriaBuilder method from the operation type and
 * lower-cases both sides when ignore-case applies. Rendering of paths, values, like patterns and
 * in-lists is left to the abstract hooks.
 */
package com.telsaria.ampsbb.filter.jpa

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.filter.FilterModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import java.util.EnumSet

/**
 * Общий класс, отвечающий за создание спецификаций JPA Criteria и JPA Specification.
 */
abstract class SpecificationFilterCreator(project: Project) : EntityFilterCreator(project) {

    /**
     * Operation types missing from this map fall back to "equal" in
     * generateCriteriaBuilderConditionExpr. AFTER and BEFORE share greaterThan and lessThan with
     * the numeric comparisons, and all pattern types share like or notLike. IN and NOT_IN both map
     * to "in", so only the operation type passed on to getInExpression tells them apart.
     */
    companion object : HLanguageService.Provider<SpecificationFilterCreator>(SpecificationFilterCreator::class.java) {
        @JvmStatic
        protected val operationTypeToCBMethodName: Map<Part.Type, String> = mapOf(
            Part.Type.IS_NOT_NULL to "isNotNull",
            Part.Type.IS_NULL to "isNull",

            Part.Type.TRUE to "isTrue",
            Part.Type.FALSE to "isFalse",

            Part.Type.IS_EMPTY to "isEmpty",
            Part.Type.IS_NOT_EMPTY to "isNotEmpty",

            Part.Type.LESS_THAN_EQUAL to "lessThanOrEqualTo",
            Part.Type.GREATER_THAN to "greaterThan",
            Part.Type.AFTER to "greaterThan",
            Part.Type.GREATER_THAN_EQUAL to "greaterThanOrEqualTo",
            Part.Type.BEFORE to "lessThan",
            Part.Type.LESS_THAN to "lessThan",

            Part.Type.NEGATING_SIMPLE_PROPERTY to "notEqual",

            Part.Type.NOT_LIKE to "notLike",
            Part.Type.LIKE to "like",
            Part.Type.STARTING_WITH to "like",
            Part.Type.ENDING_WITH to "like",
            Part.Type.CONTAINING to "like",
            Part.Type.NOT_CONTAINING to "notLike",

            Part.Type.IN to "in",
            Part.Type.NOT_IN to "in"
        )

        /**
         * Holds ENDING_WITH, CONTAINING and NOT_CONTAINING. The two CONTAINING types also appear
         * in rightPatternOperationTypes, so they belong to both sets.
         */
        @JvmStatic
        protected val leftPatternOperationTypes: EnumSet<Part.Type> = EnumSet.noneOf(Part.Type::class.java).apply {
            addAll(setOf(Part.Type.ENDING_WITH, Part.Type.CONTAINING, Part.Type.NOT_CONTAINING))
        }

        @JvmStatic
        protected val rightPatternOperationTypes: EnumSet<Part.Type> = EnumSet.noneOf(Part.Type::class.java).apply {
            addAll(setOf(Part.Type.STARTING_WITH, Part.Type.CONTAINING, Part.Type.NOT_CONTAINING))
        }
    }

    /**
     * Every method text is generated before any is added to filterClass.
     */
    override fun initFilterClass(filterClass: PsiClass, filterModel: FilterModel, dtoModel: DTOModel) {
        val methods = generateMethods(filterModel, dtoModel, filterClass)
        addMethodsToClass(filterClass, methods)
    }

    protected abstract fun generateMethods(
        filterModel: FilterModel,
        dtoModel: DTOModel,
        context: PsiElement
    ) : List<String>

    protected abstract fun generateDistinctMethod(entityFqn: String): ConditionMethod

    protected abstract fun generateConditionMethod(
        methodName: String,
        dtoAttribute: DtoAttributeModel?,
        entityFqn: String,
        repositoryAttr: RepositoryAttribute,
        context: PsiElement
    ): String

    protected abstract fun toLowerDtoAttr(dtoAttr: String?, isIgnoreCase: Boolean): String?

    protected abstract fun toLowerDtoAttrCollection(
        dtoAttrName: String?,
        isIgnoreCase: Boolean,
        context: PsiElement
    ): String?

    protected abstract fun getLikeExpression(operationType: Part.Type, dtoAttrExpr: String?): String

    protected abstract fun getInExpression(
        cbPathExpr: String,
        dtoAttrName: String?,
        isIgnoreCase: Boolean,
        context: PsiElement,
        operationType: Part.Type
    ): String

    protected abstract fun getPathExpression(
        attributeName: String,
        repositoryAttr: RepositoryAttribute,
        dtoAttrModel: DtoAttributeModel?,
        context: PsiElement
    ): String

    /**
     * A distinct method, if requested, always comes first; condition methods follow in the order
     * of filterModel.attributes. With no attributes and isDistinct false, the result is empty.
     */
    protected fun generateConditionMethods(
        filterModel: FilterModel,
        dtoModel: DTOModel,
        context: PsiElement
    ): List<ConditionMethod> {
        val entityFqn = filterModel.entityFqn
        val conditions = mutableListOf<ConditionMethod>()

        if (filterModel.isDistinct) {
            conditions.add(generateDistinctMethod(entityFqn))
        }

        val mapped = filterModel.attributes.map { repositoryAttr ->
            val dtoAttribute = dtoModel.findAttribute(repositoryAttr)
            // The "Spec" suffix is handed to the inherited name generator together with the
            // attribute and its DTO match.
            val methodName = generateConditionMethodName(dtoAttribute, repositoryAttr, "Spec")
            val conditionMethod =
                generateConditionMethod(methodName, dtoAttribute, entityFqn, repositoryAttr, context)

            // Keeps the attribute's operator next to the generated text so callers can see how
            // conditions are to be combined.
            ConditionMethod(methodName, repositoryAttr.operator, conditionMethod)
        }
        conditions.addAll(mapped)

        return conditions
    }

    /**
     * Метод, генерирующий выражение `CriteriaBuilder`, исходя из RepositoryAttribute и DTOAttributeModel
     */
    protected fun generateCriteriaBuilderExpr(
        repositoryAttr: RepositoryAttribute,
        dtoAttrModel: DtoAttributeModel?,
        context: PsiElement,
        dtoAttrName: String? = dtoAttrModel?.name
    ): String {
        val attributeName = repositoryAttr.attributeName
        val attrPathExpr = getPathExpression(attributeName, repositoryAttr, dtoAttrModel, context)
        val operationType = repositoryAttr.operationType
        // The plain let, not ?.let, runs even when the DTO model or its attribute is null;
        // isIgnoreCase then receives null and yields false.
        val isIgnoreCase = dtoAttrModel?.attribute.let { isIgnoreCase(repositoryAttr, it) }

        return generateCriteriaBuilderConditionExpr(
            toLowerCbExpr(attrPathExpr, isIgnoreCase),
            operationType, isIgnoreCase,
            dtoAttrName,
            context
        )
    }

    /**
     * Yields true only for a BasicDatatype whose isString is true and whose repository attribute
     * has isIgnoreCase set to true. A null attribute, a non-basic type or a null flag all give
     * false.
     */
    protected fun isIgnoreCase(repositoryAttr: RepositoryAttribute, attribute: EntityAttribute?): Boolean {
        val type = attribute?.type

        return (type as? Datatypes.BasicDatatype)?.isString == true && repositoryAttr.isIgnoreCase == true
    }


    /**
     * For example, a path "root.get(\"name\")" with ignore-case becomes
     * "cb.lower(root.get(\"name\"))". Otherwise it is returned unchanged.
     */
    private fun toLowerCbExpr(attrPathExpr: String, isIgnoreCase: Boolean): String {
        return if (isIgnoreCase) {
            "cb.lower($attrPathExpr)"
        } else {
            attrPathExpr
        }
    }

    private fun generateCriteriaBuilderConditionExpr(
        cbPathExpr: String,
        operationType: Part.Type,
        isIgnoreCase: Boolean,
        dtoAttrName: String?,
        context: PsiElement
    ): String =
        with(operationTypeToCBMethodName) {
            // The when branches are checked in order, so any type taking no arguments is handled
            // first. For example, IS_NULL yields "cb.isNull(<path>)" and never reaches the IN or
            // binary branches.
            val cbMethodName = this[operationType] ?: "equal" // default condition
            when {
                // No-argument parts methods
                operationType.numberOfArguments == 0 -> "cb.$cbMethodName($cbPathExpr)"
                // In(NotIn) CriteriaBuilder method
                operationType == Part.Type.IN || operationType == Part.Type.NOT_IN ->
                    getInExpression(cbPathExpr, dtoAttrName, isIgnoreCase, context, operationType)
                // Binary parts methods
                else -> {
                    // The DTO value is lowered here in step with the path, so both sides of a
                    // comparison use the same case.
                    val dtoAttrExpr = toLowerDtoAttr(dtoAttrName, isIgnoreCase)
                    // BETWEEN is absent from the map, so its name falls back to "equal" and cannot
                    // match the like test. If it reaches this branch, error throws
                    // IllegalStateException and no text is produced. Every other binary type
                    // yields "cb.<method>(<path>, <value>)"; for example, LESS_THAN gives
                    // "cb.lessThan(<path>, <value>)".
                    if (cbMethodName == "like" || cbMethodName == "notLike") {
                        "cb.$cbMethodName($cbPathExpr, ${getLikeExpression(operationType, dtoAttrExpr)})"
                    } else if (operationType == Part.Type.BETWEEN) {
                        error(
                            "Unsupported BETWEEN operation for JPA Specification filter generator"
                        )

                    } else {
                        "cb.$cbMethodName($cbPathExpr, $dtoAttrExpr)"
                    }
                }
            }
        }

    /**
     * Returns the first UAST parameter whose Java PSI is a PsiVariable with the given name. If no
     * name matches, or a parameter's PSI is not a PsiVariable, that parameter is skipped, and null
     * comes back when nothing matches.
     */
    protected fun UMethod.getParameter(paramName: String): UParameter? =
        uastParameters.find { parameter ->
            with(parameter.javaPsi as? PsiVariable) {
                this?.name == paramName
            }
        }
}
