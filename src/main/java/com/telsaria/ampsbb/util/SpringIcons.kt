/*
 * Holds the plugin's icons as properties of nested singleton objects, grouped by feature area.
 * Most icons are SVG resources fetched through load. A few go through JpaIcons.load instead, some
 * reuse platform AllIcons, and some simply point at an icon held in another group. Each Kotlin
 * object is initialized on first access, so a group's icons are fetched the first time any member
 * of that group is touched. Two getIcon functions turn enum values (HTTP request method, GraphQL
 * mapping type) into icons from their own group.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.util.IconUtil

import javax.swing.Icon

/**
 * The two top-level properties are initialized in declaration order when SpringIcons is first
 * accessed; the nested objects are separate singletons with their own, later, initialization.
 */
object SpringIcons : PgKeepClassMembers {
    /**
     * Scales the platform's properties file-type icon to a 12 by 12 square instead of loading a
     * separate resource.
     */
    val properties12Icon: Icon = IconUtil.resizeSquared(AllIcons.FileTypes.Properties, 12)

    /**
     * Can call load during object initialization because load reads no property of SpringIcons.
     */
    val ideaDatabaseIcon: Icon = load("com/telsaria/ampsbb/icons/tool_window_database.svg")

    /**
     * Every nested group except the JpaIcons-based entries funnels through here. Paths are
     * resolved with SpringIcons' class as the resource anchor, so an SVG must sit on this plugin's
     * classpath under exactly this path. Folder and file-name case must match.
     */
    fun load(path: String): Icon {
        return IconLoader.getIcon(path, SpringIcons::class.java)
    }

    /**
     * Toolbar.autowireBean and Toolbar.lifecycleCallbacks load files under toolbar/, separate from
     * the same-named icons in Actions and Lifecycle. Changing one does not change the other.
     */
    object Toolbar : PgKeepClassMembers {
        val autowireBean: Icon = load("com/telsaria/ampsbb/icons/toolbar/autowire_bean.svg")
        val lifecycleCallbacks: Icon = load("com/telsaria/ampsbb/icons/toolbar/lifecycle_callbacks.svg")
        val listenerIcon: Icon = load("com/telsaria/ampsbb/icons/toolbar/event_listener_icon.svg")
        val designerSettings: Icon = load("com/telsaria/ampsbb/icons/toolbar/toolwindow_settings.svg")
        val profile: Icon = load("com/telsaria/ampsbb/icons/toolbar/profile.svg")
        val profileSelected: Icon = load("com/telsaria/ampsbb/icons/toolbar/profile_selected.svg")
        /**
         * These three go through JpaIcons.load rather than load, so their lookup follows that
         * helper's rules even though the paths share this plugin's icon tree.
         */
        val delegateFrom: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/toolbar/delegate_from.svg")
        val delegateTo: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/toolbar/delegate_to.svg")
        val beanNavigation: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/toolbar/bean_navigation.svg")
    }

    object Actions : PgKeepClassMembers {
        val autowireBean: Icon = load("com/telsaria/ampsbb/icons/actions/autowire_bean.svg")
        val testConnectIcon: Icon = load("com/telsaria/ampsbb/icons/actions/test_connect_icon.svg")
    }

    object Configurations : PgKeepClassMembers {
        /**
         * Exposes configurationsIcon to Java as a static field on Configurations with no getter.
         * It is the only annotated member here, so Java reaches the others through getters on the
         * object instance.
         */
        @JvmField
        val configurationsIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_configurations_icon.svg")
        val jpaIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_jpa_icon.svg")
        val hibernateIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_hibernate_icon.svg")
        val webIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_web_icon.svg")
        val dataCassandraIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_data_cassandra_icon.svg")
        val liquibaseIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/liquibase_icon.svg")
        val flywayIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/flyway_icon.svg")
        val actuatorIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_actuator_icon.svg")
        val securityIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_security_icon.svg")
        val kafkaIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_kafka_icon.svg")
        val springBootModuleIcon: Icon = load("com/telsaria/ampsbb/icons/configurations/spring_boot_module.svg")
    }

