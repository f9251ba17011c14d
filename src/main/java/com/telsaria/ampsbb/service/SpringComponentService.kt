/*
 * Collects the Spring beans that can be injected in a project and turns them into palette items,
 * in one service per project. availableComponents chains services, project beans, repositories and
 * MyBatis mappers, then appends beans from every registered Extension and drops descriptors
 * without a PsiClass. Bean classes pass through createAutowireBeanClassItems, which also offers
 * each injectable supertype. An interface with zero or several component implementations becomes a
 * group of qualified, List and primary children. @Bean factory methods pass through
 * createAutowireBeanMethodItems, which adds qualifiers from the annotation names, or from the
 * method name when return types clash.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.isInGeneratedSources
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.getInjectableSuperTypes
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.palette.ProjectBeansPaletteContributor
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.palette.bean.EntityManagerItem
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassCategoryResolver
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.pluralForm
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.util.Query
import com.intellij.util.containers.orNull
import javax.swing.Icon

@Service(Service.Level.PROJECT)
class SpringComponentService(private val project: Project) {

    companion object {
        /**
         * Suffix added to the label of the unqualified child in an interface group, which injects
         * whichever implementation Spring treats as primary.
         */
        const val PRIMARY_IMPLEMENTATION = "(primary implementation)"
        /**
         * Suffix added to the label of the List child in an interface group, which injects every
         * implementation at once.
         */
        const val IMPLEMENTATIONS_COLLECTION = "(implementations collection)"

        fun getInstance(project: Project): SpringComponentService = project.service()
    }

    /**
     * The sequence is lazy, so each collector runs only when the chain is consumed by toList.
     * filterIsInstance keeps only SelectClassDescriptor entries. Any Item from a collector that is
     * not a descriptor is silently dropped here.
     */
    fun availableComponents(module: Module, searchScope: GlobalSearchScope): List<SelectClassDescriptor> =
        sequence {
            yieldAll(collectServices(searchScope))
            yieldAll(collectProjectBeansItems(module, searchScope))
            yieldAll(collectRepositories(module, searchScope))
            yieldAll(collectMyBatisMapper(searchScope))
        }
            .filterIsInstance<SelectClassDescriptor>()
            .let { p ->
                val extensionItems = Extension.EP.extensions.flatMap { it.collectBeans(project).toList() }
                // Extension beans come after the built-in ones and are collected again on every
                // call, because nothing is cached.
                p + extensionItems
            }
            .filterNot { it.psiClass == null }
            .toList()

    /**
     * Beans without a resolvable beanClass are removed before take, so limit counts classes that
     * actually came back.
     */
    fun collectProjectBeans(searchScope: GlobalSearchScope, limit: Int): List<PsiClass> {
        return BeanSearch.getInstance(project)
            .queryAllBeans(searchScope)
            .mapNotNull { it.beanClass }
            .take(limit)
            .toList()
    }

    private fun collectServices(searchScope: GlobalSearchScope) = BeanSearch.getInstance(project)
        .queryServices(searchScope)
        .toList()
        .let { createAutowireBeanClassItems(it, "Services", SpringIcons.BeanClasses.serviceIcon, searchScope) }

    /**
     * Returns an empty list when the Component annotation class cannot be found, because none of
     * the three sources below can be classified without it.
     */
    private fun collectProjectBeansItems(module: Module, searchScope: GlobalSearchScope): List<Item> {
        val beanInfoSearcher = BeanInfoSearcher.getInstance(project)

        val componentAnnotation =
            findLibraryClass(project, "org.springframework.stereotype.Component") ?: return emptyList()
        // The sources are: @Component classes, excluding annotation types and classes in generated
        // sources; @Bean methods; and configuration-properties classes of the module, wrapped
        // lazily.
        val allBeans = sequence<BeanInfo> {
            componentAnnotation.let { annotation ->
                AnnotatedElementsSearch.searchPsiClasses(annotation, searchScope)
                    .filter { !it.isAnnotationType && !it.isInGeneratedSources() }
                    .map { beanInfoSearcher.resolveBeanInfo(it) }
            }.let { yieldAll(it) }

            beanInfoSearcher.queryBeanMethods(searchScope)
                .asSequence()
                .let { yieldAll(it) }

            BeanSearch.getInstance(project)
                .queryConfigurationProperties(module.moduleScope)
                .map { LazyBeanClassInfo(it) }
                .let { yieldAll(it) }
        }.toList()
        // Datasource beans are split off so they get the "Data Access/Repositories" category and
        // the datasource icon instead of a per-class category.
        val dataBeans = allBeans.filter { ProjectBeansPaletteContributor.isDatasource(it) }
        // Subtracting the set removes every occurrence of a datasource bean, so none is listed
        // twice under two categories.
        val springBeans = allBeans - dataBeans.toSet()
        return (
                createBeanItems(springBeans, null, SpringIcons.BeanClasses.beanIcon, searchScope)
                        + createBeanRegistryItems(beanInfoSearcher.queryBeanRegistries(searchScope).asSequence())
                )
            .let {
                val beans = createBeanItems(dataBeans, "Data Access/Repositories", SpringIcons.Data.datasourcesIcon, searchScope)
                val mappers = MapStructSearch.getInstance(project).findMapStructMappers(module.moduleScope).map {
                    AutowireBeanItem(BeanInfoModel(it.name!!, it), "MapStruct Mappers")
                }
                val feignClients = FeignClientSearch.getInstance(project).findFeignClients(module.moduleScope).map {
                    AutowireBeanItem(BeanInfoModel(it.name!!, it), "Feign Clients")
                }
                // Final order is plain beans, registry beans, MapStruct mappers, data beans, then
                // Feign clients. distinct removes items that compare equal across these groups.
                it + mappers + beans + feignClients
            }.distinct()
    }

    private fun collectRepositories(module: Module, searchScope: GlobalSearchScope) = BeanSearch.getInstance(project)
        .queryRepositories(searchScope)
        .toList()
        .let {
            val categorizedBeans =
                it.map { AutowireBeanItem(it, "Data Access/Repositories", SpringIcons.BeanClasses.repositoryIcon) }

            // The EntityManager item is bound to the module and always heads the repository list,
            // even when no repositories are found.
            val entityManager = EntityManagerItem(project, "Data Access/Repositories").apply { this.module = module }
            listOf<Item>(entityManager) + categorizedBeans
        }

    /**
     * Returns a lazy Query rather than a list. availableComponents consumes it through yieldAll,
     * since a Query is iterable.
     */
    private fun collectMyBatisMapper(searchScope: GlobalSearchScope): Query<AutowireBeanItem> {
        return BeanSearch.getInstance(project)
            .queryMyBatisMappers(searchScope)
            .mapping { AutowireBeanItem(it, "Data Access/Repositories", SpringIcons.BeanClasses.repositoryIcon) }
    }

    /**
     * Each class is expanded to its injectable supertypes plus itself, then deduplicated. An
     * interface shared by two beans therefore yields one entry. When category is null, the
     * category is resolved per class.
     */
    private fun createAutowireBeanClassItems(
        psiClasses: List<PsiClass>,
        category: String?,
        icon: Icon,
        searchScope: GlobalSearchScope,
    ): List<AutowireBeanItem> =
        psiClasses.flatMap { it.getInjectableSuperTypes() + it }
            .distinct()
            .flatMap { psiClass ->
                val beanCategory = category ?: SpringClassCategoryResolver.classCategory(psiClass)
                // A concrete class gives one item, qualified by its stereotype, @Qualifier or
                // Named value.
                if (!psiClass.isInterface) {
                    listOf(
                        AutowireBeanItem(
                            psiClass,
                            beanCategory,
                            icon,
                            null,
                            null,
                            getQualifierName(psiClass, category)
                        )
                    )
                } else if (psiClass.methods.isNotEmpty()) {
                    // Interfaces with no methods are skipped by the else branch below, so only
                    // interfaces with methods get items.
                    calculateInterfaceItems(psiClass, beanCategory, icon, searchScope)
                } else {
                    listOf()
                }
            }

    private fun calculateInterfaceItems(psiClass: PsiClass, beanCategory: String, icon: Icon, searchScope: GlobalSearchScope): List<AutowireBeanItem> {
        val children = mutableListOf<AutowireBeanItem>()

        // Deep search: indirect implementations in the scope count too, but only those that
        // BeanSearch considers components.
        val implementations = ClassInheritorsSearch.search(psiClass, searchScope, true)
            .filter(BeanSearch::isComponent)

        // With exactly one implementation no qualifier is needed, so the plain interface item is
        // returned. Zero or two or more implementations fall through to the grouped form.
        if (implementations.size == 1) {
            return listOf(AutowireBeanItem(psiClass, beanCategory, icon))
        }

        for (implementation in implementations) {
            // Each child is qualified by the bean name that BeanParser derives for that
            // implementation. For example, two components implementing PaymentGateway give two
            // qualified children, followed by the List and primary children, for four in all.
            val qualifierName = BeanParser.getInstance(psiClass.project).getBeanName(implementation)
            val beanItem =
                AutowireBeanItem(psiClass, beanCategory, icon, qualifierName, null, qualifierName)
            beanItem.beanClassName = psiClass.name
            children.add(beanItem)
        }
        // The decapitalized plural of the interface name becomes the variable name for the list
        // injection: "OrderHandler" becomes the plural form of "orderHandler".
        val beanName = psiClass.name?.decapitalize()?.pluralForm()
        val allImplementationItem = AutowireBeanItem(
            psiClass,
            beanCategory,
            icon,
            beanName,
            wrapType = RepositoryMethodModel.WrapType.List
        )
        allImplementationItem.beanClassName = "List<" + psiClass.name + "> $IMPLEMENTATIONS_COLLECTION"
        children.add(allImplementationItem)

        val interfaceItem = AutowireBeanItem(psiClass, beanCategory, icon)
        interfaceItem.beanClassName = "${psiClass.name} $PRIMARY_IMPLEMENTATION"
        children.add(interfaceItem)

        // Only this parent item is returned. It shows the interface icon and carries the children
        // built above.
        return listOf(AutowireBeanItem(psiClass, beanCategory, AllIcons.Nodes.Interface, children = children))
    }

    private fun getQualifierName(psiClass: PsiClass, category: String?): String? {
        // TODO: use SpringClassCategoryResolver to detect the category type instead
        val componentFqn = if (category == "Services")
            "org.springframework.stereotype.Service"
        else
            "org.springframework.stereotype.Component"
        return getAnnotationValue(psiClass, componentFqn)
            ?: getAnnotationValue(psiClass, "org.springframework.beans.factory.annotation.Qualifier")
            ?: javaEEAnnotationValue(psiClass)
    }

    private fun javaEEAnnotationValue(psiClass: PsiClass): String? {
        // The Named annotation's FQN is resolved for the class's module. If none is available, no
        // qualifier comes from it.
        val annotationFqn = JavaEeClasses.Inject.Named.getFqnOptional(psiClass.project, psiClass.module()).orNull()
        return if (annotationFqn != null) getAnnotationValue(psiClass, annotationFqn) else null
    }

    private fun getAnnotationValue(psiClass: PsiClass, annotationFqn: String): String? {
        return psiClass.getAnnotation(annotationFqn)
            ?.let { AnnotationUtil.getStringAttributeValue(it, "value") }
            // an empty value is treated as absent
            ?.ifEmpty { null }
    }

    private fun createBeanItems(
        beans: List<BeanInfo>,
        category: String?,
        icon: Icon,
        searchScope: GlobalSearchScope
    ): List<AutowireBeanItem> {
        // Beans without an init method are plain classes. Those with one are @Bean factory methods
        // and are handled separately below.
        val classes = beans.filter { it.initMethod == null }
            .mapNotNull(BeanInfo::beanClass)
            .let { createAutowireBeanClassItems(it, category, icon, searchScope) }

        val methods = beans.filter { it.initMethod != null }
            .let { createAutowireBeanMethodItems(it, category, icon) }
        return classes + methods
    }

    private fun createBeanRegistryItems(beans: Sequence<BeanInfo>) = buildList {
        val beanFqnTypes = beans.map { it.beanFqn }
        val icon: Icon = SpringIcons.BeanClasses.beanIcon

        for (beanInfo in beans) {
            val beanClass = beanInfo.beanClass ?: continue

            // Registry beans without a class or without a resolvable category are skipped.
            val beanCategory = SpringClassCategoryResolver.classCategory(beanClass) ?: continue
            if (beanInfo.beanName.isEmpty()) {
                val qualifierName = if (beanFqnTypes.count { it == beanInfo.beanFqn } > 1) beanInfo.beanName else null
                add(AutowireBeanItem(
                    beanInfo,
                    beanCategory,
                    icon,
                    qualifierName
                ))
            } else {
                // A named registry bean always uses its own name as the qualifier.
                add(AutowireBeanItem(
                    beanInfo,
                    beanCategory,
                    icon,
                    beanInfo.beanName
                ))
            }
        }
    }

    private fun createAutowireBeanMethodItems(
        beans: List<BeanInfo>,
        category: String?,
        icon: Icon
    ) = buildList {
        // Collects the canonical return types of all method beans, so clashes between @Bean
        // methods of the same type can be detected.
        val beanFqnTypes = beans.mapNotNull { it.initMethod?.returnType?.canonicalText }

        for (beanInfo in beans) {
            val initMethod = beanInfo.initMethod ?: continue
            val annotation = initMethod.getAnnotation("org.springframework.context.annotation.Bean") ?: continue
            // Merging name and value into a set means a name given in both attributes yields only
            // one item.
            val names = (StudioAnnotationUtil.getArrayAttributeValue(annotation, "name") +
                    StudioAnnotationUtil.getArrayAttributeValue(annotation, "value")).toSet()

            // An explicit category wins. Otherwise the bean class's category is used, and if that
            // is absent the bean is skipped.
            val beanCategory = category ?: beanInfo.beanClass?.let(SpringClassCategoryResolver::classCategory)
            ?: continue
            if (names.isEmpty()) {
                // Without explicit names, a method is qualified by its own name only when another
                // method returns the same type. Two @Bean methods returning DataSource get their
                // method names; a lone one gets no qualifier.
                val qualifierName = if (beanFqnTypes.count { it == initMethod.returnType?.canonicalText } > 1) initMethod.name else null
                add(
                    AutowireBeanItem(
                        beanInfo,
                        beanCategory,
                        icon,
                        qualifierName
                    )
                )
            } else {
                // Each non-empty alias becomes its own item, qualified by that alias.
                names.forEach {
                    if (!it.isNullOrEmpty()) {
                        add(AutowireBeanItem(
                            beanInfo,
                            beanCategory,
                            icon,
                            it
                        ))
                    }
                }
            }
        }
    }

    /**
     * Lets other plugins add palette beans through the extension point below. availableComponents
     * appends whatever collectBeans returns.
     */
    fun interface Extension {
        fun collectBeans(project: Project): Sequence<SelectClassDescriptor>

        companion object {
            val EP: ExtensionPointName<Extension> =
                ExtensionPointName<Extension>("com.telsaria.ampsbb.springComponentServiceExtension")
        }
    }
}
