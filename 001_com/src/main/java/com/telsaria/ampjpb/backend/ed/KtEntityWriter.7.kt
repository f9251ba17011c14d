package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.DiscriminatorValue
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.Inheritance
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.MappedSuperclass
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.NamedQueries
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.Table
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum.InheritanceType
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.Entity.InheritanceType.SINGLE_TABLE
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.NamedQuery
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.diff.comparison.ComparisonUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.idea.util.addAnnotation
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.createPrimaryConstructorIfAbsent

@Suppress("UsePropertyAccessSyntax")
open class KtEntityWriter(private val project: Project, private val elementFactory: KtPsiFactory) : EntityWriter {

    private fun checkImmutableAnnotation(entity: Entity,
                                         entityClass: KtClassOrObject) {
        val fqn = "org.hibernate.annotations.Immutable"
        val immutableAnnotation = findAnnotation(entityClass, fqn)
        if (immutableAnnotation == null) {
            if (!entity.isImmutable) return
            // The annotation is added only when Hibernate's class is found in the project
            // libraries, so without Hibernate an immutable entity gets no annotation and no
            // constructor.
            if (HProjectUtils.isClassAvailableInLibraries(project, fqn)) {
                (entityClass.addAnnotation(FqName(fqn)))
                // Adding @Immutable also gives a Kotlin class a protected empty primary
                // constructor when it has none.
                addProtectedEmptyConstructor(entityClass)
            }
        } else if (!entity.isImmutable) {
            // An existing @Immutable is removed once the entity is no longer immutable, but a
            // constructor added earlier stays.
            immutableAnnotation.delete()
        }
    }

    private fun addProtectedEmptyConstructor(entityClass: KtClassOrObject) {
        // Objects have no primary constructor, so only a KtClass is changed.
        if (entityClass is KtClass) {
            if (entityClass.primaryConstructor == null) {
                entityClass.createPrimaryConstructorIfAbsent().addModifier(KtTokens.PROTECTED_KEYWORD)
            }
        }
    }

    override fun checkMappedSuperclassAnnotation(entity: Entity,
                                                 entityClass: KtClassOrObject) {
        val mappedSuperClassAnnotation = findAnnotation(entityClass, MappedSuperclass)
        if (mappedSuperClassAnnotation == null) {
            if (!entity.isMappedSuperclass) return
            val annotationFqName = getJpaFqn(project, entity.module, MappedSuperclass)
            // ClassId expects package segments separated by '/', so "a.b.C" becomes "a/b/C".
            val annotationClassId = ClassId.fromString(annotationFqName.replace('.', '/'), false)
            entityClass.addAnnotation(annotationClassId)
        } else if (!entity.isMappedSuperclass) {
            mappedSuperClassAnnotation.delete()
        }
    }


    private fun checkNamedQueriesAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val klc = entityClass.toLightClass()!!
        val prevQueries = EntityUtil.getNamedQueries(klc)
        val currQueries = entity.namedQueries
        // Queries count as new only when their name is absent from the current class, so a renamed
        // query counts as new while an edited one with the same name does not. With no new names
        // the method returns before touching any annotation.
        val newQueries = currQueries.filter { currNq -> prevQueries.none { prevNq -> prevNq.name == currNq.name} }
        if (newQueries.isEmpty()) {
            return
        }
        // Any lone @NamedQuery is removed first so that every query ends up inside the single
        // @NamedQueries container built below.
        AnnotationUtil.findAllAnnotations(klc, listOf(JpaEntityAnnotation.NamedQuery.getFqn(project, entity.module)), false).forEach {
            it.delete()
        }
        var namedQueriesAnn = findAnnotation(entityClass, NamedQueries)
        if (namedQueriesAnn == null) {
            namedQueriesAnn = createNamedQueriesAnn(entityClass, newQueries, emptyList())
            entityClass.addAnnotation(namedQueriesAnn).shortenReferences()
        } else {
            val namedQueriesLightAnn = namedQueriesAnn.toLightElement() as PsiAnnotation
            // The queries already in the container are passed to the generator so they are kept
            // alongside the new ones in the rebuilt array.
            val namedQueryAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(namedQueriesLightAnn, "value")!!
            val generatedAnn = createNamedQueriesAnn(entityClass, newQueries, namedQueryAnnotations)
            // Replace only when the text differs beyond whitespace, so an unchanged annotation
            // keeps the user's formatting.
            if (!ComparisonUtil.isEquals(namedQueriesAnn.text, generatedAnn.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                (namedQueriesAnn.replace(generatedAnn) as KtElement).shortenReferences()
            }
        }
    }