    object Methods : PgKeepClassMembers {
        /**
         * The 32 suffix is only part of the name; load applies no scaling, so the drawn size comes
         * from each SVG.
         */
        val putIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/put.svg")
        val postIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/post.svg")
        val getIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/get.svg")
        val deleteIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/delete.svg")
        val headIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/head.svg")
        val optionIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/option.svg")
        val patchIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/patch.svg")
        val traceIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/trace.svg")
        /**
         * getIcon below never returns this icon; it is reached only by direct reference.
         */
        val mixedIcon32: Icon = load("com/telsaria/ampsbb/icons/methods/http.svg")

        /**
         * The when has no else branch, so it compiles only while it covers every RequestMethod
         * value; adding a method forces an icon choice here. Example: OPTIONS returns
         * optionIcon32, which loads option.svg with the singular file name.
         */
        fun getIcon(requestMethod: RequestMethod): Icon {
            return when (requestMethod) {
                RequestMethod.GET -> getIcon32
                RequestMethod.POST -> postIcon32
                RequestMethod.PUT -> putIcon32
                RequestMethod.DELETE -> deleteIcon32
                RequestMethod.HEAD -> headIcon32
                RequestMethod.OPTIONS -> optionIcon32
                RequestMethod.PATCH -> patchIcon32
                RequestMethod.TRACE -> traceIcon32
            }
        }
    }

    object Events : PgKeepClassMembers {
        val listenerIcon: Icon = load("com/telsaria/ampsbb/icons/event/event_listener_icon.svg")
        val eventsIcon: Icon = load("com/telsaria/ampsbb/icons/event/events_icon.svg")
        val eventIcon: Icon = load("com/telsaria/ampsbb/icons/event/event_icon.svg")
        val eventGeneratorIcon: Icon = load("com/telsaria/ampsbb/icons/event/event_generation_icon.svg")
        val eventPublisherIcon: Icon = load("com/telsaria/ampsbb/icons/event/event_sender_icon.svg")
    }

    object GraphQL : PgKeepClassMembers {
        /**
         * The first three GraphQL icons are not reachable through getIcon; they are used only by
         * direct reference.
         */
        val graphQlIcon: Icon = load("com/telsaria/ampsbb/icons/graphql/graphql_icon.svg")
        val graphQlSchemaIcon: Icon = load("com/telsaria/ampsbb/icons/graphql/graphql_schema_icon.svg")
        val servicesIcon: Icon = load("com/telsaria/ampsbb/icons/graphql/graphql_services_icon.svg")
        val queryMapping: Icon = load("com/telsaria/ampsbb/icons/graphql/query_mapping_icon.svg")
        val subscriptionMapping: Icon = load("com/telsaria/ampsbb/icons/graphql/subscription_mapping_icon.svg")
        val mutationMapping: Icon = load("com/telsaria/ampsbb/icons/graphql/mutation_mapping_icon.svg")
        val schemaMapping: Icon = load("com/telsaria/ampsbb/icons/graphql/schema_mapping_icon.svg")
        val batchMapping: Icon = load("com/telsaria/ampsbb/icons/graphql/batch_mapping_icon.svg")

        /**
         * Like Methods.getIcon, the when has no else branch, so every GraphQlMappingType value
         * must map to one of the five mapping icons. For example, BATCH yields
         * batch_mapping_icon.svg.
         */
        fun getIcon(graphQlMappingType: ControllerParser.GraphQlMappingType): Icon {
            return when (graphQlMappingType) {
                ControllerParser.GraphQlMappingType.QUERY -> queryMapping
                ControllerParser.GraphQlMappingType.SUBSCRIPTION -> subscriptionMapping
                ControllerParser.GraphQlMappingType.MUTATION -> mutationMapping
                ControllerParser.GraphQlMappingType.SCHEMA -> schemaMapping
                ControllerParser.GraphQlMappingType.BATCH -> batchMapping
            }
        }
    }

