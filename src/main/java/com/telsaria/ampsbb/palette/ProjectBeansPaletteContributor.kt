/*
 * Builds the palette entries for Spring beans visible from the current file's module. findItems
 * picks a search scope from the session flag, queries every non-skipped bean and splits them into
 * DataSource inheritors and the rest. It turns each group into autowire items through
 * createBeanItems, and adds MapStruct mappers as a third group. Beans without an init method
 * become class-based items, while those with one become method-based items named after their @Bean
 * names. The combined list is deduplicated and sorted by category, then caption.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanInfoModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassCategoryResolver
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil
import javax.swing.Icon

class ProjectBeansPaletteContributor : BaseSpringPaletteContributor() {

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val module = ModuleUtil.findModuleForFile(session.psiFile) ?: return emptyList()

        // When the session has no value for SEARCH_IN_LIBRARIES it counts as false, so only the
        // module's own sources are searched unless the flag is set.
        val searchInLibraries = session.get(SEARCH_IN_LIBRARIES) { false }
        val scope = if (searchInLibraries) {
            module.getModuleWithDependenciesAndLibrariesScope(false)
        } else {
            module.getModuleScope(false)
        }
        val allBeans = BeanSearch.getInstance(module.project).queryAllBeans(scope)
            .filterNot(BeanInfo::isSkipped)
            .toList()
        val springBeans = allBeans
            .filterNot(::isDatasource)
        val dataBeans = allBeans
            .filter(::isDatasource)
        val classItems = createBeanItems(springBeans, null, SpringIcons.BeanClasses.beanIcon)
        val dataItems = createBeanItems(dataBeans, DATA_ACCESS, SpringIcons.Data.datasourcesIcon)
        // Mappers are always searched in the module scope, whatever the library flag says, and
        // mapper.name!! throws for a mapper class with no name.
        val mapstructItems = MapStructSearch.getInstance(module.project)
            .findMapStructMappers(module.moduleScope)
            .map { mapper ->
                AutowireBeanItem(
                    BeanInfoModel(
                        mapper.name!!,
                        mapper
                    ),
                    MAPPERS,
                    SpringIcons.BeanClasses.beanIcon
                )
            }
        // The sort key joins category and caption with a dash, as in "MapStruct
        // Mappers-UserMapper", so items group by category first; distinct relies on the items' own
        // equality.
        return (classItems + mapstructItems + dataItems).asSequence()
            .distinct()
            .sortedBy { "${it.category}-${it.caption}" }
            .toList()
    }

    private fun createBeanItems(
        beans: List<BeanInfo>,
        category: String?,
        icon: Icon
    ): List<AutowireBeanItem> {
        // A bean with no init method and a null beanClass is dropped here by mapNotNull.
        val classes = createAutowireBeanItems(
            beans
                .filter { it.initMethod == null }
                .mapNotNull { it.beanClass },
            category,
            icon
        )
        val methods = createAutowireBeanMethodItems(
            beans.filter { it.initMethod != null },
            category,
            icon
        )
        return classes + methods
    }

    private fun createAutowireBeanMethodItems(
        beans: List<BeanInfo>,
        category: String?,
        icon: Icon,
    ): List<AutowireBeanItem> {
        val result = mutableListOf<AutowireBeanItem>()
        // The return types collected here let duplicates be counted below; a bean whose return
        // type is unresolved adds nothing to this list.
        val beanFqnTypes = beans.mapNotNull { it.initMethod?.returnType?.canonicalText }
        for (bean in beans) {
            // KafkaTemplate beans are not offered
            if (bean.beanFqn == "org.springframework.kafka.core.KafkaTemplate") {
                continue
            }
            val initMethod = bean.initMethod ?: continue
            val annotation = initMethod.getAnnotation("org.springframework.context.annotation.Bean") ?: continue
            // The name and value attributes are merged into a set, so a name given in both
            // produces a single item.
            val names = (StudioAnnotationUtil.getArrayAttributeValue(annotation, "name") +
                    StudioAnnotationUtil.getArrayAttributeValue(annotation, "value")).toSet()
            // With a null category, the category is resolved from the bean class; a bean whose
            // class is null or resolves to no category is skipped.
            val beanCategory = category ?: bean.beanClass
                ?.let(SpringClassCategoryResolver::classCategory)
                ?: continue
            if (names.isEmpty()) {
                // For example, two @Bean methods that both return JdbcTemplate give typeCount 2,
                // so each item carries its method name as an alias to tell them apart; a lone
                // method gets a null alias.
                val typeCount = beanFqnTypes.count { it == initMethod.returnType?.canonicalText }
                // if autowire candidate have double types
                var jdbcTemplateAlias: String? = null
                if (typeCount > 1) {
                    jdbcTemplateAlias = initMethod.name
                }
                result.add(
                    AutowireBeanItem(
                        bean,
                        beanCategory,
                        icon,
                        jdbcTemplateAlias
                    )
                )
                continue
            }
            // One item is added per non-empty declared name, so a bean named both "a" and "b"
            // appears twice.
            for (name in names) {
                if (name.isNullOrEmpty()) {
                    continue
                }
                result.add(
                    AutowireBeanItem(
                        bean,
                        beanCategory,
                        icon,
                        name
                    )
                )
            }
        }
        return result
    }

    /**
     * Tries the Component value first, then Qualifier, then javaEEAnnotationValue; the first
     * non-null result wins.
     */
    override fun getQualifierName(psiClass: PsiClass): String? {
        return getAnnotationValue(psiClass, "org.springframework.stereotype.Component")
            ?: getAnnotationValue(psiClass, "org.springframework.beans.factory.annotation.Qualifier")
            ?: javaEEAnnotationValue(psiClass)
    }

    companion object {
        const val PROJECT_BEANS = "Declared Beans"
        const val MAPPERS = "MapStruct Mappers"
        const val DATA_ACCESS = "Data Access/Repositories"
        /**
         * Beans whose class inherits javax.sql.DataSource are placed in the Data Access category
         * by findItems.
         */
        fun isDatasource(it: BeanInfo): Boolean {
            return InheritanceUtil.isInheritor(it.beanClass, "javax.sql.DataSource")
        }
    }
}
