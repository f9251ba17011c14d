/*
 * Holds the observable state of a form that configures a CRUD REST controller, and keeps the
 * repository, entity, DTO, filter, proxy service and pagination choices consistent with each
 * other. Properties come from one PropertyGraph, and afterChange listeners chain them together: a
 * repository selection starts a cancellable coroutine that resolves the entity and then, on the
 * EDT, refreshes DTOs, resource path, filters and pagination availability. Each such coroutine is
 * a child of modelUpdateJob, so joinModelUpdates can wait for pending updates. Settings-backed
 * properties are written back only when notifyViewApplied runs. Subclasses supply the source root
 * directory, module and creation directory.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.delegate.crud.PaginationType
import com.telsaria.ampsbb.frontend.adminui.controller.CrudRestControllerViewSettings
import com.telsaria.ampsbb.frontend.adminui.controller.CrudRestHelper
import com.telsaria.ampsbb.frontend.adminui.controller.DtoItem
import com.telsaria.ampsbb.frontend.adminui.controller.FilterItem
import com.telsaria.ampsbb.frontend.adminui.controller.ProxyServiceClassItem
import com.telsaria.ampsbb.frontend.adminui.controller.RepoItem
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseCrudViewModel(
    val project: Project,
    private val modalityStateProvider: ModalityStateProvider,
    val coroutineScope: CoroutineScope,
    pg: PropertyGraph = PropertyGraph("RAControllerViewModel")
) : Disposable {
    /**
     * Besides direct use, this scope is intersected with the library-inclusive scope, so lookups
     * through _searchScope stay within project sources.
     */
    protected val projectSearchScope = GlobalSearchScope.projectScope(project)

    protected val crudRestHelper = CrudRestHelper(project)

    /**
     * Parent of every coroutine started by launchMutationInBackground; it is only a parent, and
     * joinModelUpdates waits on its current children.
     */
    private val modelUpdateJob = Job()

    /**
     * A getter rather than a stored value, so each launch picks up the modality element the
     * provider holds at that moment.
     */
    protected val edtContext: CoroutineContext
        get() = Dispatchers.EDT + modalityStateProvider.modalityContextElement

    private val settings = CrudRestControllerViewSettings.getInstance(project)

    /**
     * Filled by memorizedProperty while the property initializers run, one callback per memorized
     * property; each copies the current form value into settings.
     */
    private var onViewApplyCallbacks = emptyList<() -> Unit>()

    /**
     * Volatile because it can be read from read actions running off the EDT.
     */
    @Volatile
    protected var _searchScopeWithLibs: GlobalSearchScope = projectSearchScope
    private val _searchScope: GlobalSearchScope
        get() = _searchScopeWithLibs.intersectWith(projectSearchScope)
    val searchScope: GlobalSearchScope
        get() = _searchScope

    val repositoryItems = pg.lateinitListProperty<RepoItem>()
    val selectedRepository = pg.nullProperty<RepoItem>()

    /**
     * Written on the EDT in onEntityChanged and read inside read actions, for example by
     * showPaginationType through entity.
     */
    @Volatile
    protected var _selectedEntity: PsiClass? = null
    val entity: PsiClass?
        get() = _selectedEntity
    val dtoItems = pg.listProperty<DtoItem>()
    val selectedDto = pg.nullProperty<DtoItem>()
    abstract val dirForElementCreation: PsiDirectory

    val controllerPackage = pg.property("")
    val controllerBasePath = pg.memorizedProperty(settings::basePath)
    val controllerResourcePath = pg.property("")
    val isPagination = pg.memorizedProperty(settings::isPagination)
    /**
     * A plain field, not a graph property, so changing it triggers no listeners.
     */
    var paginationType: PaginationType = PaginationType.PAGE
    val isPaginationTypeAvailable = pg.property(false)
    val proxyServiceClassItems = pg.listProperty<ProxyServiceClassItem>(ProxyServiceClassItem.None)
    val selectedProxyServiceClass = pg.property<ProxyServiceClassItem>(ProxyServiceClassItem.None)

    val filterItems = pg.listProperty<FilterItem>(FilterItem.None)
    val selectedFilter = pg.property<FilterItem>(FilterItem.None)
    val isFilterAvailable = pg.property(false)

    abstract val selectedSourceRootDir: PsiDirectory
    abstract val selectedSourceRootModule: Module
    val isLongLoading = pg.property(false)
    private var repoUpdateJob: Job? = null

    init {
        // Replacing the list selects its first item, or null when it is empty, which in turn
        // triggers onRepoChanged through the listener registered below.
        repositoryItems.afterChange {
            selectedRepository.set(it.firstOrNull())
        }
        // An empty list falls back to None, so the selection is never null.
        proxyServiceClassItems.afterChange {
            selectedProxyServiceClass.set(it.firstOrNull()?: ProxyServiceClassItem.None)
        }
        selectedRepository.afterChange { onRepoChanged(it) }
        // Keeps the current DTO when it is still listed. Otherwise the first item, or null, is
        // selected.
        dtoItems.afterChange { items ->
            if (!items.contains(selectedDto.get()))
                selectedDto.set(items.firstOrNull())
        }
    }

    private fun onRepoChanged(repoItem: RepoItem?) {
        // Cancels the previous lookup so a slow one cannot overwrite the entity of a newer choice;
        // after picking A then B, A's job stops at its next ensureActive even if its read action
        // already returned.
        repoUpdateJob?.cancel()
        repoUpdateJob = launchMutationInBackground {
            readAction { repoItem?.doHeavyComputations() }
            // Existing items are resolved through the helper within the project-only scope, New
            // items carry their entity, and null yields nothing, which leaves the previous entity,
            // DTOs and filters in place.
            val entityClass = when (repoItem) {
                is RepoItem.Existing -> {
                    readAction {
                        crudRestHelper.findEntity(repoItem.psiClass, _searchScope)
                    }
                }
                is RepoItem.New -> repoItem.entityClass
                null -> null
            }
            // Cancellation is only observed at suspension points or explicit checks, so this check
            // stops a superseded job after its read actions.
            ensureActive()
            if (entityClass != null) {
                onEntityChanged(entityClass)
            }
        }
    }

    protected open suspend fun onEntityChanged(entityClass: PsiClass) {
        // Runs on the EDT; each ensureActive after a suspension drops the rest of the update if a
        // newer repository was chosen meanwhile.
        withContext(edtContext) {
            emulateLongTask()
            ensureActive()
            // Set before the later steps because showPaginationType reads entity rather than
            // taking the class as a parameter.
            _selectedEntity = entityClass
            val collectedDtoItems = readAction {
                crudRestHelper.collectDtoItems(entityClass, _searchScope)
            }
            ensureActive()
            // Fires the dtoItems listener, which keeps the chosen DTO if still listed or else
            // picks the first.
            dtoItems.set(collectedDtoItems)
            // For an entity named Owner: pluralize gives Owners, decapitalize gives owners, and
            // the result is /owners. A null name is treated as empty.
            controllerResourcePath.set(StringUtil.pluralize(entityClass.name ?: "")
                .decapitalize()
                .let { "/$it" }
            )
            val entityClassIsJpaEntity = EntityUtil.isEntity(entityClass)
            isFilterAvailable.set(entityClassIsJpaEntity)
            // For a class that is not a JPA entity only the availability flag changes; filterItems
            // keeps whatever the previous entity produced.
            if (entityClassIsJpaEntity) {
                val collectedFilters = readAction {
                    crudRestHelper.collectFilters(entityClass, _searchScope)
                }
                ensureActive()
                filterItems.set(collectedFilters)
            }
            isPaginationTypeAvailable.set(
                showPaginationType(selectedSourceRootModule)
            )
        }
    }

    private suspend fun showPaginationType(module: Module): Boolean {
        // All three must hold: the entity is a JPA entity, org.springframework.data.domain.Window
        // is in the module's libraries, and Spring Data JPA is at least 3.0.0; evaluation stops at
        // the first false.
        return readAction {
            EntityUtil.isEntity(entity)
                    && hasWindowInLibraries(module)
                    && springDataJpaIsGreaterThan300(module)
        }
    }

    private fun hasWindowInLibraries(module: Module): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(project, module, "org.springframework.data.domain.Window")
    }

    private fun springDataJpaIsGreaterThan300(module: Module): Boolean {
        return HProjectUtils.isLibraryVersionGreaterOrEqualThan(
            module,
            SPRING_DATA_JPA_3_0_0_MAVEN_COORDINATES
        )
    }

    private suspend fun emulateLongTask() {
        // A registry integer in milliseconds; zero or negative adds no delay.
        val delayValue = Registry.intValue("com.telsaria.amplicode.test.ra.controller.loading.delay")

        if (delayValue > 0) {
            delay(delayValue.toLong())
        }
    }

    protected fun launchMutationInBackground(
        disableUi: Boolean = true,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        // Passing modelUpdateJob in the context makes it the coroutine's parent, which is how
        // joinModelUpdates finds it; the block starts on the EDT.
        val newLongLoadingJob = coroutineScope.launch(edtContext + modelUpdateJob) {
            block()
        }
        if (disableUi) {
            newLongLoadingJob.disableUiWhileActive()
        }
        return newLongLoadingJob
    }

    // Shows the loading state only if the job is still running after 500 ms
    private fun Job.disableUiWhileActive(): Job {
        // A separate watcher, so a job finishing within 500 ms, say in 300 ms, never sets
        // isLongLoading and the UI does not flicker.
        coroutineScope.launch(edtContext) {
            delay(500)
            if (!this@disableUiWhileActive.isActive) {
                return@launch
            }
            isLongLoading.set(true)
            try {
                this@disableUiWhileActive.join()
            } finally {
                // In finally so the flag is cleared even when the job is cancelled or fails.
                isLongLoading.set(false)
            }
        }
        return this
    }

    fun selectRepo(psiClass: PsiClass) = selectRepo(psiClass.qualifiedName)
    /**
     * Only Existing items are matched by qualified name; when nothing matches the selection is
     * left unchanged and false is returned. A null name matches an item whose class also has no
     * qualified name.
     */
    fun selectRepo(repositoryFqn: String?): Boolean {
        val repoToSelect = repositoryItems
            .get()
            .asSequence()
            .mapNotNull { it as? RepoItem.Existing }
            .firstOrNull { it.psiClass.qualifiedName == repositoryFqn }
            ?: return false

        selectedRepository.set(repoToSelect)
        return true
    }

    fun selectDto(psiClass: PsiClass) = selectDto(psiClass.qualifiedName)

    fun selectDto(dtoFqn: String?): Boolean {
        val dtoToSelect = dtoItems
            .get()
            .firstOrNull {
                // DomainEntity, MapStruct and CustomMapper are matched by class name; ModelMapper
                // and the two not-yet-created mapper kinds have no class to match and never match.
                when (it) {
                    is DtoItem.DomainEntity -> it.psiClass.qualifiedName == dtoFqn
                    is DtoItem.MapStruct,
                    is DtoItem.CustomMapper -> (it as ClassItemBase).psiClass.qualifiedName == dtoFqn
                    is DtoItem.ModelMapper,
                    is DtoItem.NewMapStruct,
                    is DtoItem.NewCustomMapper -> false
                }
            }
            ?: return false
        selectedDto.set(dtoToSelect)
        return true
    }

    /**
     * Unlike selectRepo and selectDto, a miss is silent and nothing is returned.
     */
    fun selectServiceProxy(serviceProxyFqn: String?) {
        val serviceToSelect = proxyServiceClassItems.get().asSequence()
            .mapNotNull { it as? ProxyServiceClassItem.Cls }
            .firstOrNull { it.psiClass.qualifiedName == serviceProxyFqn } ?: return
        selectedProxyServiceClass.set(serviceToSelect)
    }

    fun setNewRepoItem(item: RepoItem.New) {
        // At most one New item is kept: [Existing A, New X] plus New Y becomes [Existing A, New
        // Y]. Setting the list first selects A through the listener, starting a lookup for A,
        // which the next line's selection cancels.
        repositoryItems.set(repositoryItems.get().filter { it !is RepoItem.New } + item)
        selectedRepository.set(item)
    }

    fun setNewFilterItem(item: FilterItem.New) {
        filterItems.set(filterItems.get().filter { it !is FilterItem.New } + item)
        selectedFilter.set(item)
    }

    fun setNewDtoItem(item: DtoItem) {
        // NewMapStruct, NewCustomMapper and ModelMapper replace each other, so at most one of
        // these three kinds stays in the list.
        dtoItems.set(dtoItems.get().filter { it !is DtoItem.NewMapStruct && it !is DtoItem.NewCustomMapper && it !is DtoItem.ModelMapper } + item)
        selectedDto.set(item)
    }

    fun setNewProxyServiceItem(item: ProxyServiceClassItem.New) {
        proxyServiceClassItems.set(proxyServiceClassItems.get().filter { it !is ProxyServiceClassItem.New } + item)
        selectedProxyServiceClass.set(item)
    }

    fun notifyViewApplied() {
        // Copies each memorized property's current value into the settings; until then, edits
        // affect only the form.
        onViewApplyCallbacks.forEach { it() }
    }

    private fun <T : Any> PropertyGraph.memorizedProperty(memo: KMutableProperty0<T>): GraphProperty<T> {
        // The initial value is read from settings once; later settings changes do not reach the
        // property.
        val graphProperty = property(memo.get())
        onViewApplyCallbacks += { memo.set(graphProperty.get()) }
        return graphProperty
    }

    suspend fun joinModelUpdates() {
        // Takes a snapshot of the children at call time, so jobs launched afterwards are not
        // awaited.
        modelUpdateJob.children.toList().joinAll()
    }

    override fun dispose() {
        // Cancels coroutines whose parent is the scope's job.
        coroutineScope.cancel()
    }

    @RequiresReadLock
    fun isMapStructAvailable(): Boolean {
        // Requires the read lock because it resolves the scope of a PSI directory.
        return MapStructUtil.isMapStructAvailable(project, selectedSourceRootDir.resolveScope)
    }

    companion object {
        private val SPRING_DATA_JPA_3_0_0_MAVEN_COORDINATES = CandidateDependencies.Spring.dataJpa.withVersion("3.0.0").toMavenCoordinates()
    }
}

/**
 * Starts as null, so listeners first fire on a later set.
 */
fun <T> PropertyGraph.nullProperty() = property<T?>(null)

internal fun <T> PropertyGraph.listProperty(vararg elements: T) = property(
    elements.toList()
)

/**
 * Holds no value until its first set.
 */
fun <T> PropertyGraph.lateinitListProperty() = lateinitProperty<List<T>>()

private inline fun <T, reified I : T> GraphProperty<List<T>>.replaceItemOfType(item: I) {
    set(get().filter { it !is I } + item)
}

/**
 * Writes only while the current value is null, so an existing value is never overwritten.
 */
fun <T> GraphProperty<T?>.setIfNull(value: T?) {
    if (get() == null) {
        set(value)
    }
}
