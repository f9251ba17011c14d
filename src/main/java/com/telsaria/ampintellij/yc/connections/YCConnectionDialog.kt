/*
 * Shows a dialog for creating or editing a cloud connection that authenticates with either an
 * OAuth token or a service account key file. Each form field is backed by an observable property
 * in one PropertyGraph. Changing the type, token or key file cancels any running check, and in
 * create mode the token or key file change also starts a background lookup that fills loginProp,
 * which prefills the name. "Test Connection" launches a coroutine on a child scope and keeps its
 * Job in myCheckJob so that a later check or a field change can cancel it. Callers read name,
 * type, token and saFilePath after the dialog closes.
 */
package com.telsaria.ampintellij.yc.connections

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientCoroutineScopeHolder
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import yandex.cloud.api.iam.v1.ServiceAccountServiceOuterClass
import yandex.cloud.sdk.auth.Auth

/**
 * When isEdit is true, the name is not derived from the login and the duplicate-name rule is
 * skipped, so an edited connection can keep its own name.
 */
class YCConnectionDialog(project: Project, connection: StoredYCConnection? = null, private val isEdit: Boolean = false) : HDialogWrapper(project) {
    /**
     * All checks and lookups launch in this child scope rather than on the calling thread.
     */
    private val coroutineScope = YCClientCoroutineScopeHolder.createChildScope("YCConnectionDialog")

    private val graph = PropertyGraph()
    private val nameProp = graph.property(connection?.name ?: "")
    private val typeProp = graph.property(connection?.config?.type ?: YCConnectionType.TOKEN)
    /**
     * A token is prefilled only when the stored connection is a YCTokenConnection; other kinds
     * start with an empty token.
     */
    private val tokenProp = graph.property((connection as? YCTokenConnection)?.token ?: "")
    private val saFileProp = graph.property(connection?.config?.serviceAccountKeyFile ?: "")

    /**
     * Filled by getLoginForToken or getServiceAccountName, and in create mode copied into
     * nameProp.
     */
    private val loginProp = graph.property("")
    private val connectionCheckStatus = graph.property("")
    private val connectionCheckIcon = graph.property<Icon?>(null)
    /**
     * Holds the running connection check, or null when none is running or the last one has
     * finished.
     */
    private var myCheckJob = AtomicReference<Job?>(null)

    val name get() = nameProp.get()
    val type get() = typeProp.get()
    /**
     * Trimmed so that stray whitespace pasted with the token is not sent to authentication.
     */
    val token get() = tokenProp.get().trim()
    val saFilePath get() = saFileProp.get()

    init {
        title = if (isEdit) YCBundle.message("connections.dialog.edit.title") else YCBundle.message("connections.dialog.create.title")
        // Following DialogWrapper, init() builds the UI through createCenterPanel, which binds
        // these properties to the form fields.
        init()

        typeProp.afterChange {
            cancelConnectionCheck()
        }
        tokenProp.afterChange {
            cancelConnectionCheck()
            // In edit mode the name is not derived from the login, so no lookup is needed.
            if (!isEdit) {
                getLoginForToken()
            }
        }
        saFileProp.afterChange {
            cancelConnectionCheck()
            if (!isEdit) {
                getServiceAccountName()
            }
        }

        if (!isEdit) {
            // The name follows loginProp until the user types into the name field;
            // deleteWhenModified then drops the link so the lookup no longer overwrites the name.
            graph.dependsOn(nameProp, loginProp, deleteWhenModified = true) { loginProp.get() }
        }
    }

    /**
     * Cancelling does not wait for the job. The job checks isActive before it writes a result, so
     * the cleared status is not overwritten by a stale one.
     */
    private fun cancelConnectionCheck() {
        myCheckJob.get()?.cancel()
        connectionCheckStatus.set("")
        connectionCheckIcon.set(null)
    }

    private fun checkToken() {
        cancelConnectionCheck()
        // The previous check has already been cancelled above, so only the new job is tracked.
        myCheckJob.getAndSet(coroutineScope.launch {
            connectionCheckStatus.set(YCBundle.message("connections.dialog.check.checking"))
            connectionCheckIcon.set(AnimatedIcon.Default.INSTANCE)

            // Any failure, such as a rejected token or a network error, is logged and becomes
            // null. For example, an expired token throws, getOrNull gives null, result is false,
            // and the error icon is shown.
            val result = runCatching {
                Auth.oauthTokenBuilder().oauth(token).build().use { provider -> provider.get()?.token }
            }.onFailure { LOG.warn(it) }.getOrNull() != null

            // The token request may finish after cancellation. This guard keeps a cancelled check
            // from overwriting the status that cancelConnectionCheck cleared.
            if (isActive) {
                if (result) {
                    connectionCheckStatus.set(YCBundle.message("connections.dialog.check.success"))
                    connectionCheckIcon.set(AllIcons.General.GreenCheckmark)
                } else {
                    connectionCheckStatus.set(YCBundle.message("connections.dialog.check.error"))
                    connectionCheckIcon.set(AllIcons.General.Error)
                }
                myCheckJob.set(null)
            }
        })
    }

