/*
 * Builds help topic ids for external documentation pages, grouped by documentation source into
 * nested objects whose properties each hold one ready-made id. All ids come from completeId, which
 * puts HELP_TOPIC_PREFIX in front of a full URL. The top-level extension helpUrlWithoutPrefix
 * undoes this by cutting everything up to the prefix, so an id round-trips back to its URL.
 * Nothing here is mutable, and there is no call order to follow beyond reading a property.
 */
package com.telsaria.ampsbb.help

/**
 * Help topic ids are built as HELP_TOPIC_PREFIX followed by the full documentation URL, so the URL
 * itself can be read back from the id.
 */
class SpringHelpConstants {

    /**
     * oauth and oauthLogin point to the same page.
     */
    object SpringDoc {
        /**
         * Each property in these nested objects is evaluated once, when its object is first
         * accessed, because Kotlin objects initialize lazily. They are vals rather than const vals
         * because completeId is a function call and not a compile-time constant.
         */
        val security: String = completeId("https://docs.spring.io/spring-security/reference/index.html")

        val oauth: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/oauth2/login/index.html")

        val oauthLogin: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/oauth2/login/index.html")

        val jpa: String = completeId("https://docs.spring.io/spring-data/jpa/docs/current/reference/html/")

        val jwt: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/oauth2/resource-server/jwt.html")

        val opaque: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/oauth2/resource-server/opaque-token.html")

        val storage: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/storage.html")

        val form: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/form.html")

        val sessionManagement: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/session-management.html")

        val rememberMe: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/rememberme.html")

        val anonymous: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/anonymous.html")

        val headers: String = completeId("https://docs.spring.io/spring-security/reference/servlet/exploits/headers.html")

        val logout: String = completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/logout.html")

        val authorizeRequests: String = completeId("https://docs.spring.io/spring-security/reference/servlet/authorization/authorize-http-requests.html")

        val databaseInitialization: String = completeId("https://docs.spring.io/spring-boot/docs/1.1.0.M1/reference/html/howto-database-initialization.html")

        /**
         * The fragment stays part of the id, so helpUrlWithoutPrefix returns the URL with
         * "#page-title" still attached.
         */
        val csrf: String = completeId("https://docs.spring.io/spring-security/reference/servlet/exploits/csrf.html#page-title")

        val activeDirectoryAuthentication: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/ldap.html#_active_directory")

        /**
         * A long anchor like this one is copied into the id unchanged, because completeId neither
         * shortens nor encodes the URL.
         */
        val customRoleMapping: String = completeId("https://docs.spring.io/spring-security/reference/servlet/oauth2/login/advanced.html#oauth2login-advanced-map-authorities-grantedauthoritiesmapper")

        val accessDenied: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/appendix/namespace/http.html#nsa-access-denied-handler")

        val inMemoryUserStorage: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/in-memory.html")

        val jdbcUserStorage: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/jdbc.html")

        val ldapAuthentication: String =
            completeId("https://docs.spring.io/spring-security/reference/servlet/authentication/passwords/ldap.html")

        val passwordManagement: String =
            completeId("https://docs.spring.io/spring-security/reference/features/authentication/password-storage.html#authentication-password-storage-configuration")

        val dataSource: String = completeId("https://docs.spring.io/spring-boot/docs/current/reference/html/data.html#data.sql.datasource")

        val oauthAuthorizationServer: String =
            completeId("https://docs.spring.io/spring-authorization-server/docs/current/reference/html/getting-started.html")

        val jpaAuditing: String =
            completeId("https://docs.spring.io/spring-data/jpa/docs/current/reference/html/#jpa.auditing.configuration")

        val mongoAuditing: String =
            completeId("https://docs.spring.io/spring-data/mongodb/docs/current/reference/html/#mongo.auditing")

        val jdbcAuditing: String =
            completeId("https://docs.spring.io/spring-data/relational/reference/jdbc/auditing.html")
    }

    object Baeldung {
        val injectPrototypeBeanIntoSingleton: String =
            completeId("https://www.baeldung.com/spring-inject-prototype-bean-into-singleton")
    }

    object Flyway {
        val baselineOnMigrate: String =
            completeId("https://flywaydb.org/documentation/configuration/parameters/baselineOnMigrate")
    }

    object Liquibase {
        /**
         * The property name is used as it stands, so any rename must update every place that
         * refers to it.
         */
        val changelogSync: String =
            completeId("https://docs.liquibase.com/commands/change-tracking/changelog-sync.html")
    }

    object MongoDB {
        /**
         * This id and documentReference point to the same page and differ only by their fragment,
         * so they are still two distinct topic ids.
         */
        val dbRef: String = completeId("https://docs.spring.io/spring-data/mongodb/docs/current/reference/html/#mapping-usage-references")

        val documentReference: String = completeId("https://docs.spring.io/spring-data/mongodb/docs/current/reference/html/#mapping-usage.document-references")
    }

    companion object {
        /**
         * The trailing dot is part of the prefix. Changing it breaks the link with
         * SpringHelpProvider, which claims topics by this prefix.
         */
        const val HELP_TOPIC_PREFIX = "amplicode."

        fun completeId(url: String): String {
            return HELP_TOPIC_PREFIX + url
        }
    }
}

/**
 * Returns the text after the first occurrence of the prefix. When the prefix is absent, it returns
 * "" instead of the original string.
 */
fun String.helpUrlWithoutPrefix(): String {
    return substringAfter(SpringHelpConstants.HELP_TOPIC_PREFIX, "")
}
