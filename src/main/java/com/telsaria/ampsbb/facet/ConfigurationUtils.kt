/*
 * Builds the combo-box rows that facet dialogs use to pick or create Spring configuration classes,
 * data sources and bean interfaces. Each Row extension gathers candidates through a project search
 * service and fills a ClassComboBoxWithAddButton or DatasourceComboBoxWithAddButton with them. It
 * also hands the add button a factory that opens a creation dialog or returns a template data
 * source. Dialogs for new classes are anchored in the directory of the first matching
 * configuration class, or in the directory guessDirectory returns for the module.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.backend.config.SpringConfigurationSearch
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.guessDirectory
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampjpb.util.module as moduleOf
import com.telsaria.ampsbb.facet.datasource.DataAccess
import com.telsaria.ampsbb.facet.datasource.DatasourceComboBoxWithAddButton
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.palette.ProjectBeansPaletteContributor
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.CreateClassDialog
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns
import com.intellij.util.CommonProcessors

internal fun Row.configurationClassComboBox(
    project: Project,
    module: Module,
    defaultClassName: String,
    isInTestDirectory: Boolean = false,
    configurationsFilter: (PsiClass) -> Boolean = { true }
): Cell<ClassComboBoxWithAddButton> {
    // Searches the whole project scope, then keeps only classes whose module equals the given one.
    // configurationsFilter is applied later, so it narrows the listed items but not the class that
    // picks sourceRoot.
    val configurations = CommonProcessors
        .CollectProcessor<PsiClass>()
        .also {
            SpringConfigurationSearch.getInstance(project)
                .walkConfigurationClasses(GlobalSearchScope.projectScope(project), it)
        }
        .results
        .filter { it.moduleOf() == module }

    val configurationClass = with(configurations) {
        // In test mode the anchor class must lie under a test root. If none does, the result is
        // null and the directory falls back to guessDirectory.
        if (isInTestDirectory) {
            firstOrNull { it.containingFile.isInTestRoot() }
        } else {
            firstOrNull()
        }
    }

    // New classes go next to the chosen configuration class, and guessDirectory receives the same
    // test flag.
    val sourceRoot = configurationClass
        ?.containingFile
        ?.containingDirectory
        ?: project.guessDirectory(module, isInTestDirectory)

    return cell(
        ClassComboBoxWithAddButton.create {
            CreateClassDialog(project, sourceRoot!!, defaultClassName)
        }.apply {
            classComboBox.columns(18)
            addItems(
                configurations.filter(configurationsFilter).map { config ->
                    ExistingClassInfo(config)
                }
            )
        }
    )
}

internal fun Row.datasourceComboBox(
    project: Project,
    module: Module,
    propertySource: PropertySource?,
    dsFilter: (SpringDataSource) -> Boolean = { true }
): Cell<DatasourceComboBoxWithAddButton> {
    // dsFilter runs before the list reaches the field, so filtered-out sources are neither shown
    // nor counted when the template name is chosen.
    val dataSources = SpringDataSourceManager.getInstance(project)
        .collectDataSources(module)
        .filter(dsFilter)

    return cell(
        createDataSourceComboBoxField(module, propertySource, dataSources)
    ).apply {
        component.datasourceComboBox.columns(18)
    }
}

internal fun createDataSourceComboBoxField(
    module: Module,
    propertySource: PropertySource?,
    dataSources: List<SpringDataSource>,
    selectedDataSource: SpringDataSource? = null
) = DatasourceComboBoxWithAddButton.create(DataAccess.DATA_JPA, propertySource) {
    // The template name depends on the filtered list: an empty list gives "dataSource", and one or
    // more entries give "usersDataSource".
    val dsName = if (dataSources.isEmpty()) "dataSource" else "usersDataSource"
    createDataSourceTemplate(dsName, module)
}.apply {
    addItems(dataSources)
    // Without an explicit selection the first listed source is selected, and null is passed when
    // the list is empty.
    setSelectedItem(selectedDataSource ?: dataSources.firstOrNull())
}

/**
 * Returns a fresh SpringDataSource for the add button, preset with an H2 in-memory URL and fixed
 * user credentials.
 */
private fun createDataSourceTemplate(dsName: String, module: Module): SpringDataSource =
    SpringDataSource(dsName, module).also {
        it.dbProperties = DbProperties.create("jdbc:h2:mem:usersdb", DbType.H2)
            .apply {
                setUser("sa")
                setPassword("")
            }
    }

internal fun Row.interfaceClassComboBox(
    project: Project,
    targetDirectory: PsiDirectory,
    module: Module?,
    defaultClassName: String
): Cell<ClassComboBoxWithAddButton> = cell(
    ClassComboBoxWithAddButton.create {
        CreateClassDialog(
            project = project,
            psiDirectory = targetDirectory,
            defaultClassName = defaultClassName,
            title = "New Interface",
            fieldCaption = "Interface name:",
            typeClass = "Interface"
        )
    }.apply {
        // A null module makes collectInterfacesFromBeans return an empty list, so the combo then
        // only offers creating a new interface.
        val interfaces = collectInterfacesFromBeans(project, module)

        addItems(interfaces.map(::ExistingClassInfo))
        classComboBox.apply {
            columns(18)
            renderer = InterfaceFieldRenderer()
        }
    }
)

/**
 * Takes the bean classes of module beans that have no init method and are not data sources, and
 * appends the services found in the module's wider scope. Each class is then mapped to its single
 * qualifying interface. For example, a class with one project interface that has methods plus one
 * interface without methods contributes the first; with two interfaces that have methods it
 * contributes nothing. distinct drops repeats when classes share an interface.
 */
private fun collectInterfacesFromBeans(project: Project, module: Module?): List<PsiClass> {
    if (module == null) return emptyList()

    return BeanSearch.getInstance(project)
        .queryAllBeans(module.moduleScope)
        .filter { bean ->
            bean.initMethod == null
                    && !ProjectBeansPaletteContributor.isDatasource(bean)
        }
        .mapNotNull { it.beanClass }
        .toList()
        .run {
            plus(
                BeanSearch.getInstance(module.project)
                    .queryServices(module.getModuleWithDependenciesAndLibrariesScope(false))
                    .toList()
            )
        }
        // a class contributes an interface only when it has exactly one project interface with methods
        .mapNotNull { psiClass ->
            psiClass.interfaces.filter { psiInterface ->
                psiInterface.moduleOf() != null
                        && psiInterface.methods.isNotEmpty()
            }.singleOrNull()
        }
        .distinct()
}


/**
 * Unlike the overload above, searches only the given module's scope, has no test-root handling or
 * filter, and proposes "KafkaConfiguration" as the new class name.
 */
internal fun Row.configurationClassComboBox(
    module: Module
): Cell<ClassComboBoxWithAddButton> {
    val project = module.project
    val configurations = module.let { module ->
        CommonProcessors
            .CollectProcessor<PsiClass>()
            .also {
                SpringConfigurationSearch.getInstance(project)
                    .walkConfigurationClasses(GlobalSearchScope.moduleScope(module), it)
            }
            .results
    }

    val sourceRoot = configurations.firstOrNull()
        ?.containingFile
        ?.containingDirectory
        ?: project.guessDirectory(module)

    return cell(
        ClassComboBoxWithAddButton.create {
            CreateClassDialog(project, sourceRoot!!, defaultClassName = "KafkaConfiguration")
        }.apply {
            addItems(configurations.map { config ->
                ExistingClassInfo(config)
            })
        }
    )
}
