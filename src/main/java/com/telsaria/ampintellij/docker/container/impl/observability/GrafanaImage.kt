/*
 * Holds compile-time string constants that name the Grafana container image and the environment
 * variables that can be set on it, in one object with no state or behaviour beyond these values.
 * The top-level members give a short name, an image reference and a web address. The nested Env
 * object gives one constant per variable name and ALL_ENVS, a list that gathers every one of them.
 * Nothing here reads or sets an environment, and no call order is needed; ALL_ENVS is built once,
 * when Env is first initialized.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

/**
 * A singleton holding only const vals, which the compiler copies into each use site, so code in
 * other modules that reads them must be recompiled to see a changed value.
 */
object GrafanaImage {

    /**
     * The bare word without the namespace prefix that IMAGE carries before its slash, so the two
     * are not interchangeable.
     */
    const val NAME = "grafana"
    /**
     * Written in Docker's namespace/repository form with no registry host and no tag, so if it is
     * passed to a pull or run unchanged, Docker's defaults apply: Docker Hub and the latest tag.
     */
    const val IMAGE = "grafana/grafana"

    /**
     * A plain HTTPS address with no trailing slash, so any path appended to it must begin with its
     * own slash.
     */
    const val CORE_URL = "https://grafana.com"

    /**
     * Each constant's value is exactly its own identifier, so a rename must change both sides
     * together. The names follow Grafana's GF_<SECTION>_<KEY> override pattern:
     * GF_SECURITY_ADMIN_USER splits into section security and key admin_user.
     */
    object Env {
        /**
         * These are only variable names; the admin user and password values themselves are not
         * held in this object.
         */
        const val GF_SECURITY_ADMIN_USER = "GF_SECURITY_ADMIN_USER"
        const val GF_SECURITY_ADMIN_PASSWORD = "GF_SECURITY_ADMIN_PASSWORD"
        const val GF_USERS_ALLOW_SIGN_UP = "GF_USERS_ALLOW_SIGN_UP"
        const val GF_AUTH_ANONYMOUS_ENABLED = "GF_AUTH_ANONYMOUS_ENABLED"
        const val GF_AUTH_DISABLE_LOGIN_FORM = "GF_AUTH_DISABLE_LOGIN_FORM"
        const val GF_AUTH_ANONYMOUS_ORG_ROLE = "GF_AUTH_ANONYMOUS_ORG_ROLE"
        const val GF_INSTALL_PLUGINS = "GF_INSTALL_PLUGINS"
        /**
         * The six GF_PATHS_ names declared here form one group, and ALL_ENVS lists them together.
         */
        const val GF_PATHS_CONFIG = "GF_PATHS_CONFIG"
        const val GF_PATHS_DATA = "GF_PATHS_DATA"
        const val GF_PATHS_HOME = "GF_PATHS_HOME"
        const val GF_PATHS_LOGS = "GF_PATHS_LOGS"
        const val GF_PATHS_PLUGINS = "GF_PATHS_PLUGINS"
        const val GF_PATHS_PROVISIONING = "GF_PATHS_PROVISIONING"
        const val GF_LOG_LEVEL = "GF_LOG_LEVEL"
        const val GF_AUTH_BASIC_ENABLED = "GF_AUTH_BASIC_ENABLED"
        const val GF_AUTH_BASIC_USERS = "GF_AUTH_BASIC_USERS"
        /**
         * The LDAP names run from here through the GROUP_SEARCH_USER_BASE_DN entry; every name
         * carrying SYNC also carries LDAP.
         */
        const val GF_AUTH_LDAP_ENABLED = "GF_AUTH_LDAP_ENABLED"
        const val GF_AUTH_LDAP_CONFIG_FILE = "GF_AUTH_LDAP_CONFIG_FILE"
        const val GF_AUTH_LDAP_ALLOW_SIGN_UP = "GF_AUTH_LDAP_ALLOW_SIGN_UP"
        const val GF_AUTH_LDAP_SYNC_TTL = "GF_AUTH_LDAP_SYNC_TTL"
        const val GF_AUTH_LDAP_SYNC_CRON = "GF_AUTH_LDAP_SYNC_CRON"
        const val GF_AUTH_LDAP_SYNC_ENABLE = "GF_AUTH_LDAP_SYNC_ENABLE"
        const val GF_AUTH_LDAP_SYNC_SEARCH_BASE_DN = "GF_AUTH_LDAP_SYNC_SEARCH_BASE_DN"
        const val GF_AUTH_LDAP_SYNC_USERNAME_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_USERNAME_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_EMAIL_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_EMAIL_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_FULL_NAME_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_FULL_NAME_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_GROUPS_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_GROUPS_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_GROUP_MEMBER_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_GROUP_MEMBER_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_BASE_DN = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_BASE_DN"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_FILTER = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_FILTER"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_SCOPE = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_SCOPE"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_ATTR = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_ATTR"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_ATTRIBUTE = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_ATTRIBUTE"
        const val GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_BASE_DN = "GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_BASE_DN"
        /**
         * Port names such as GF_SMTP_PORT and GF_SERVER_HTTP_PORT name variables whose values,
         * like all environment values, are strings, so a number such as 3000 must be passed as the
         * text "3000".
         */
        const val GF_SERVER_ROOT_URL = "GF_SERVER_ROOT_URL"
        const val GF_DATABASE_TYPE = "GF_DATABASE_TYPE"
        const val GF_DATABASE_URL = "GF_DATABASE_URL"
        const val GF_SMTP_ENABLED = "GF_SMTP_ENABLED"
        const val GF_SMTP_HOST = "GF_SMTP_HOST"
        const val GF_SMTP_PORT = "GF_SMTP_PORT"
        const val GF_SMTP_USER = "GF_SMTP_USER"
        const val GF_SMTP_PASSWORD = "GF_SMTP_PASSWORD"
        const val GF_SERVER_HTTP_PORT = "GF_SERVER_HTTP_PORT"
        const val GF_SERVER_HTTPS_PORT = "GF_SERVER_HTTPS_PORT"
        const val GF_SERVER_DOMAIN = "GF_SERVER_DOMAIN"
        const val GF_SERVER_PROTOCOL = "GF_SERVER_PROTOCOL"
        const val GF_SERVER_ENFORCE_DOMAIN = "GF_SERVER_ENFORCE_DOMAIN"
        const val GF_SERVER_ENFORCE_DOMAIN_HOSTNAME = "GF_SERVER_ENFORCE_DOMAIN_HOSTNAME"
        const val GF_LOG_MODE = "GF_LOG_MODE"
        const val GF_LOG_FILTERS = "GF_LOG_FILTERS"
        const val GF_USERS_AUTO_ASSIGN_ORG = "GF_USERS_AUTO_ASSIGN_ORG"
        const val GF_SMTP_SKIP_VERIFY = "GF_SMTP_SKIP_VERIFY"
        /**
         * The proxy names run to GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS_ON_LOGIN, and every name in
         * the block keeps the GF_AUTH_PROXY_ prefix.
         */
        const val GF_AUTH_PROXY_ENABLED = "GF_AUTH_PROXY_ENABLED"
        const val GF_AUTH_PROXY_HEADER_NAME = "GF_AUTH_PROXY_HEADER_NAME"
        const val GF_AUTH_PROXY_HEADER_PROPERTY = "GF_AUTH_PROXY_HEADER_PROPERTY"
        const val GF_AUTH_PROXY_AUTO_SIGN_UP = "GF_AUTH_PROXY_AUTO_SIGN_UP"
        const val GF_AUTH_PROXY_LDAP_SYNC_TTL = "GF_AUTH_PROXY_LDAP_SYNC_TTL"
        const val GF_AUTH_PROXY_LDAP_SYNC_CRON = "GF_AUTH_PROXY_LDAP_SYNC_CRON"
        const val GF_AUTH_PROXY_LDAP_SYNC_ENABLED = "GF_AUTH_PROXY_LDAP_SYNC_ENABLED"
        const val GF_AUTH_PROXY_LDAP_SYNC_SEARCH_BASE_DN = "GF_AUTH_PROXY_LDAP_SYNC_SEARCH_BASE_DN"
        const val GF_AUTH_PROXY_LDAP_SYNC_USERNAME_ATTRIBUTE = "GF_AUTH_PROXY_LDAP_SYNC_USERNAME_ATTRIBUTE"
        const val GF_AUTH_PROXY_LDAP_SYNC_EMAIL_ATTRIBUTE = "GF_AUTH_PROXY_LDAP_SYNC_EMAIL_ATTRIBUTE"
        const val GF_AUTH_PROXY_LDAP_SYNC_PREVENT_DELETION = "GF_AUTH_PROXY_LDAP_SYNC_PREVENT_DELETION"
        const val GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS = "GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS"
        const val GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS_ON_LOGIN = "GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS_ON_LOGIN"
        /**
         * The anonymous-organisation names declared from here on are separate from
         * GF_AUTH_ANONYMOUS_ENABLED and GF_AUTH_ANONYMOUS_ORG_ROLE, which are declared earlier in
         * this object.
         */
        const val GF_AUTH_ANONYMOUS_ORG_NAME = "GF_AUTH_ANONYMOUS_ORG_NAME"
        const val GF_AUTH_ANONYMOUS_ORG_ID = "GF_AUTH_ANONYMOUS_ORG_ID"
        const val GF_AUTH_ANONYMOUS_ORG_PERMISSIONS = "GF_AUTH_ANONYMOUS_ORG_PERMISSIONS"
        const val GF_AUTH_ANONYMOUS_ORG_VISIBLE = "GF_AUTH_ANONYMOUS_ORG_VISIBLE"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_EDIT = "GF_AUTH_ANONYMOUS_ORG_CAN_EDIT"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_SAVE = "GF_AUTH_ANONYMOUS_ORG_CAN_SAVE"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_TEMPORARY = "GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_TEMPORARY"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_VERSIONED = "GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_VERSIONED"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_PROVISIONED = "GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_PROVISIONED"
        const val GF_AUTH_ANONYMOUS_ORG_CAN_DELETE = "GF_AUTH_ANONYMOUS_ORG_CAN_DELETE"