    object Cloud : PgKeepClassMembers {
        /**
         * Reuses the same Icon instance as BeanClasses.mvcIcon, and first access to Cloud
         * initializes BeanClasses. Changing mvcIcon's path changes this icon too.
         */
        val cloud: Icon = BeanClasses.mvcIcon
        /**
         * Loads from the cloud folder; Security.awsIcon loads a different file from the security
         * folder.
         */
        val awsIcon: Icon = load("com/telsaria/ampsbb/icons/cloud/aws_icon.svg")
    }

    object Security : PgKeepClassMembers {
        /**
         * The Security properties carry no declared type; each is inferred as Icon from load's
         * return type.
         */
        val rolesIcon = load("com/telsaria/ampsbb/icons/security/spring_roles_icon.svg")
        val roleIcon = load("com/telsaria/ampsbb/icons/security/spring_role.svg")
        /**
         * Reads roleIcon while Security is still being initialized, so this line must stay below
         * roleIcon. Placed above it, the alias would see a not-yet-assigned value.
         */
        val ldapIcon = Security.roleIcon
        val authorityIcon = load("com/telsaria/ampsbb/icons/security/spring_authority_icon.svg")
        val oauthIcon = load("com/telsaria/ampsbb/icons/security/oauth.svg")
        val customIcon = load("com/telsaria/ampsbb/icons/security/custom_security_icon.svg")
        val googleIcon = load("com/telsaria/ampsbb/icons/security/google-icon.svg")
        val githubIcon = load("com/telsaria/ampsbb/icons/security/github-icon.svg")
        val facebookIcon = load("com/telsaria/ampsbb/icons/security/facebook-icon.svg")
        val keycloakIcon = load("com/telsaria/ampsbb/icons/security/keycloak-icon.svg")
        val awsIcon = load("com/telsaria/ampsbb/icons/security/aws_icon.svg")
        val oktaIcon = load("com/telsaria/ampsbb/icons/security/okta-icon.svg")
        val requestMapping = load("com/telsaria/ampsbb/icons/security/request_mapping.svg")
        val filter = load("com/telsaria/ampsbb/icons/security/filter.svg")
        val anonymous = load("com/telsaria/ampsbb/icons/security/anonymous.svg")
        val authorizeRequests = load("com/telsaria/ampsbb/icons/security/authorize_requests.svg")
        val headers = load("com/telsaria/ampsbb/icons/security/headers.svg")
        val bearer = load("com/telsaria/ampsbb/icons/security/bearer.svg")
        val exceptionHandling = load("com/telsaria/ampsbb/icons/security/exception_handling.svg")
        val jwt = load("com/telsaria/ampsbb/icons/security/jwt.svg")
        val formLogin = load("com/telsaria/ampsbb/icons/security/login_form.svg")
        val logout = load("com/telsaria/ampsbb/icons/security/logout.svg")
        val opaque = load("com/telsaria/ampsbb/icons/security/opaque.svg")
        val rememberMe = load("com/telsaria/ampsbb/icons/security/remember_me.svg")
        val requestsMatchers = load("com/telsaria/ampsbb/icons/security/requests_matchers.svg")
        val sessionManagement = load("com/telsaria/ampsbb/icons/security/session_management.svg")
        val passwordManagement = load("com/telsaria/ampsbb/icons/security/password_management.svg")
        val csrf = load("com/telsaria/ampsbb/icons/security/csrf.svg")
        val lock = load("com/telsaria/ampsbb/icons/security/lock_lock.svg")
        val unlock = load("com/telsaria/ampsbb/icons/security/lock_unlock.svg")
    }

    object Rest : PgKeepClassMembers {
        val restIcon: Icon = load("com/telsaria/ampsbb/icons/rest/spring_rest_api_icon.svg")
        val methodIcon: Icon = load("com/telsaria/ampsbb/icons/rest/spring_rest_method_icon.svg")
    }

    object Docker : PgKeepClassMembers {
        val docker: Icon = load("com/telsaria/ampsbb/icons/docker/docker_icon.svg")
        val dockerComposeFile: Icon = load("com/telsaria/ampsbb/icons/docker/docker_compose_icon.svg")
    }