    private fun checkServiceAccountKey() {
        cancelConnectionCheck()
        myCheckJob.set(coroutineScope.launch {
            connectionCheckStatus.set(YCBundle.message("connections.dialog.check.checking"))
            connectionCheckIcon.set(AnimatedIcon.Default.INSTANCE)

            // A null key means the file could not be loaded as a service account key.
            // Authentication is then not attempted and the invalidSA message is shown.
            val saKey = YCConnectionsManagementService.getInstance().loadServiceAccountKey(File(saFilePath))
            if (saKey == null) {
                if (isActive) {
                    connectionCheckStatus.set(YCBundle.message("connections.dialog.check.invalidSA"))
                    connectionCheckIcon.set(AllIcons.General.Error)
                    myCheckJob.set(null)
                }
                return@launch
            }

            val tokenProvider = Auth.apiKeyBuilder().serviceAccountKey(saKey.toServiceAccountKey()).build()
            // Failures here become false without being logged, unlike in checkToken.
            val result = tokenProvider.use { provider ->
                runCatching { provider.get()?.token }.getOrNull() != null
            }

            if (isActive) {
                if (result) {
                    connectionCheckStatus.set(YCBundle.message("connections.dialog.check.success"))
                    connectionCheckIcon.set(AllIcons.General.GreenCheckmark)
                } else {
                    connectionCheckStatus.set(YCBundle.message("connections.dialog.check.error"))
                    connectionCheckIcon.set(AllIcons.General.Error)
                }
                myCheckJob.set(null)
            }
        })
    }

    /**
     * If the lookup yields no login, the coroutine ends and the name is left as it is.
     */
    private fun getLoginForToken() = coroutineScope.launch {
        val userLoginForToken = YCClientUtils.getUserLoginForToken(token) ?: return@launch
        loginProp.set(userLoginForToken)
    }

    private fun getServiceAccountName() = coroutineScope.launch {
        // A missing or unloadable key file ends the lookup without touching loginProp.
        val saKey = YCConnectionsManagementService.getInstance().loadServiceAccountKey(File(saFilePath)) ?: return@launch
        val tokenProvider = Auth.apiKeyBuilder().serviceAccountKey(saKey.toServiceAccountKey()).build()

        tokenProvider.use { provider ->
            YCClient(provider).use { client ->
                // Falls back to the account id when the name can't be fetched
                val saName = runCatching {
                    // The account is fetched by its id. If the call fails or returns no name, the
                    // id itself is used as the login.
                    client.serviceAccounts()[ServiceAccountServiceOuterClass.GetServiceAccountRequest.newBuilder()
                        .setServiceAccountId(saKey.serviceAccountId)
                        .build()]?.name
                }.getOrNull() ?: saKey.serviceAccountId
                // This skips setting the login when both the name and the id are blank.
                if (!saName.isNullOrBlank()) {
                    loginProp.set(saName)
                }
            }
        }
    }

    override fun createCenterPanel(): DialogPanel = panel {
        buttonsGroup {
            row(YCBundle.title("connections.dialog.options.label")) {
                // Both radio buttons are bound to typeProp, and each selects its own connection
                // type.
                radioButton(YCBundle.message("connections.dialog.options.token")).bindValue(typeProp, YCConnectionType.TOKEN)
                radioButton(YCBundle.message("connections.dialog.options.sa")).bindValue(typeProp, YCConnectionType.SERVICE_ACCOUNT_KEY)
            }
        }

        row(YCBundle.title("connections.dialog.token")) {
            // The rule fires only when the token type is selected, so a blank token does not block
            // OK while the key-file option is chosen.
            textField().bindText(tokenProp)
                    .comment(YCBundle.message("connections.dialog.token.description"))
                    .align(AlignX.FILL)
                    .addValidationRule(YCBundle.message("connections.dialog.token.notEmpty")) { type == YCConnectionType.TOKEN && it.text.isBlank() }
        }.visibleIf(typeProp.transform { it == YCConnectionType.TOKEN })

        row(YCBundle.title("connections.dialog.keyFile")) {
            // The second rule loads the key file on every validation pass and reports an error
            // when the file cannot be parsed as a key.
            textFieldWithBrowseButton().bindText(saFileProp)
                    .comment(YCBundle.message("connections.dialog.keyFile.description"))
                    .align(AlignX.FILL)
                    .addValidationRule(YCBundle.message("connections.dialog.keyFile.notEmpty")) { type == YCConnectionType.SERVICE_ACCOUNT_KEY && it.text.isBlank() }
                    .addValidationRule(YCBundle.message("connections.dialog.keyFile.invalid")) { type == YCConnectionType.SERVICE_ACCOUNT_KEY && YCConnectionsManagementService.getInstance().loadServiceAccountKey(File(it.text)) == null  }
        }.visibleIf(typeProp.transform { it == YCConnectionType.SERVICE_ACCOUNT_KEY })

        row(YCBundle.title("connections.dialog.name")) {
            // The duplicate rule runs only when creating. It rejects a name for which
            // getConnection already returns a connection.
            textField().bindText(nameProp)
                    .align(AlignX.FILL)
                    .addValidationRule(YCBundle.message("connections.dialog.name.notEmpty")) { it.text.isBlank() }
                    .addValidationRule(YCBundle.message("connections.dialog.name.duplicate")) { !isEdit && YCConnectionsManagementService.getInstance().getConnection(it.text) != null }
        }

        row {
            button("Test Connection") {
                // The check that runs matches the connection type currently selected.
                when(type) {
                    YCConnectionType.TOKEN -> checkToken()
                    YCConnectionType.SERVICE_ACCOUNT_KEY -> checkServiceAccountKey()
                }
            }
            label("").bindText(connectionCheckStatus)
                .applyToComponent {
                    // The label's text is bound to the status property, but its icon is not, so
                    // this listener copies each icon change onto the label.
                    connectionCheckIcon.afterChange { setIcon(it) }
                }
        }
    }

    companion object {
        /**
         * Used only to log token check failures.
         */
        private val LOG = Logger.getInstance(YCConnectionDialog::class.java)
    }
}
