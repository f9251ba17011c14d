/*
 * A project-level persistent service that remembers the repository, service proxy and DTO last
 * chosen in a CrudOperationViewModel. It stores their qualified names in CrudOperationsState under
 * fixed keys, in a local, non-roaming settings file. saveSettings reads the three current
 * selections and writes each through a private setter. The public getters read from the same map,
 * which loadState replaces as a whole.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampsbb.frontend.adminui.controller.DtoItem
import com.telsaria.ampsbb.frontend.adminui.controller.ProxyServiceClassItem
import com.telsaria.ampsbb.frontend.adminui.controller.RepoItem
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "CrudOperationsStateConfig", storages = [Storage("amplicode-settings.xml", roamingType = RoamingType.LOCAL)])
class CrudOperationsStateConfig : PersistentStateComponent<CrudOperationsState>, PgKeepClassMembers {
    /**
     * loadState replaces this object instead of merging into it, so the getters read from
     * whichever state was loaded or modified last.
     */
    private var myState = CrudOperationsState();

    companion object {
        const val REPOSITORY_KEY = "repository"
        const val SERVICE_PROXY_KEY = "serviceProxy"
        const val DTO_KEY = "dto"
        fun getInstance(project: Project) = project.service<CrudOperationsStateConfig>()
    }

    override fun getState() = myState

    override fun loadState(state: CrudOperationsState) {
        myState = state
    }

    fun saveSettings(
        vm: CrudOperationViewModel
    ) {
        saveRepository(vm)
        saveServiceProxy(vm)
        saveDto(vm)
    }

    /**
     * Only a non-null name overwrites the stored repository. A null selection, or an existing
     * class whose qualifiedName is null (such as a local or anonymous class), keeps the previously
     * saved value.
     */
    private fun saveRepository(vm: CrudOperationViewModel) {
        when (val item = vm.selectedRepository.get()) {
            is RepoItem.Existing -> item.psiClass.qualifiedName
            is RepoItem.New -> NamingUtil.concatPackageWithClass(item.model.packageName, item.model.className)
            null -> null
        }?.let {
            repositoryFqn = it
        }
    }

    var repositoryFqn: String?
        get() = myState.configPaths[REPOSITORY_KEY]
        /**
         * Stores whatever value it receives, null included, as a map entry instead of removing the
         * key.
         */
        private set(repositoryFqn) {
            myState.configPaths[REPOSITORY_KEY] = repositoryFqn
        }

    private fun saveServiceProxy(vm: CrudOperationViewModel) {
        // Unlike the repository and DTO, the proxy choice is always written, so selecting None
        // clears the saved name.
        val serviceProxyFqn = when (val proxyServiceItem = vm.selectedProxyServiceClass.get()) {
            is ProxyServiceClassItem.Cls -> proxyServiceItem.psiClass.qualifiedName
            is ProxyServiceClassItem.New -> NamingUtil.concatPackageWithClass(proxyServiceItem.model.packageName, proxyServiceItem.model.className)
            is ProxyServiceClassItem.None -> {
                null
            }
        }
        this.serviceProxyFqn = serviceProxyFqn
    }

    var serviceProxyFqn: String?
        get() = myState.configPaths[SERVICE_PROXY_KEY]
        private set(serviceProxyFqn) {
            // Removing the key on null makes the getter return null for it.
            if (serviceProxyFqn == null) myState.configPaths.remove(SERVICE_PROXY_KEY)
            else myState.configPaths[SERVICE_PROXY_KEY] = serviceProxyFqn
        }

    private fun saveDto(vm: CrudOperationViewModel) {
        // A ModelMapper choice or no selection gives null, which keeps the previously saved DTO.
        // New mapper items save the fqn of their model's dtoModel.
        val dtoFqn = when (val item = vm.selectedDto.get()) {
            is DtoItem.DomainEntity -> item.psiClass.qualifiedName
            is DtoItem.MapStruct, is DtoItem.CustomMapper -> item.psiClass.qualifiedName
            is DtoItem.NewMapStruct, is DtoItem.NewCustomMapper -> item.model.dtoModel.fqn
            null,
            is DtoItem.ModelMapper -> null
        }
        dtoFqn?.let { this.dtoFqn = it }
    }

    var dtoFqn: String?
        get() = myState.configPaths[DTO_KEY]
        private set(dtoFqn) {
            myState.configPaths[DTO_KEY] = dtoFqn
        }
}