    object MessageQueues : PgKeepClassMembers {
        val nodeIcon: Icon = load("com/telsaria/ampsbb/icons/messages/message_queue_icon.svg")
        /**
         * Loads from the actions folder, not messages like nodeIcon, so moving either folder
         * breaks only one of the two.
         */
        val kafka: Icon = load("com/telsaria/ampsbb/icons/actions/kafka.svg")
    }

    object Delegate : PgKeepClassMembers {
        /**
         * Toolbar.delegateFrom and delegateTo use files under toolbar/, while these use delegate/.
         * The two groups can diverge.
         */
        val delegateFrom: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/delegate/delegate_from.svg")
        /**
         * A separate SVG rather than a scaled copy of delegateFrom, since JpaIcons.load is given a
         * distinct file.
         */
        val delegateFrom32: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/delegate/delegate_from_32.svg")
        val delegateTo: Icon = JpaIcons.load("com/telsaria/ampsbb/icons/delegate/delegate_to.svg")
    }

    object Lifecycle : PgKeepClassMembers {
        val lifecycleCallbacks: Icon = load("com/telsaria/ampsbb/icons/lifecycle/lifecycle_callbacks.svg")
        val applicationLifecycle: Icon = load("com/telsaria/ampsbb/icons/lifecycle/application_lifecycle.svg")
        val beanLifecycle: Icon = load("com/telsaria/ampsbb/icons/lifecycle/bean_lifecycle.svg")
        val postProcessors: Icon = load("com/telsaria/ampsbb/icons/lifecycle/post_processors.svg")
    }

    object BeanClasses : PgKeepClassMembers {
        /**
         * Also backs Cloud.cloud, so replacing this file changes both places.
         */
        val mvcIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_mvc_icon.svg")
        val repositoryIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_repository_icon.svg")
        val serviceIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_service_icon.svg")
        val applicationIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_application_icon.svg")
        val beanIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_bean.svg")
        val springIcon: Icon = load("com/telsaria/ampsbb/icons/classes/spring_icon.svg")
    }

    object Data : PgKeepClassMembers {
        /**
         * Also backs IO.resource; the first access to IO initializes Data.
         */
        val datasourcesIcon: Icon = load("com/telsaria/ampsbb/icons/data/datasources_icon.svg")
    }

    object ExceptionHandling : PgKeepClassMembers {
        /**
         * Both properties return the same platform debugger icon, so the two concepts look
         * identical in the UI.
         */
        val exceptionHandling: Icon = AllIcons.Debugger.Db_exception_breakpoint
        val exceptionHandler: Icon = AllIcons.Debugger.Db_exception_breakpoint

    }

    object Navigation : PgKeepClassMembers {
        val autowiredCandidatesIcon: Icon = load("com/telsaria/ampsbb/icons/navigation/show_autowired_candidates.svg")
        val autowiredDependenciesIcon: Icon =
            load("com/telsaria/ampsbb/icons/navigation/show_autowired_dependencies.svg")
        /**
         * The file name is CamelCase, unlike its neighbours; the path must match that case
         * exactly.
         */
        val beanGutter: Icon = load("com/telsaria/ampsbb/icons/navigation/NavigationGutterIcon.svg")
        val injection: Icon = load("com/telsaria/ampsbb/icons/navigation/injection.svg")
    }

    object RunConfiguration : PgKeepClassMembers {
        /**
         * Both run-configuration icons load from the run folder, wrapped across two lines only for
         * length.
         */
        val springRunConfigurationIcon: Icon =
            load("com/telsaria/ampsbb/icons/run/spring_run_configuration_icon.svg")
        val updateRunConfiguration: Icon =
            load("com/telsaria/ampsbb/icons/run/update_running_configuration.svg")
    }

    object Tests : PgKeepClassMembers {
        val mvcTestIcon: Icon = load("com/telsaria/ampsbb/icons/tests/spring_mvc_test_icon.svg")
    }


    object IO : PgKeepClassMembers {
        /**
         * file and page both point at the platform's generic file-type icon, so they cannot be
         * told apart visually. resource borrows the data-sources icon instead.
         */
        val file: Icon = AllIcons.FileTypes.Any_type
        val resource: Icon = Data.datasourcesIcon
        val page: Icon = AllIcons.FileTypes.Any_type
    }


}
