/*
 * Generates JPA-backed user storage for Spring Security in an IDE project, as one write command
 * run after the build system refreshes. It first creates or reuses an authority entity, then a
 * user entity, then a JpaRepository for the user entity, and finally adds a user details service
 * bean method to the security configuration class. New entities are built by adding attributes to
 * an EntityModel before EntityCreator runs; TemplateHelper then adds interfaces and method text to
 * the created PSI class. The authority class must exist before the user entity, because the user's
 * many-to-many association points at it.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.JpaUserStorageModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.ui.create.clazz.StubClassInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.startOffset
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement

/**
 * Subclasses supply the source text of every generated method and the getAuthority element; this
 * base class sets the order of generation and inserts the results into the PSI.
 */
abstract class AbstractJpaUserStorageConfigurer(model: SpringSecurityConfigurationModel,
                                                hModule: HModule,
                                                parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent) {

    /**
     * The PSI edits run inside WriteCommandAction, which IntelliJ requires for changing documents
     * and PSI. They are deferred with doAfterBuildSystemRefresh.
     */
    override fun doConfigure() {
        doAfterBuildSystemRefresh {
            WriteCommandAction.runWriteCommandAction(project, Runnable {
                createCodeSnippet()
            })
        }
    }

    /**
     * Stops silently if there is no JpaUserStorageModel, no source roots, no user class, or no
     * created repository. A missing authority or configuration class only skips the steps that
     * depend on it.
     */
    fun createCodeSnippet() {
        val userStorageModel = model.securityModels
            .find { it is JpaUserStorageModel } as JpaUserStorageModel? ?: return
        val sourceRoots = userStorageModel.sourceRoots ?: return
        val repositoryPackage = userStorageModel.storagePackage

        // An EntityModel means a new class is generated and an ExistingClassInfo reuses its class.
        // Any other value gives null, so the user entity later gets the subclass's getAuthorities
        // method instead of an association field.
        val psiAuthorityClass: PsiClass? = when (val authorityClassInfo = userStorageModel.authorityClassInfo) {
            is EntityModel -> createAuthoritiesClass(authorityClassInfo, model.configurationContext.sourceLanguage)
            is ExistingClassInfo -> authorityClassInfo.psiClass
            else -> null
        }

        val psiEntityClass: PsiClass = when (val userClassInfo = userStorageModel.userClassInfo) {
            is EntityModel -> createUserDetailsEntityClass(userClassInfo, psiAuthorityClass, model.configurationContext.sourceLanguage)
            is ExistingClassInfo -> userClassInfo.psiClass
            else -> null
        } ?: return
        val entityRepository = createEntityRepository(sourceRoots, repositoryPackage, psiEntityClass, model.configurationContext.sourceLanguage) ?: return

        // A StubClassInfo yields null and skips the service method, while a null class info
        // aborts. For a NewClassInfo the class is looked up by its fully qualified name.
        val psiConfigurationClass: PsiClass? = when (val configurationClassInfo = model.configurationContext.classInfo) {
            is ExistingClassInfo -> configurationClassInfo.psiClass
            is NewClassInfo -> configurationClassInfo.fqn?.toPsiType(project).toPsiClass()
            is StubClassInfo -> null
            null -> return
        }

        psiConfigurationClass?.let {
            createUserDetailsService(it, entityRepository, psiEntityClass)
        }
    }

    /**
     * Injects the repository into the configuration class under a decapitalized name, then appends
     * the service method that uses that name. For example, UserRepository is injected as
     * userRepository.
     */
    private fun createUserDetailsService(configurationClass: PsiClass, repository: PsiClass, userEntityClass: PsiClass) {
        val userEntityFqn = userEntityClass.qualifiedName ?: return
        // A name that is already taken by a method in the configuration class is replaced with a
        // unique variant, so an existing jpaUserDetailsService method is not clashed with.
        val methodName = "jpaUserDetailsService".ensureUniqueIn(configurationClass.methods.map { it.name }.toSet())
        // The fallback is used only when the repository class has no name.
        val repositoryName = repository.name?.decapitalize() ?: "userRepository"

        BeanInjector.getInstance(project, configurationClass)
            .injectBean(configurationClass, repository, repositoryName)

        TemplateHelper.getInstance(configurationClass)?.let {
            val method = it.createMethodFromText(
                getUserDetailsServiceMethodText(methodName, userEntityFqn, repositoryName).trim(),
                configurationClass
            )

            // Inserting at the start offset of the closing brace places the method at the end of
            // the class body. getOrCreateRBrace is assumed non-null here.
            it.addElementToClass(
                configurationClass,
                method,
                it.getOrCreateRBrace(configurationClass)!!.startOffset
            )?.shortenReferences()
        }
    }

    /**
     * Create class from entity model
     * Add name field, getAuthority implementation and implements GrantedAuthority
     */
    private fun createAuthoritiesClass(authorityClassModel: EntityModel, language: SourceLanguage): PsiClass? {
        // Column AUTHORITY, unique, length 50. The field name "name" must match the argument later
        // passed to createGetAuthorityMethod.
        val nameAttribute = EntityAttributeModel("name", Datatypes.BasicDatatype.String, EntityAttribute.MappingType.DATATYPE, "AUTHORITY")
        nameAttribute.setUnique(true)
        nameAttribute.setLength("50")
        // This changes the caller's model, so calling this twice with the same model would add the
        // attribute twice.
        authorityClassModel.attributes.add(nameAttribute)

        val result = EntityCreator.getInstance(project)
            .create(null, authorityClassModel, getDirectoryByPackageName(authorityClassModel.packageName), language)

        // Only the first class in the created entity file is used. The result is null when
        // creation fails.
        return result?.entity?.classes?.firstOrNull()?.also { authorityClass ->
            val templateHelper = TemplateHelper.getInstance(authorityClass)
            templateHelper?.addInterfaceToClass(authorityClass, "org.springframework.security.core.GrantedAuthority")
            templateHelper?.let {
                it.addElementToClass(
                    authorityClass,
                    createGetAuthorityMethod("name", authorityClass),
                    it.getOrCreateRBrace(authorityClass)!!.startOffset
                )
            }
            templateHelper?.shortenReferences(authorityClass)
        }
    }

    /**
     * Returns the getAuthority member for the created authority class, reading the field given by
     * fieldName.
     */
    abstract fun createGetAuthorityMethod(fieldName: String, resultClass: PsiClass): PsiElement

    /**
     * The name is the entity name plus Repository, for example User gives UserRepository, or
     * UserRepository1 if that class already exists in the project.
     */
    private fun createEntityRepository(sourceRoots: PsiDirectory, repositoryPackage: String?, psiEntityClass: PsiClass, language: SourceLanguage): PsiClass? {
        val repository = RepositoryCreator.Repository()
        repository.className = generateUniqueName(repositoryPackage, psiEntityClass.name + "Repository")
        repository.packageName = repositoryPackage
        repository.repositoryFqn = "org.springframework.data.jpa.repository.JpaRepository"
        repository.entity = EntityPojoBean(EntityPsi.getInstance(psiEntityClass))

        val result = RepositoryCreator.getInstance(project)
            .create(repository, DirectoryUtil.findOrCreatePackageDirectory(sourceRoots, repositoryPackage.orEmpty()), language).toUElement(UFile::class.java)
        val repositoryClass = result?.classes?.firstOrNull()?.javaPsi ?: return null

        // References are shortened once for the generated class and again after the lookup method
        // is added.
        TemplateHelper.getInstance(repositoryClass)?.shortenReferences(repositoryClass)

        val templateHelper = TemplateHelper.getInstance(repositoryClass)
        templateHelper?.let { helper ->
            helper.createMethodFromText(
                userSearchRepositoryMethod(psiEntityClass), repositoryClass
            )?.also {
                // Only the inserted method is reformatted, not the whole repository class.
                helper.addElementToClass(repositoryClass, it, helper.getOrCreateRBrace(repositoryClass)!!.startOffset)
                    ?.also { method -> CodeStyleManager.getInstance(repositoryClass.project).reformat(method) }
            }
        }
        templateHelper?.shortenReferences(repositoryClass)

        return repositoryClass
    }

    /**
     * Create class from entity model
     * Add isEnabled and getAuthorities methods and implements UserDetails
     */
    private fun createUserDetailsEntityClass(entityModelClass: EntityModel, authorityClass: PsiClass?, language: SourceLanguage): PsiClass? {
        // Attributes must be added to the model before EntityCreator runs, so the generated class
        // contains their fields.
        addDefaultUserAttributes(entityModelClass, authorityClass)

        val resultClass = EntityCreator.getInstance(project)
            .create(null, entityModelClass, getDirectoryByPackageName(entityModelClass.packageName), language)
            ?.entity?.classes?.firstOrNull() ?: return null

        // Without a TemplateHelper the method returns null after the entity file has already been
        // created, and createCodeSnippet then stops.
        val templateHelper = TemplateHelper.getInstance(resultClass) ?: return null
        templateHelper.addInterfaceToClass(resultClass, "org.springframework.security.core.userdetails.UserDetails")

        templateHelper.addElementToClass(
            resultClass,
            templateHelper.createMethodFromText(getUserIsEnabledMethod(), resultClass),
            templateHelper.getOrCreateRBrace(resultClass)!!.startOffset
        )?.also { CodeStyleManager.getInstance(project).reformat(it) }

        // A template getAuthorities method is needed only when there is no authority class.
        // Otherwise the authorities association added in addDefaultUserAttributes backs the user's
        // authorities.
        if (authorityClass == null) {
            templateHelper.addElementToClass(
                resultClass,
                templateHelper.createMethodFromText(getUserAuthoritiesMethod(), resultClass),
                templateHelper.getOrCreateRBrace(resultClass)!!.startOffset
            )?.also { CodeStyleManager.getInstance(project).reformat(it) }
        }

        // Subclasses can override this hook, for example to use authorityClass. The default passes
        // null to implementMethods.
        templateHelper.implementMethodsUserDetailsEntityClass(resultClass, authorityClass)

        TemplateHelper.getInstance(resultClass)?.shortenReferences(resultClass)
        // The whole class is reformatted through its navigation element, and only when that
        // element is writable.
        resultClass.navigationElement.let {
            if (it.isWritable) {
                CodeStyleManager.getInstance(project).reformat(it)
            }
        }
        return resultClass
    }

    open fun TemplateHelper.implementMethodsUserDetailsEntityClass(resultClass: PsiClass, authorityClass: PsiClass?) {
        implementMethods(resultClass, null)
    }

    /**
     * Adds username (unique, length 50), password (length 500) and enabled columns. When there is
     * an authority class it also adds a lazy, owning many-to-many Set through a join table with
     * batch size 50. Every call appends to the model again.
     */
    private fun addDefaultUserAttributes(entityModelClass: EntityModel, authorityClass: PsiClass?) {
        val usernameAttribute = EntityAttributeModel("username", Datatypes.BasicDatatype.String, EntityAttribute.MappingType.DATATYPE, "USERNAME")
            .apply {
                setUnique(true)
                setLength("50")
            }
        entityModelClass.attributes.add(usernameAttribute)

        val passwordAttribute = EntityAttributeModel("password", Datatypes.BasicDatatype.String, EntityAttribute.MappingType.DATATYPE, "PASSWORD")
            .apply { setLength("500") }
        entityModelClass.attributes.add(passwordAttribute)

        val enabledAttribute = EntityAttributeModel("enabled", Datatypes.BasicDatatype.Boolean, EntityAttribute.MappingType.DATATYPE, "ENABLED")
        entityModelClass.attributes.add(enabledAttribute)

        authorityClass?.let {
            val authoritiesAttribute = EntityAttributeModel("authorities", EntityPsi.getInstance(authorityClass), EntityAttribute.MappingType.ASSOCIATION)
                .apply {
                    setFetchType(EntityAttribute.FetchType.LAZY)
                    setCardinality(EntityAttribute.Cardinality.MANY_TO_MANY)
                    setAssociationType(AssociationType.JoinTableMtM)
                    setCollectionType(Datatypes.CollectionDatatype.Set)
                    setPersistent(true)
                    setOwner(true)
                    setBatchSize(50)
                }
            // The attribute is marked as the owning side before it joins the model's attribute
            // list.
            EntityUtil.makeAttributeOwner(authoritiesAttribute, null, entityModelClass, project)
            entityModelClass.attributes.add(authoritiesAttribute)
        }

        // The index name and the USERNAME column are fixed and do not depend on the entity's name.
        entityModelClass.indexes.add(
            Index("idx_securityuser_username", linkedSetOf("USERNAME"), false, false)
        )
    }

    private fun getDirectoryByPackageName(packageName: String): PsiDirectory {
        // Always uses the module's first source root; first() throws if the module has no source
        // roots.
        val sourceRootDir = hModule.sourceRoots.first()
        return DirectoryUtil.findOrCreatePackageDirectory(sourceRootDir, packageName)
    }

    /**
     * Returns the preset name when it is free, otherwise appends 1, 2, 3 and so on. For example,
     * if Foo and Foo1 both exist, Foo2 is returned. The post-increment makes 1 the first suffix
     * tried.
     */
    protected fun generateUniqueName(packageFqn: String?, presetElementName: String): String {
        if (nameIsAvailable(packageFqn, presetElementName)) {
            return presetElementName
        }

        var i = 1
        var name = presetElementName + i++
        while (!nameIsAvailable(packageFqn, name)) {
            name = presetElementName + i++
        }
        return name
    }

    /**
     * A name counts as taken only if a class with that qualified name exists in project scope.
     * Library classes are not counted.
     */
    private fun nameIsAvailable(packageFqn: String?, elementName: String): Boolean {
        val psiFacade = JavaPsiFacade.getInstance(project)
        return slowOrNonBlocking {
            psiFacade.findClass(StringUtil.getQualifiedName(packageFqn, elementName), GlobalSearchScope.projectScope(project)) == null
        }
    }

    /**
     * Returns the full method text. createUserDetailsService trims it before parsing it into the
     * configuration class.
     */
    abstract fun getUserDetailsServiceMethodText(methodName: String, userFqn: String, repositoryName: String): String

    abstract fun getUserAuthoritiesMethod(): String

    abstract fun getUserIsEnabledMethod(): String

    /**
     * Returns the text of the lookup method that createEntityRepository adds to the generated
     * repository.
     */
    abstract fun userSearchRepositoryMethod(psiEntityClass: PsiClass): String
}
