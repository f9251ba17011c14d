/*
 * Generates a filter class from a FilterModel by turning each selected repository attribute into
 * DTO attributes and passing them to a language-specific DtoCreator. createFilterClass builds the
 * DTOModel first. Then, inside one undoable write command, it creates the class from only the
 * attributes whose operation takes arguments, restores the full attribute list and hands it to the
 * subclass's initFilterClass. The protected helpers let subclasses find DTO attributes again,
 * either by repository attribute or by the BETWEEN naming scheme, derive condition method names
 * and append method source text to the created class. Every name is the camel-cased attribute path
 * plus an operator postfix, so the naming here and the lookups must stay in step.
 */
package com.telsaria.ampsbb.filter

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.BetweenRepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodHelper
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.intellij.lang.Language
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

/**
 * Subclasses supply the language and the body of initFilterClass; this base class builds the
 * model, names attributes and methods, and inserts generated code.
 */
abstract class EntityFilterCreator(val project: Project) : HLanguageService {

    protected val repositoryMethodHelper = RepositoryMethodHelper.getInstance(project)

    /**
     * Selects which DtoCreator and TemplateHelper are fetched. If the language has none,
     * createFilterClass returns null and addMethodsToClass does nothing.
     */
    abstract val language: Language

    /**
     * Returns null when no DtoCreator exists for the language or when creation yields no class.
     * The model is built before the write command starts; only PSI changes happen inside it.
     */
    fun createFilterClass(filterModel: FilterModel, targetDirectory: PsiDirectory): PsiClass? {
        val dtoCreator = DtoCreator.getInstance(project, language) ?: return null
        val dtoModel = createDtoModel(filterModel)

        return WriteCommandAction.writeCommandAction(project).withName("Create Entity Filter")
            .withGlobalUndo().compute<PsiClass?, Throwable> {

                // replace dto attr by only fields
                val originalAttributes = dtoModel.attributes.toList()
                // Keeps only attributes whose operation takes arguments, and distinctBy keeps the
                // first attribute with each name, so repeated conditions yield one field.
                val dtoAttributes = dtoModel.attributes
                    .asSequence()
                    .filter { it.dtoAttrToCreateAsFields() }
                    .distinctBy { it.name }
                    .toList()

                // The model is changed in place because DtoCreator reads fields from its
                // attributes list.
                dtoModel.attributes.clear()
                dtoModel.attributes.addAll(dtoAttributes)

                // create class
                val filterClass = dtoCreator.create(dtoModel, targetDirectory)
                    ?: return@compute null

                dtoModel.attributes.clear()
                // Restoring the full list lets initFilterClass also see attributes that got no
                // field, such as zero-argument operations, when it generates condition methods.
                dtoModel.attributes.addAll(originalAttributes)

                initFilterClass(filterClass, filterModel, dtoModel)

                // shorten references and reformat
                filterClass.shortenReferences()
                filterClass.reformat()

                filterClass
            }
    }

    /**
     * UnknownRepositoryDtoAttributeModel extends RepositoryDtoAttributeModel, so unresolved
     * attributes also become fields when their operation takes arguments.
     */
    private fun DtoAttributeModel.dtoAttrToCreateAsFields(): Boolean {
        return this is RepositoryDtoAttributeModel
                && repositoryAttribute.operationType.numberOfArguments != 0
    }

    /**
     * This function is called in WriteCommandAction.
     * So no need to wrap the code of the function with one.
     */
    abstract fun initFilterClass(filterClass: PsiClass, filterModel: FilterModel, dtoModel: DTOModel)

    private fun createDtoModel(filterModel: FilterModel): DTOModel {
        val useLombokDto = JpaPluginProjectConfig.getState(project).useLombokDto
        // isPureJava holds for a plain class without Lombok. In that case isEqualsHashCode and
        // isToString are false; a record or a Lombok DTO gets both set to true.
        val isPureJava = !filterModel.isJavaRecord && !useLombokDto

        return DTOModel(project).apply {
            className = filterModel.className
            packageName = filterModel.packageName
            entityFqn = null
            isAllArgsConstructor = true
            isMutable = false
            isFluentSetters = false
            isJavaRecord = filterModel.isJavaRecord
            isKotlinDataClass = filterModel.isKotlinDataClass
            isJsonIgnoreUnknownProperties = false
            serializableType = ProjectState.SerializableType.NoSerializable
            isEqualsHashCode = !isPureJava
            isToString = !isPureJava
        }.apply {
            // If the FQN resolves to no entity, domainEntity is null, getEntityAttribute returns
            // null for every path, and all attributes take the unknown branch.
            val domainEntity = PojoBeanSearch.getInstance(project).findPojoByQualifiedName(filterModel.entityFqn)
            val dtoAttributeModels = filterModel.attributes.flatMap { createDtoAttributes(domainEntity, it) }
            this.attributes.addAll(dtoAttributeModels)
        }
    }

