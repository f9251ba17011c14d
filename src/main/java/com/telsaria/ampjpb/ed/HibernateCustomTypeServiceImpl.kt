/*
 * Finds Hibernate custom types in the project and its libraries, and creates new ones or JPA
 * converters on request. Each found class becomes a HibernateCustomTypeModel holding the Java type
 * it maps. For most classes that type comes from buildModel, which reads the first type parameter
 * of a chosen Hibernate base class as bound by the class. Lookup combines inheritors of
 * AbstractSingleColumnStandardBasicType with a fixed list of known user-type names. Creation shows
 * HibernateCustomTypeEditorDialog and passes its result to the matching generator; createAndSet
 * then writes the new converter into the entity through EntityWriter.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.action.creation.converter.JpaConverterCreationInfo
import com.telsaria.ampjpb.action.creation.converter.JpaConverterGenerator
import com.telsaria.ampjpb.action.creation.customType.CustomTypeCreationInfo
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeEditorDialog
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeGenerator
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.TypeConversionUtil

class HibernateCustomTypeServiceImpl(val project: Project) : HibernateCustomTypeService {
    /**
     * Resolves classes by fully qualified name for every lookup below.
     */
    private val javaPsiFacade = JavaPsiFacade.getInstance(project)


    /**
     * Searches the project together with its libraries.
     */
    override fun getAllCustomTypes(ignoreHibernateDefaultTypes: Boolean): List<HibernateCustomTypeModel> {
        val scope = GlobalSearchScope.allScope(project)
        return getAllCustomTypes(scope, ignoreHibernateDefaultTypes)
    }

    override fun getAllCustomTypes(scope: GlobalSearchScope, ignoreHibernateDefaultTypes: Boolean): List<HibernateCustomTypeModel> {
        // The base class is always looked up in allScope, and only the inheritor search uses the
        // given scope. If the base class cannot be resolved, the user-type list is skipped too and
        // the result is empty.
        val pc = javaPsiFacade.findClass(BASIC_TYPE_FQN, GlobalSearchScope.allScope(project))
            ?: return emptyList()
        // Hibernate's built-in types are skipped on request, except TextType
        val subclassModels = ClassInheritorsSearch.search(pc, scope, true).filter {
            // Keeps concrete classes only. The package check is an exact match, so classes in
            // subpackages of org.hibernate.type still pass. For example,
            // org.hibernate.type.StringType is dropped when defaults are ignored, while
            // org.hibernate.type.TextType is kept.
            it != null
                    && !it.isInterface
                    && !it.hasModifierProperty(PsiModifier.ABSTRACT)
                    && (ignoreHibernateDefaultTypes && (PsiUtil.getPackageName(it) != HIBERNATE_TYPE_PACKAGE || it.name == TEXT_TYPE)
                    || !ignoreHibernateDefaultTypes)
        }.mapNotNull { it.buildModel() }
        // Known user types are added regardless of scope and of ignoreHibernateDefaultTypes. Names
        // that do not resolve are dropped by mapNotNull.
        val userTypeModels = USER_TYPES.mapNotNull { getCustomTypeByFqn(it) }

        return subclassModels + userTypeModels
    }

    override fun getCustomTypeByFqn(typeFqn: String): HibernateCustomTypeModel? {
        val pc = javaPsiFacade.findClass(typeFqn, GlobalSearchScope.allScope(project))
            ?: return null
        return getCustomTypeByClass(pc)
    }

    override fun getCustomTypeByClass(psiClass: PsiClass): HibernateCustomTypeModel? {
        // Branch order decides the classification. A class inheriting several bases takes the
        // first match, so a subclass of the basic type is never modelled through ImmutableType or
        // UserType. Enum types get java.lang.Object as their mapped type without any generic
        // resolution.
        val immutableTypeFqn = IMMUTABLE_TYPES_FQN.firstOrNull { InheritanceUtil.isInheritor(psiClass, it) }
        return when {
            InheritanceUtil.isInheritor(psiClass, BASIC_TYPE_FQN) -> psiClass.buildModel()
            immutableTypeFqn != null -> psiClass.buildModel(immutableTypeFqn)
            InheritanceUtil.isInheritor(psiClass, ENUM_TYPE_FQN) -> HibernateCustomTypeModel("java.lang.Object", psiClass)
            InheritanceUtil.isInheritor(psiClass, USER_TYPE_FQN) -> psiClass.buildModel(USER_TYPE_FQN)
            InheritanceUtil.isInheritor(psiClass, BASIC_JAVA_TYPE_FQN) -> psiClass.buildModel(BASIC_JAVA_TYPE_FQN)
            else -> null
        }
    }

    override fun createCustomType(psiDirectory: PsiDirectory): List<PsiElement> {
        // The dialog is opened without a Java type or owning class. A cancelled dialog, or a
        // result of another creation-info kind, yields an empty list.
        val result = HibernateCustomTypeEditorDialog(project, psiDirectory, null, null, false).showAndGetResult()
        return if (result != null && result is CustomTypeCreationInfo) {
            val generator = HibernateCustomTypeGenerator.getInstance(project)
            generator.generateType(result)
        } else {
            emptyList<PsiElement>()
        }
    }


    override fun createForAttribute(psiDirectory: PsiDirectory, entityAttribute: EntityAttributePsi): CustomTypeModel? {
        val member = entityAttribute.member
        val containingClass = member.containingClass ?: return null
        val type = entityAttribute.type
        // The module of the target directory is what the Hibernate 6 check is run against.
        val module =  psiDirectory.module()

        val isHibernate6 = HProjectUtils.isHibernate6Project(project, module)
        // The two trailing flags are always opposite: true/false for Hibernate 6 projects,
        // false/true otherwise. The dialog can return either custom-type or converter creation
        // info.
        val creationInfo = HibernateCustomTypeEditorDialog(
            project, psiDirectory, type.fqn, containingClass,
            isHibernate6, !isHibernate6
        ).showAndGetResult() ?: return null
        if (creationInfo is CustomTypeCreationInfo) {
            val generator = HibernateCustomTypeGenerator.getInstance(project)
            // Only the first generated element is used.
            val pc = generator.generateType(creationInfo).firstOrNull() ?: return null
            // Opening the editor is queued with invokeLater, so it runs on the event thread after
            // this call has returned.
            ApplicationManager.getApplication().invokeLater {
                val descriptor = OpenFileDescriptor(project, pc.containingFile.virtualFile)
                FileEditorManager.getInstance(project).openEditor(descriptor, true)
            }
            // The model name is the attribute type's simple class name with a lowercase first
            // letter, e.g. LocalDate gives localDate. The result is null if buildModel cannot
            // resolve the mapped type.
            return pc.buildModel()
                ?.apply { name = StringUtil.decapitalize(type.className) }
        } else {
            val generator = JpaConverterGenerator.getInstance(project)
            // Any result that is not CustomTypeCreationInfo is taken as a converter request and
            // cast to JpaConverterCreationInfo.
            val pc = generator.generate(creationInfo as JpaConverterCreationInfo) ?: return null
            ApplicationManager.getApplication().invokeLater {
                val descriptor = OpenFileDescriptor(project, pc.containingFile.virtualFile)
                FileEditorManager.getInstance(project).openEditor(descriptor, true)
            }
            JpaConverterService.getInstance(project)
            return JpaConverterModel.getInstance(pc)
        }
    }

    /**
     * The converter is written to the entity only when one was created; a cancelled creation
     * leaves the entity as it is.
     */
    override fun createAndSet(psiDirectory: PsiDirectory, entityAttribute: EntityAttributePsi): CustomTypeModel? {
        // The attribute model is built from the attribute's current state before the dialog opens.
        val model = EntityAttributeModel(entityAttribute)
        val typeModel = createForAttribute(psiDirectory, entityAttribute) ?: return null
        model.converter = typeModel
        // Writes the whole attribute model, now carrying the converter, back into the entity's
        // PSI.
        EntityWriter.getInstance(entityAttribute.member).commitAttributeToPsi(entityAttribute.entity, model, entityAttribute.member)
        return typeModel
    }

    override fun getCustomTypesForEntityType(fqn: String): List<HibernateCustomTypeModel> {
        // Generic arguments are stripped, so java.util.List<String> is matched as java.util.List.
        val clearType = fqn.substringBefore("<")
        val psiElementFactory = PsiElementFactory.getInstance(project)
        val type = psiElementFactory.createTypeByFQClassName(clearType)
        // The search and the type checks run inside a read action. Hibernate's default types are
        // excluded here, apart from TextType.
        return runReadAction {
            getAllCustomTypes(true)
                .filter {
                    // A custom type matches if its Java type is a supertype of the entity type, or
                    // if the names are equal. For example, a type mapping java.lang.Object matches
                    // every entity type.
                    psiElementFactory.createTypeByFQClassName(it.javaTypeFqn).isAssignableFrom(type)
                            || it.javaTypeFqn == clearType
                }
        }
    }

    companion object {
        /**
         * Base classes used to classify and model types. BASIC_TYPE_FQN is also buildModel's
         * default parent.
         */
        const val BASIC_TYPE_FQN = "org.hibernate.type.AbstractSingleColumnStandardBasicType"
        const val USER_TYPE_FQN = "org.hibernate.usertype.UserType"
        const val BASIC_JAVA_TYPE_FQN = "org.hibernate.type.descriptor.java.BasicJavaType"
        const val ENUM_TYPE_FQN = "org.hibernate.type.EnumType"
        const val HIBERNATE_TYPE_PACKAGE = "org.hibernate.type"
        const val TEXT_TYPE = "TextType"

        /**
         * The same class names are checked under both package roots. ImmutableType therefore has
         * two candidates, and USER_TYPES holds eighteen names.
         */
        val BASE_PACKAGES = listOf("com.vladmihalcea.hibernate", "io.hypersistence.utils.hibernate")
        val IMMUTABLE_TYPES_FQN = BASE_PACKAGES.map { "$it.type.ImmutableType" }
        val USER_TYPES = BASE_PACKAGES.flatMap {
            listOf(
                "$it.type.basic.NullableCharacterType",
                "$it.type.basic.PostgreSQLCITextType",
                "$it.type.basic.PostgreSQLHStoreType",
                "$it.type.basic.PostgreSQLInetType",
                "$it.type.interval.PostgreSQLIntervalType",
                "$it.type.interval.PostgreSQLPeriodType",
                "$it.type.range.PostgreSQLRangeType",
                "$it.type.range.guava.PostgreSQLGuavaRangeType",
                "$it.type.interval.OracleIntervalDayToSecondType"
            )
        }

        /**
         * A real substitutor is computed only for generic or nested superclasses. Otherwise, or
         * when none is found, the empty substitutor is returned.
         */
        private fun getSuperClassSubstitutor(superClass: PsiClass, derivedClass: PsiClass, derivedSubstitutor: PsiSubstitutor): PsiSubstitutor {
            return if (superClass.hasTypeParameters() || superClass.containingClass != null) {
                TypeConversionUtil.getMaybeSuperClassSubstitutor(superClass, derivedClass, derivedSubstitutor)
                    ?: PsiSubstitutor.EMPTY
            } else PsiSubstitutor.EMPTY
        }

        /**
         * Computed through EntityUtil.raPsiCached. For example, a class extending
         * AbstractSingleColumnStandardBasicType<String> yields java.lang.String. Returns null if
         * the parent class is missing, has no type parameters, or is not a supertype of this
         * class.
         */
        fun PsiClass.buildModel(parentClassFqn: String = BASIC_TYPE_FQN): HibernateCustomTypeModel? {
           return EntityUtil.raPsiCached(this) {
               val project = getProject()
                val parentClass = HProjectUtils.getLibraryClassInAllScope(project, parentClassFqn) ?: return@raPsiCached null
                val typeParameters = parentClass.typeParameters
                if (typeParameters.isEmpty()) return@raPsiCached null
                val psiElementFactory = PsiElementFactory.getInstance(project)
                val classType = psiElementFactory.createType(this)
                if (!psiElementFactory.createType(parentClass).isAssignableFrom(classType)) return@raPsiCached null
                val substitutor = classType.resolveGenerics().substitutor
                val superSubstitutor = getSuperClassSubstitutor(parentClass, this, substitutor)
                // Only the first type parameter is read. If substitution yields null, no model is
                // built.
                val entityType = superSubstitutor.substitute(parentClass.typeParameters[0]) ?: return@raPsiCached null
                HibernateCustomTypeModel(entityType.canonicalText, this)
            }
        }
    }
}
