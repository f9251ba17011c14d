/*
 * Offers checkboxes for extra JPA-related libraries in a wizard step and records which ones the
 * user asks to add. The companion function inspects the module's resolved build dependencies and
 * caches the result. The step uses that list to lock libraries that are already present as checked
 * and disabled. On commit, only the checked boxes that are still enabled are written to the wizard
 * model.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.jpa.AdditionalJpaLibrary
import com.intellij.openapi.module.Module
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.ui.components.CheckBox
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSeparator

class AdditionalJpaLibrariesStep(wizard: BaseJpaConfigurationWizard) : EnableJpaWizardStep(wizard) {
    companion object {
        /**
         * The result is cached on the module and recomputed only after the project's library
         * modification tracker changes, so creating the step again does not rescan dependencies.
         * Each library is added at most once, in the order checked below.
         */
        fun findInstalledLibraries(module: Module): List<AdditionalJpaLibrary> = CachedValuesManager
                .getManager(module.project)
                .getCachedValue(module) {
                    val libraries = mutableListOf<AdditionalJpaLibrary>()
                    val libraryTracker = LibraryModificationTracker.getInstance(module.project)
                    val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
                    // A module without a build system module yields an empty list, still tied to
                    // the tracker so it is re-evaluated when libraries change.
                    if (buildSystemModule == null) {
                        return@getCachedValue CachedValueProvider.Result.create(libraries, libraryTracker)
                    }
                    // The dependency queries below run inside a read action.
                    runReadAction {
                        // Any one of the listed Hibernate versions is enough to count the
                        // VladMihalcea library as present.
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Hibernate63.types)
                                || buildSystemModule.hasResolvedDependency(CandidateDependencies.Hibernate62.types)
                                || buildSystemModule.hasResolvedDependency(CandidateDependencies.Hibernate6.types)
                                || buildSystemModule.hasResolvedDependency(CandidateDependencies.Hibernate52.types)
                                || buildSystemModule.hasResolvedDependency(CandidateDependencies.Hibernate55.types)) {
                            libraries.add(AdditionalJpaLibrary.VladMihalcea)
                        }
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Misc.lombok)) {
                            libraries.add(AdditionalJpaLibrary.Lombok)
                        }
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Spring.validation)) {
                            libraries.add(AdditionalJpaLibrary.HibernateValidator)
                        }
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Misc.mapstruct)) {
                            libraries.add(AdditionalJpaLibrary.MapStruct)
                        }
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Misc.modelMapper)) {
                            libraries.add(AdditionalJpaLibrary.ModelMapper)
                        }
                        if (buildSystemModule.hasResolvedDependency(CandidateDependencies.Misc.envers)) {
                            libraries.add(AdditionalJpaLibrary.HibernateEnvers)
                        }
                        // The jakarta flag picks which set of base Blaze Persistence dependencies
                        // is checked. Every one of them must resolve; a partial set does not
                        // count.
                        val jakartaProject = HProjectUtils.isJakartaProject(buildSystemModule.project, module)
                        val baseBlazeDependencies = CandidateDependencies.BlazePersistence.getBaseDependencies(jakartaProject)
                        if (baseBlazeDependencies.all { buildSystemModule.hasResolvedDependency(it) }) {
                            libraries.add(AdditionalJpaLibrary.BlazePersistence)
                        }
                    }
                    CachedValueProvider.Result.create(libraries, libraryTracker)
                }
    }

    /**
     * One checkbox per library value, in enum order, initially ticked if the wizard model already
     * lists it.
     */
    private val additionalLibrariesComponents = AdditionalJpaLibrary.values().associateWith { CheckBox(it.toString(), wizard.model.additionalLibraries.contains(it)) }
    private val additionalLibraries = findInstalledLibraries(wizard.module)

    init {
        // Libraries already present in the build are shown as selected and cannot be toggled
        additionalLibraries.forEach {
            // The map holds every enum value, so the lookup finds a box for each installed
            // library.
            val checkBox = additionalLibrariesComponents[it]!!
            checkBox.isSelected = true
            checkBox.isEnabled = false
        }
    }

    override fun getComponent(): JComponent {
        // wrapAfter(1) puts every checkbox on its own row; the header label shares its cell with a
        // separator that stretches to the full width.
        val layoutConstraints = LC().insets("0px").wrapAfter(1)
        return StudioMigPanel(layoutConstraints).apply {
            add(JLabel(SpringBundle.message("libraries.configuration.related.libraries")), CC().split(2).span())
            add(JSeparator(), CC().width("100%").spanX().growX().pushX().wrap())
            additionalLibrariesComponents.forEach { (_, u) -> add(u, labelInGroupConstraints) }
        }
    }

    override fun _commit(finishChosen: Boolean) {
        // Installed libraries were disabled in init, so they are left out here and only the user's
        // own choices are stored; unchecked boxes drop earlier selections from the model.
        wizard.model.additionalLibraries = additionalLibrariesComponents
                .filter { it.value.isSelected && it.value.isEnabled }
                .keys.toList()
    }
}