    /**
     * Yields one DTO attribute per repository attribute, except BETWEEN, which yields a lower and
     * an upper bound.
     */
    private fun createDtoAttributes(
        domainEntity: PojoBean?,
        repositoryAttribute: RepositoryAttribute
    ): List<DtoAttributeModel> {
        val operationType = repositoryAttribute.operationType
        val attributePath = repositoryAttribute.attributeName

        val entityAttribute = getEntityAttribute(domainEntity, attributePath, operationType)
        val dtoAttrName = generateDtoAttrName(repositoryAttribute)

        // An unresolved path still gets a field, typed as String through
        // UnknownRepositoryDtoAttributeModel, so the filter stays complete.
        if (entityAttribute == null) {
            return listOf(
                UnknownRepositoryDtoAttributeModel(
                    dtoAttrName,
                    repositoryAttribute
                ).apply {
                    name = dtoAttrName
                    unFlatName = attributePath
                }
            )
        }

        // dtoAttrName already ends in "Bt", so path "price" gives "priceBtLte" and "priceBtGte".
        // Both entries share the same repositoryAttribute.
        if (operationType == Part.Type.BETWEEN) {
            return listOf(
                createRepositoryDtoAttr(
                    entityAttribute,
                    repositoryAttribute,
                    dtoAttrName + getDtoAttrPostfix(Part.Type.LESS_THAN_EQUAL)
                ),
                createRepositoryDtoAttr(
                    entityAttribute,
                    repositoryAttribute,
                    dtoAttrName + getDtoAttrPostfix(Part.Type.GREATER_THAN_EQUAL)
                )
            )
        } else {
            val dtoAttrModel = createRepositoryDtoAttr(entityAttribute, repositoryAttribute, dtoAttrName)
            return listOf(dtoAttrModel)
        }
    }

    /**
     * Open, so subclasses can change how a path resolves. IN and NOT_IN get a copy typed as a
     * List, because those operations compare against several values.
     */
    open fun getEntityAttribute(
        domainEntity: PojoBean?,
        attributePath: String,
        operationType: Part.Type
    ): EntityAttribute? {
        val attribute = domainEntity?.let { repositoryMethodHelper.findEntityAttribute(it, attributePath) }

        return if (attribute != null && (operationType == Part.Type.IN || operationType == Part.Type.NOT_IN)) {
            // A new model is built rather than changing the resolved attribute, so the entity's
            // own attribute keeps its collection type.
            val collectionAttr = EntityAttributeModel(attribute.name, attribute.type, attribute.mappingType)
            collectionAttr.collectionType = Datatypes.CollectionDatatype.List
            collectionAttr
        } else {
            attribute
        }
    }

    /**
     * Links a DTO field back to the repository condition it came from. findAttribute and
     * dtoAttrToCreateAsFields rely on this link.
     */
    open class RepositoryDtoAttributeModel(
        entityAttribute: EntityAttribute,
        val repositoryAttribute: RepositoryAttribute
    ) : DtoAttributeModel(entityAttribute)

    class UnknownRepositoryDtoAttributeModel(dtoAttrName: String, repositoryAttribute: RepositoryAttribute) :
        RepositoryDtoAttributeModel(
            EntityAttributeModel(
                dtoAttrName,
                Datatypes.BasicDatatype.String,
                EntityAttribute.MappingType.DATATYPE
            ),
            repositoryAttribute
        )

    /**
     * Every attribute built here has needInitializer set. nullable follows the resolved PSI member
     * and falls back to true when the member cannot be found.
     */
    private fun createRepositoryDtoAttr(
        entityAttribute: EntityAttribute,
        repositoryAttribute: RepositoryAttribute,
        attributeName: String
    ): RepositoryDtoAttributeModel {
        val attributePath = repositoryAttribute.attributeName
        return RepositoryDtoAttributeModel(entityAttribute, repositoryAttribute).apply {
            unFlatName = attributePath
            name = attributeName
            // FLAT is set whenever the field name differs from the path. For example, "price" with
            // postfix "Lt" gives "priceLt", which is flat, while "price" with an empty postfix is
            // not.
            if (unFlatName != name) {
                subDtoType = SubDtoType.FLAT
            }
            nullable = entityAttribute.asPsiMember(project)?.isNullable() ?: true
            needInitializer = true
        }
    }

    /**
     * Camel-cases the dotted path and appends the operator postfix. For example,
     * "customer.address.city" with LIKE gives "customerAddressCityLike".
     */
    protected fun generateDtoAttrName(repositoryAttribute: RepositoryAttribute): String {
        val attributePath = repositoryAttribute.attributeName
        val pathSplitted = attributePath.split('.')
        var result = pathSplitted.firstOrNull() +
                pathSplitted.subList(1, pathSplitted.size).joinToString("") { StringUtil.capitalize(it) }
        val operationType = repositoryAttribute.operationType
        result += getDtoAttrPostfix(operationType)

        return result
    }