    private fun createNamedQueriesAnn(entityClass: KtClassOrObject,
                                      newQueries: List<NamedQuery>,
                                      existNamedQueryAnnotations: Collection<PsiAnnotation>): KtAnnotationEntry {
        val module = entityClass.module()
        val queriesString = EntityWriterUtils.convertNamedQueries(entityClass.project, module, newQueries, existNamedQueryAnnotations.map { it.text }, Annotation.GenerationStrategy.KOTLIN)

        // The fully qualified name is written out here, and shortenReferences after insertion
        // turns it into an import plus a short name.
        val namedQueriesText = "@%s(value = %s)\n".format(NamedQueries.getFqn(project, module), queriesString)
        return elementFactory.createAnnotationEntry(namedQueriesText)
    }

    override fun checkTableAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val fqn = getJpaFqn(project, entityClass.module(), Table)
        var tableAnn = findAnnotation(entityClass, fqn)
        val table = EntityPsi.getInstance(entityClass.toLightClass()!!).table
        val isNew = (entity as? EntityModel)?.isNew ?: false

        // @Table is not needed when the entity has no own table or all table settings are defaults
        val delete = entity.isMappedSuperclass()
                || entity.isEmbeddable()
                || entity.parent?.isPersistentEntity() == true
                && entity.parent!!.inheritanceType in listOf(SINGLE_TABLE, null)
                || (!isNew
                && entity.indexes.isEmpty()
                && entity.uniqueConstraints.isEmpty()
                && entity.catalog.isNullOrEmpty()
                && entity.schema.isNullOrEmpty()
                && (tableAnn == null && (table == entity.table || entity.table == entity.name) || entity.table.isNullOrEmpty()))
        if (tableAnn == null) {
            if (delete) return
            tableAnn = createTableAnnotation(entity, entityClass)
            entityClass.addAnnotation(tableAnn).shortenReferences()
        } else {
            if (delete) {
                tableAnn.delete()
            } else {
                val generated = createTableAnnotation(entity, entityClass)
                if (!ComparisonUtil.isEquals(tableAnn.text, generated.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                    (tableAnn.replace(generated) as KtElement).shortenReferences()
                }
            }
        }
    }

    override fun checkDiscriminatorAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        // The receiver supplies the module used to resolve the annotation name, while the value
        // comes from the outer entity argument.
        fun Entity.createDiscriminator(): KtAnnotationEntry {
            val fqn = getJpaFqn(project, module, DiscriminatorValue)
            return elementFactory.createAnnotationEntry("@$fqn(\"${entity.discriminator}\")")
        }

        var discriminatorAnn = findAnnotation(entityClass, DiscriminatorValue)
        if (discriminatorAnn == null) {
            // An empty or null discriminator means no annotation, so nothing is added and an
            // existing one is deleted below.
            if (entity.discriminator.isNullOrEmpty())
                return

            discriminatorAnn = entity.createDiscriminator()
            entityClass.addAnnotation(discriminatorAnn).shortenReferences()
        } else {
            if (entity.discriminator.isNullOrEmpty()) {
                discriminatorAnn.delete()
            } else {
                val generated = entity.createDiscriminator()
                if (!ComparisonUtil.isEquals(discriminatorAnn.text, generated.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                    (discriminatorAnn.replace(generated) as KtElement).shortenReferences()
                }
            }
        }
    }

    override fun checkInheritanceAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val ann = findAnnotation(entityClass, Inheritance)
        val inheritanceType = entity.inheritanceType
        when {
            // An existing @Inheritance only has its strategy argument set or replaced, so any
            // other arguments are kept. It is deleted when the type is unset.
            ann != null -> {
                if (inheritanceType != null) {
                    ann.addOrReplaceArgument(
                            "strategy",
                            InheritanceType.getEnumEntryFqn(project, entity.module, inheritanceType.name)
                    )
                    ?.shortenReferences()
                } else {
                    ann.delete()
                }
            }
            // No annotation is present, so one is created only when a type is set. With neither
            // present nothing happens.
            inheritanceType != null -> {
                val inheritanceStrategy = InheritanceType.getEnumEntryFqn(project, entity.module, inheritanceType.name)
                val inheritanceFqn = getJpaFqn(project, entity.module, Inheritance)
                entityClass.addAnnotation("@" + inheritanceFqn + "(strategy = " + inheritanceStrategy + ")").shortenReferences()
            }
        }
    }
}
