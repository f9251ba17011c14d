/*
 * Shows a list popup of compose PostgreSQL service names that adds or removes matching pgAdmin
 * server entries in a JSON servers object. Choosing a name whose entry already exists, matched by
 * its "Host" string, deletes that entry through the writer. Choosing any other name builds a new
 * entry from the service's Postgres image model. Icons mark names that already have an entry with
 * a check mark. After every choice the deployment inspector is refreshed and the popup returns its
 * final choice.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorRefresher
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.PostgresDockerImageSupport
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.event.InputEvent
import javax.swing.Icon

internal class PgServersPopup(
    project: Project,
    serversObject: JsonObject,
    postgresServices: List<ComposeServiceDescriptor>,
    pgAdminServerWriter: PgAdminServerWriter
) : ListPopupImpl(
    project,
    ItemsPopupStep(
        project,
        serversObject,
        postgresServices.associateBy { it.name },
        pgAdminServerWriter
    )
) {
    init {
        // The search field stays visible only when there are more than five services, for example
        // six.
        if (postgresServices.size > 5) {
            setSpeedSearchAlwaysShown()
        }
    }

    // Opens no submenu; instead it repaints and revalidates the list so that the icons are drawn
    // again, then returns false.
    override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
        component.repaint()
        component.revalidate()
        return false
    }

    // The items are the map keys, which are the service names; associateBy keeps the last
    // descriptor when two services share a name.
    private class ItemsPopupStep(
        private val project: Project,
        private val serversObject: JsonObject,
        private val postgresServices: Map<String, ComposeServiceDescriptor>,
        private val pgAdminServerWriter: PgAdminServerWriter
    ) : BaseListPopupStep<String>(
        "PostgreSQL Services",
        postgresServices.keys.toList()
    ) {
        /**
         * This lookup can be null, and every use goes through ?., so in that case no server is
         * ever created.
         */
        private val pgImageSupport = DockerImageSupport.findExtension(PostgresDockerImageSupport::class.java)

        override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
            // An entry counts as a match only if its value is an object whose "Host" is a string
            // literal equal to the chosen name; entries of any other shape are skipped.
            val foundServerObjectProp = serversObject.propertyList.find {
                val objectProp = it.value as? JsonObject
                val property = objectProp?.findProperty("Host")
                (property?.value as? JsonStringLiteral)?.value == selectedValue
            }

            if (foundServerObjectProp != null) {
                // If no model can be built from the found property, nothing is deleted, but the
                // refresh below still runs.
                ServerObjectPsiModel.getInstance(foundServerObjectProp)?.also { serverObject ->
                    pgAdminServerWriter.deleteServer(serverObject)
                }
            } else {
                val pgService = selectedValue?.let { postgresServices[it] }

                val model = pgService?.let { pgImageSupport?.getModel(it) }
                // A server is created only when both the descriptor and its image model exist;
                // otherwise the choice changes nothing.
                if (pgService != null && model != null) {
                    pgAdminServerWriter.createServer(serversObject, model.password) {
                        group = "Servers"
                        name = pgService.name
                        host = pgService.name
                        // The port text is parsed leniently: "5432" gives 5432, and a missing or
                        // non-numeric port gives null.
                        port = model.port?.toIntOrNull()
                        username = model.user
                        maintenanceDb = model.dbName
                        passFile = "/pgadmin4/pgpass"
                        sslMode = "prefer"
                    }
                }
            }

            DeploymentInspectorRefresher.refresh(project)
            return FINAL_CHOICE
        }

        override fun getIconFor(value: String): Icon {
            // Reading the PSI tree needs a read action because icons are requested while the list
            // is painted.
            return runReadAction {
                val isPresent = serversObject.propertyList.any {
                    val serverObject = it.value as? JsonObject
                    val hostName = serverObject?.findProperty("Host")?.value as? JsonStringLiteral
                    hostName?.value == value
                }

                if (isPresent) {
                    AllIcons.Actions.Checked
                } else {
                    // A blank 16-pixel icon, scaled for the display, keeps unchecked rows aligned
                    // with checked ones.
                    JBUIScale.scaleIcon(EmptyIcon.create(16))
                }
            }
        }

        override fun getTextFor(value: String?): String {
            // A null value is shown as empty text.
            return value ?: ""
        }

        override fun isSpeedSearchEnabled(): Boolean {
            return true
        }

        override fun isMnemonicsNavigationEnabled(): Boolean {
            return false
        }
    }
}