    /**
     * Any operation type not listed adds no postfix, so its field name is the bare camel-cased
     * path.
     */
    private fun getDtoAttrPostfix(operatorType: Part.Type): String = when (operatorType) {
        Part.Type.BETWEEN -> "Bt"
        Part.Type.LESS_THAN -> "Lt"
        Part.Type.LESS_THAN_EQUAL -> "Lte"
        Part.Type.GREATER_THAN -> "Gt"
        Part.Type.GREATER_THAN_EQUAL -> "Gte"
        Part.Type.BEFORE -> "Before"
        Part.Type.AFTER -> "After"
        Part.Type.NOT_LIKE -> "NotLike"
        Part.Type.LIKE -> "Like"
        Part.Type.STARTING_WITH -> "Starts"
        Part.Type.ENDING_WITH -> "Ends"
        Part.Type.NOT_CONTAINING -> "NotContains"
        Part.Type.CONTAINING -> "Contains"
        Part.Type.NOT_IN -> "Nin"
        Part.Type.IN -> "In"
        Part.Type.NEGATING_SIMPLE_PROPERTY -> "Not"
        else -> ""
    }

    /**
     * Returns the first match. For a BETWEEN attribute that is the "Lte" entry, because
     * createDtoAttributes lists it first; use findBetweenDtoAttributes to get both.
     */
    protected fun DTOModel.findAttribute(repositoryAttr: RepositoryAttribute): DtoAttributeModel? {
        return attributes.asSequence()
            .filterIsInstance<RepositoryDtoAttributeModel>()
            .firstOrNull { it.repositoryAttribute == repositoryAttr }
    }

    protected fun DTOModel.findBetweenDtoAttributes(
        betweenRepoAttr: BetweenRepositoryAttribute
    ): Pair<DtoAttributeModel, DtoAttributeModel>? {
        // Rebuilds the names that createDtoAttributes gives a BETWEEN pair: for path "price" the
        // pair is "priceBtLte" and "priceBtGte". Nested segments are capitalized as in
        // generateDtoAttrName.
        val firstValue = generateDtoAttrName(betweenRepoAttr) +
                getDtoAttrPostfix(Part.Type.LESS_THAN_EQUAL)
        val secondValue = generateDtoAttrName(betweenRepoAttr) +
                getDtoAttrPostfix(Part.Type.GREATER_THAN_EQUAL)

        var first: DtoAttributeModel? = null
        var second: DtoAttributeModel? = null
        // Each target keeps its first match; the loop stops once both bounds are found.
        for (item in attributes) {
            val name = item.name
            if (first == null && name == firstValue) {
                first = item
            } else if (second == null && name == secondValue) {
                second = item
            }

            if (first != null && second != null) {
                break
            }
        }
        // Returns null if either bound is missing, for example when the attribute list was changed
        // after creation.
        return if (first != null && second != null) first!! to second!! else null
    }

    /**
     * With dtoAttribute "priceLt" and suffix "Spec", the result is "priceLtSpec".
     */
    protected fun generateConditionMethodName(
        dtoAttribute: DtoAttributeModel?,
        repositoryAttr: RepositoryAttribute,
        suffix: String
    ): String {
        // A BETWEEN method is named from the camel-case path plus "Bt", with no suffix.
        if (repositoryAttr is BetweenRepositoryAttribute) {
            return generateDtoAttrName(repositoryAttr)
        } else if (dtoAttribute != null && repositoryAttr.operationType.numberOfArguments != 0) {
            return dtoAttribute.name + suffix
        } else {
            // Zero-argument operations have no field name to reuse, so the name is built from the
            // path plus the operation's last keyword.
            val dtoAttrName = generateDtoAttrName(repositoryAttr)
            val operationType = repositoryAttr.operationType
            return dtoAttrName + operationType.keywords.lastOrNull() + suffix
        }
    }

    /**
     * Each string must be complete method source in the class's language. Methods are inserted
     * before the closing brace in list order.
     */
    protected fun addMethodsToClass(filterClass: PsiClass, newMethods: List<String>) {
        val templateHelper = TemplateHelper.getInstance(project, language) ?: return

        templateHelper.ensureClassBody(filterClass)

        for (newMethod in newMethods) {
            // The anchor is re-read on every pass because each insertion shifts the brace's
            // offset. If no brace is found, the remaining methods, reference shortening and
            // reformatting are all skipped.
            val anchor = templateHelper.getRBrace(filterClass)?.textOffset ?: return
            val createdMethod = templateHelper.createMethodFromText(newMethod.trim(), filterClass)
            templateHelper.addElementToClass(filterClass, createdMethod, anchor)
        }

        // Runs once after all insertions, so generated text may use fully qualified names.
        filterClass.shortenReferences()
        filterClass.reformat()
    }

    /**
     * Only operator is mutable, so it can be changed after construction while name and source stay
     * fixed.
     */
    data class ConditionMethod(val name: String, var operator: RepositoryAttribute.OperatorType, val source: String)
}
