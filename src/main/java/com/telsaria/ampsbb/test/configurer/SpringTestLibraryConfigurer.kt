/*
 * Makes sure the module declares the spring test starter dependency, then runs
 * afterConfigureAction. If the dependency is already declared, the action runs immediately; if it
 * had to be added, the action runs after the build system refresh.
 */
package com.telsaria.ampsbb.test.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.test.TestCandidateDependencies

class SpringTestLibraryConfigurer(
        hModule: HModule,
        val afterConfigureAction: () -> Unit
) : SpringModuleConfigurer(hModule) {

    override fun doConfigure() {
        if (!buildSystem.hasDeclaredDependency(TestCandidateDependencies.springTestStarter)) {
            buildSystem.addDependency(TestCandidateDependencies.springTestStarter)
            doAfterBuildSystemRefresh { afterConfigureAction() }
        } else {
            afterConfigureAction()
        }
    }
}