        /**
         * Written out by hand: it holds each of the 75 constants above exactly once, with no
         * duplicates, so turning it into a set still gives 75 entries. Its order is not
         * declaration order; for example, GF_AUTH_DISABLE_LOGIN_FORM comes before
         * GF_AUTH_ANONYMOUS_ENABLED. Code must not match its indices to the order of the
         * declarations. A new constant does not join the list on its own and stays out of it until
         * it is added here. Unlike the entries, the list cannot be const, so it is an ordinary
         * read-only List<String> created once when Env is initialized.
         */
        val ALL_ENVS = listOf(
            GF_SECURITY_ADMIN_USER,
            GF_SECURITY_ADMIN_PASSWORD,
            GF_USERS_ALLOW_SIGN_UP,
            GF_AUTH_DISABLE_LOGIN_FORM,
            GF_PATHS_CONFIG,
            GF_PATHS_DATA,
            GF_PATHS_HOME,
            GF_PATHS_LOGS,
            GF_PATHS_PLUGINS,
            GF_PATHS_PROVISIONING,
            GF_INSTALL_PLUGINS,
            GF_LOG_LEVEL,
            GF_AUTH_ANONYMOUS_ENABLED,
            GF_AUTH_ANONYMOUS_ORG_ROLE,
            GF_AUTH_BASIC_ENABLED,
            GF_AUTH_BASIC_USERS,
            GF_AUTH_LDAP_ENABLED,
            GF_AUTH_LDAP_CONFIG_FILE,
            GF_AUTH_LDAP_ALLOW_SIGN_UP,
            GF_AUTH_LDAP_SYNC_TTL,
            GF_AUTH_LDAP_SYNC_CRON,
            GF_AUTH_LDAP_SYNC_ENABLE,
            GF_AUTH_LDAP_SYNC_SEARCH_BASE_DN,
            GF_AUTH_LDAP_SYNC_USERNAME_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_EMAIL_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_FULL_NAME_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_GROUPS_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_GROUP_MEMBER_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_BASE_DN,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_FILTER,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_SCOPE,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_ATTR,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_ATTRIBUTE,
            GF_AUTH_LDAP_SYNC_GROUP_SEARCH_USER_BASE_DN,
            GF_SERVER_ROOT_URL,
            GF_DATABASE_TYPE,
            GF_DATABASE_URL,
            GF_SMTP_ENABLED,
            GF_SMTP_HOST,
            GF_SMTP_PORT,
            GF_SMTP_USER,
            GF_SMTP_PASSWORD,
            GF_SERVER_HTTP_PORT,
            GF_SERVER_HTTPS_PORT,
            GF_SERVER_DOMAIN,
            GF_SERVER_PROTOCOL,
            GF_SERVER_ENFORCE_DOMAIN,
            GF_SERVER_ENFORCE_DOMAIN_HOSTNAME,
            GF_LOG_MODE,
            GF_LOG_FILTERS,
            GF_USERS_AUTO_ASSIGN_ORG,
            GF_SMTP_SKIP_VERIFY,
            GF_AUTH_PROXY_ENABLED,
            GF_AUTH_PROXY_HEADER_NAME,
            GF_AUTH_PROXY_HEADER_PROPERTY,
            GF_AUTH_PROXY_AUTO_SIGN_UP,
            GF_AUTH_PROXY_LDAP_SYNC_TTL,
            GF_AUTH_PROXY_LDAP_SYNC_CRON,
            GF_AUTH_PROXY_LDAP_SYNC_ENABLED,
            GF_AUTH_PROXY_LDAP_SYNC_SEARCH_BASE_DN,
            GF_AUTH_PROXY_LDAP_SYNC_USERNAME_ATTRIBUTE,
            GF_AUTH_PROXY_LDAP_SYNC_EMAIL_ATTRIBUTE,
            GF_AUTH_PROXY_LDAP_SYNC_PREVENT_DELETION,
            GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS,
            GF_AUTH_PROXY_LDAP_SYNC_REMOVE_USERS_ON_LOGIN,
            GF_AUTH_ANONYMOUS_ORG_NAME,
            GF_AUTH_ANONYMOUS_ORG_ID,
            GF_AUTH_ANONYMOUS_ORG_PERMISSIONS,
            GF_AUTH_ANONYMOUS_ORG_VISIBLE,
            GF_AUTH_ANONYMOUS_ORG_CAN_EDIT,
            GF_AUTH_ANONYMOUS_ORG_CAN_SAVE,
            GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_TEMPORARY,
            GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_VERSIONED,
            GF_AUTH_ANONYMOUS_ORG_CAN_SAVE_PROVISIONED,
            GF_AUTH_ANONYMOUS_ORG_CAN_DELETE
        )
    }

}
