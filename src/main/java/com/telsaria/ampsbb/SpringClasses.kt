/*
 * Holds the fully qualified names of Spring, Jackson, JDK, testing and related library types as
 * plain strings, grouped into nested objects by area, so other code can name or compare types by
 * text without loading or linking them. Most entries are compile-time constants that callers
 * inline. A few members carry more than a name. OBJECT_MAPPER and JSON_NODE pair a SpringVersion
 * with a name. The controller and GraphQL lists group related annotations, and two tables map
 * mapping annotations to a fixed RequestMethod. Response.wrapWithResponseEntity builds a generic
 * type string from the ResponseEntity name.
 */
package com.telsaria.ampsbb

import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.model.spring.controller.RequestMethod

/**
 * Kotlin inlines each const val into the code that reads it, so a changed value reaches only
 * callers that are recompiled. The non-const members (OBJECT_MAPPER, JSON_NODE) are created when
 * this object is first initialized. The lists, the map and the set in the nested objects are
 * created when their own nested object is first initialized.
 */
object SpringClasses {

    /**
     * Every name is written in dotted source form, so a nested type appears as Outer.Inner rather
     * than the JVM binary Outer$Inner. Text compared against these values must use the same form.
     */
    const val WEB_APPLICATION_INITIALIZER_FQN = "org.springframework.web.WebApplicationInitializer"
    const val WEB_MVC_CONFIGURER_FQN = "org.springframework.web.servlet.config.annotation.WebMvcConfigurer"
    const val PRIMARY_FQN = "org.springframework.context.annotation.Primary"
    const val QUALIFIER_FQN = "org.springframework.beans.factory.annotation.Qualifier"
    const val TRANSACTIONAL_FQN = "org.springframework.transaction.annotation.Transactional"
    const val ISOLATION_FQN = "org.springframework.transaction.annotation.Isolation"
    const val PROPAGATION_FQN = "org.springframework.transaction.annotation.Propagation"
    const val NO_REPOSITORY_BEAN_FQN = "org.springframework.data.repository.NoRepositoryBean"
    const val SECURED_FQN = "org.springframework.security.access.annotation.Secured"
    const val PREAUTHORIZE_FQN = "org.springframework.security.access.prepost.PreAuthorize"
    const val ORDER_FQN = "org.springframework.core.annotation.Order"
    const val PROFILE_FQN = "org.springframework.context.annotation.Profile"
    const val AUTOWIRED_FQN = "org.springframework.beans.factory.annotation.Autowired"
    const val LAZY_FQN = "org.springframework.context.annotation.Lazy"
    const val ASYNC_FQN = "org.springframework.scheduling.annotation.Async"
    const val ENABLE_ASYNC_FQN = "org.springframework.scheduling.annotation.EnableAsync"
    const val VALUE_FQN = "org.springframework.beans.factory.annotation.Value"
    const val DEPENDS_ON_FQN = "org.springframework.context.annotation.DependsOn"
    const val CACHEABLE_FQN = "org.springframework.cache.annotation.Cacheable"
    const val CACHE_RESOLVER_FQN = "org.springframework.cache.interceptor.CacheResolver"
    const val SCOPE_FQN = "org.springframework.context.annotation.Scope"
    const val SCOPED_PROXY_MODE_FQN = "org.springframework.context.annotation.ScopedProxyMode"
    /**
     * Holds the same string as Test.MOCK_BEAN. The two are separate constants, so editing one does
     * not change the other.
     */
    const val MOCK_BEAN_FQN = "org.springframework.boot.test.mock.mockito.MockBean"
    const val SPRING_APPLICATION_FQN = "org.springframework.boot.SpringApplication"
    /**
     * Unlike the neighbouring entries, this constant and the next five carry no FQN suffix, but
     * they hold fully qualified names in the same way.
     */
    const val FORMATTER = "org.springframework.format.Formatter"
    const val HTTP_HEADERS = "org.springframework.http.HttpHeaders"
    const val HTTP_STATUS = "org.springframework.http.HttpStatus"
    const val HTTP_METHOD = "org.springframework.http.HttpMethod"
    const val RESPONSE_STATUS_EXCEPTION = "org.springframework.web.server.ResponseStatusException"
    const val ASYNC_HANDLER_INTERCEPTOR_FQN = "org.springframework.web.servlet.AsyncHandlerInterceptor"

    /**
     * Built from SpringVersion-to-name pairs, listed in ascending version order. The name moves
     * from the com.fasterxml.jackson package to the tools.jackson package between the two entries.
     * A constructor call is not a compile-time constant, so this is a plain val and cannot appear
     * where Kotlin demands a constant, such as an annotation argument.
     */
    val OBJECT_MAPPER = BootVerDepended(
        SpringVersion("3.0.0") to "com.fasterxml.jackson.databind.ObjectMapper",
        SpringVersion("4.0.0") to "tools.jackson.databind.ObjectMapper",
    )

    /**
     * A single fixed name with no version pairs, so it stays the same whatever SpringVersion a
     * caller works with.
     */
    const val OBJECT_PATCHER = "io.amplicode.rautils.patch.ObjectPatcher"

    /**
     * Follows the same shape as OBJECT_MAPPER: 3.0.0 pairs with
     * com.fasterxml.jackson.databind.JsonNode and 4.0.0 pairs with
     * tools.jackson.databind.JsonNode.
     */
    val JSON_NODE = BootVerDepended(
        SpringVersion("3.0.0") to "com.fasterxml.jackson.databind.JsonNode",
        SpringVersion("4.0.0") to "tools.jackson.databind.JsonNode",
    )
    /**
     * Unlike OBJECT_MAPPER and JSON_NODE, this annotation name has one fixed com.fasterxml.jackson
     * value and no version pairs.
     */
    const val JSON_PROPERTY = "com.fasterxml.jackson.annotation.JsonProperty"

    object Kotlin {
        /**
         * Names the Kotlin-side Throws annotation, which has no Spring counterpart in this object.
         */
        const val THROWS = "kotlin.jvm.Throws"
    }

    object TestContainers {
        /**
         * The Testcontainers JUnit Jupiter Container annotation, kept apart from the Spring test
         * names in the Test object.
         */
        const val CONTAINER_FQN = "org.testcontainers.junit.jupiter.Container"
    }

    object Events {

        /**
         * The names in this object cover both sides of application events: the event base type,
         * the annotation-based and interface-based listeners, and the publisher.
         */
        const val APPLICATION_EVENT_FQN = "org.springframework.context.ApplicationEvent"

        const val EVENT_LISTENER_FQN = "org.springframework.context.event.EventListener"
        /**
         * Lives in the transaction.event package, not in context.event beside EVENT_LISTENER_FQN,
         * so the two cannot share a package prefix.
         */
        const val TRANSACTIONAL_EVENT_LISTENER_FQN = "org.springframework.transaction.event.TransactionalEventListener"

        const val APPLICATION_LISTENER_FQN = "org.springframework.context.ApplicationListener"
        /**
         * A method name rather than a type name. It is meant to be paired with
         * APPLICATION_LISTENER_FQN to identify the listener method inside an implementing class.
         */
        const val APPLICATION_LISTENER_METHOD_NAME = "onApplicationEvent"

        const val EVENT_PUBLISHER_FQN = "org.springframework.context.ApplicationEventPublisher"
        /**
         * Also a method name, paired with EVENT_PUBLISHER_FQN in the same way the listener method
         * name is paired with its interface.
         */
        const val EVENT_PUBLISHER_METHOD_NAME = "publishEvent"
    }

    object ComponentAnnotations {
        const val COMPONENT_FQN = "org.springframework.stereotype.Component"
        const val SERVICE_FQN = "org.springframework.stereotype.Service"
        /**
         * Sits in the context.annotation package, not in stereotype like COMPONENT_FQN and
         * SERVICE_FQN above.
         */
        const val CONFIGURATION_FQN = "org.springframework.context.annotation.Configuration"
        const val IMPORT_FQN = "org.springframework.context.annotation.Import"

        const val REST_CONTROLLER_FQN = "org.springframework.web.bind.annotation.RestController"
        const val CONTROLLER_FQN = "org.springframework.stereotype.Controller"

        const val BEAN_FQN = "org.springframework.context.annotation.Bean"

        const val SPRING_BOOT_APP_FQN = "org.springframework.boot.autoconfigure.SpringBootApplication"

        /**
         * Same string as ConfigurationProperties.CONFIGURATION_PROPERTIES_FQN further down. The
         * two constants are independent copies.
         */
        const val CONFIGURATION_PROPERTIES_FQN = "org.springframework.boot.context.properties.ConfigurationProperties"

        const val COMPONENT_SCAN_FQN = "org.springframework.context.annotation.ComponentScan"

        /**
         * This is the stereotype annotation. Data.REPOSITORY_FQN is a different type with the same
         * simple name, so refer to each through its enclosing object to avoid mixing them up.
         */
        const val REPOSITORY_FQN = "org.springframework.stereotype.Repository"
    }

    object Interfaces {
        const val APP_CONTEXT_AWARE_FQN = "org.springframework.context.ApplicationContextAware"
    }

    /**
     * Each constant names one Spring Boot auto-configuration condition annotation. All of them
     * share the boot.autoconfigure.condition package.
     */
    object Conditions {

        const val CONDITIONAL_ON_BEAN_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnBean"

        const val CONDITIONAL_ON_CLASS_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnClass"

        const val CONDITIONAL_ON_CLOUD_PLATFORM_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnCloudPlatform"

        const val CONDITIONAL_ON_EXPRESSION_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnExpression"

        const val CONDITIONAL_ON_JAVA_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnJava"

        const val CONDITIONAL_ON_JNDI_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnJndi"

        const val CONDITIONAL_ON_MISSING_BEAN_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean"

        const val CONDITIONAL_ON_MISSING_CLASS_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass"

        const val CONDITIONAL_ON_NOT_WEB_APPLICATION_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnNotWebApplication"

        /**
         * The split between one-line and wrapped declarations in this object follows only line
         * length. All values share the same package prefix.
         */
        const val CONDITIONAL_ON_PROPERTY_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnProperty"

        const val CONDITIONAL_ON_RESOURCE_FQN = "org.springframework.boot.autoconfigure.condition.ConditionalOnResource"

        const val CONDITIONAL_ON_SINGLE_CANDIDATE_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate"

        const val CONDITIONAL_ON_WAR_DEPLOYMENT_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnWarDeployment"

        const val CONDITIONAL_ON_WEB_APPLICATION_FQN =
            "org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication"

    }

    object Kafka {
        /**
         * The first two names are the plain Kafka client serialization interfaces from
         * org.apache.kafka, not Spring types.
         */
        const val DESERIALIZER_FQN = "org.apache.kafka.common.serialization.Deserializer"

        const val SERIALIZER_FQN = "org.apache.kafka.common.serialization.Serializer"

        /**
         * Comes from the Kafka Connect JSON module, a different artifact from the client
         * serializers above.
         */
        const val JSON_CONVERTER = "org.apache.kafka.connect.json.JsonConverter"

        /**
         * From here down the names are Spring for Apache Kafka types in org.springframework.kafka.
         */
        const val ENABLE_KAFKA = "org.springframework.kafka.annotation.EnableKafka"

        const val TEMPLATE = "org.springframework.kafka.core.KafkaTemplate"

        const val CONTAINER_FACTORY = "org.springframework.kafka.config.KafkaListenerContainerFactory"

        const val CONSUMER_FACTORY = "org.springframework.kafka.core.ConsumerFactory"

        const val PRODUCER_FACTORY = "org.springframework.kafka.core.ProducerFactory"

        /**
         * Only the singular KafkaListener is named here. The repeatable container KafkaListeners
         * is kept in Messaging.
         */
        const val LISTENER = "org.springframework.kafka.annotation.KafkaListener"

        const val HANDLER = "org.springframework.kafka.annotation.KafkaHandler"
    }

    object Test {
        /**
         * The names in this object span JUnit 4 (SPRING_RUNNER with RUN_WITH) and JUnit 5
         * (EXTENDS_WITH with SPRING_EXTENSION), so code can recognise test setup from either
         * style.
         */
        const val MOCK_MVC_RESULT_MATCHERS = "org.springframework.test.web.servlet.result.MockMvcResultMatchers"
        const val TEST_PROPERTY_VALUES = "org.springframework.boot.test.util.TestPropertyValues"
        const val TEST_PROPERTY_SOURCE = "org.springframework.test.context.TestPropertySource"
        const val SPRING_BOOT_TEST = "org.springframework.boot.test.context.SpringBootTest"
        const val WEB_MVC_TEST = "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        const val DATA_JPA_TEST = "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"
        const val SPRING_RUNNER = "org.springframework.test.context.junit4.SpringRunner"
        /**
         * Duplicates the top-level MOCK_BEAN_FQN value.
         */
        const val MOCK_BEAN = "org.springframework.boot.test.mock.mockito.MockBean"
        const val RUN_WITH = "org.junit.runner.RunWith"
        /**
         * The builder type that the factory methods listed below return, named so builder chains
         * can be followed by type.
         */
        const val MOCK_HTTP_SERVLET_REQUEST_BUILDER =
            "org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder"
        const val MOCK_MVC_REQUEST_BUILDERS = "org.springframework.test.web.servlet.request.MockMvcRequestBuilders"
        /**
         * Lower-case method names, compared as exact strings. It is a Set, so only membership
         * matters and order has no effect. It has seven entries, one per HTTP verb shorthand.
         */
        val mockMvcRequestBuilderMethods = setOf(
            "get",
            "post",
            "put",
            "patch",
            "delete",
            "options",
            "head"
        )

        const val REST_ASSURED = "io.restassured.RestAssured"
        const val REST_ASSURED_VALIDATABLE_RESPONSE_OPTIONS =
            "io.restassured.response.ValidatableResponseOptions"
        /**
         * Points into the io.restassured.internal package, naming the implementation class
         * alongside the public ValidatableResponseOptions interface above it.
         */
        const val REST_ASSURED_VALIDATABLE_RESPONSE_OPTIONS_IMPL =
            "io.restassured.internal.ValidatableResponseImpl"

        const val HAMCREST_MATCHERS = "org.hamcrest.Matchers"
        const val EXTENDS_WITH = "org.junit.jupiter.api.extension.ExtendWith"
        const val SPRING_EXTENSION = "org.springframework.test.context.junit.jupiter.SpringExtension"
        const val ANNOTATION_SQL_FQN = "org.springframework.test.context.jdbc.Sql"
    }

    object Validation {
        /**
         * Names Spring's own nullness annotations in org.springframework.lang, not Jakarta Bean
         * Validation types.
         */
        const val NULLABLE = "org.springframework.lang.Nullable"
        const val NON_NULL = "org.springframework.lang.NonNull"
    }

    object ControllerAnnotations {

        const val REQUEST_MAPPING_FQN = "org.springframework.web.bind.annotation.RequestMapping"
        const val GET_MAPPING_FQN = "org.springframework.web.bind.annotation.GetMapping"
        const val PUT_MAPPING_FQN = "org.springframework.web.bind.annotation.PutMapping"
        const val POST_MAPPING_FQN = "org.springframework.web.bind.annotation.PostMapping"
        const val DELETE_MAPPING_FQN = "org.springframework.web.bind.annotation.DeleteMapping"
        const val PATCH_MAPPING_FQN = "org.springframework.web.bind.annotation.PatchMapping"

        const val REQUEST_METHOD_ENUM_FQN = "org.springframework.web.bind.annotation.RequestMethod"
        /**
         * Same string as ExceptionHandling.RESPONSE_STATUS_FQN.
         */
        const val RESPONSE_STATUS_FQN = "org.springframework.web.bind.annotation.ResponseStatus"
        const val RESPONSE_BODY_FQN = "org.springframework.web.bind.annotation.ResponseBody"
        const val MODEL_ATTRIBUTE_FQN = "org.springframework.web.bind.annotation.ModelAttribute"
        const val INIT_BINDER_FQN = "org.springframework.web.bind.annotation.InitBinder"
        const val CROSS_ORIGIN = "org.springframework.web.bind.annotation.CrossOrigin"

        /**
         * A List of pairs, not a Map, despite the name, so order is kept and lookups scan it in
         * turn. The generic RequestMapping pairs with null because it carries its HTTP method in
         * an attribute rather than fixing one. Each shortcut pairs with the one method it implies.
         * For example, a search for GET_MAPPING_FQN yields RequestMethod.GET.
         */
        val requestMappingAnnotationsMap = listOf(
            REQUEST_MAPPING_FQN to null,
            GET_MAPPING_FQN to RequestMethod.GET,
            PUT_MAPPING_FQN to RequestMethod.PUT,
            POST_MAPPING_FQN to RequestMethod.POST,
            DELETE_MAPPING_FQN to RequestMethod.DELETE,
            PATCH_MAPPING_FQN to RequestMethod.PATCH
        )


        /**
         * Declared as a const because the map below and callers both use it as a key. The other
         * exchange names are written inline in the map.
         */
        const val HTTP_EXCHANGE_ANNOTATION = "org.springframework.web.service.annotation.HttpExchange"
        /**
         * A real Map built with buildMap, whose entries iterate in insertion order with
         * HttpExchange first. The value for HttpExchange is null, and get also returns null for an
         * unknown key, so containsKey is needed to tell a generic exchange apart from a name that
         * is not listed.
         */
        val httpExchangeAnnotationsMap = buildMap {
            put(HTTP_EXCHANGE_ANNOTATION, null)
            put("org.springframework.web.service.annotation.GetExchange", RequestMethod.GET)
            put("org.springframework.web.service.annotation.PutExchange", RequestMethod.PUT)
            put("org.springframework.web.service.annotation.PostExchange", RequestMethod.POST)
            put("org.springframework.web.service.annotation.DeleteExchange", RequestMethod.DELETE)
            put("org.springframework.web.service.annotation.PatchExchange", RequestMethod.PATCH)
        }

        /**
         * Holds only the first element of each pair, in the same order: RequestMapping, Get, Put,
         * Post, Delete, Patch. This line must stay below requestMappingAnnotationsMap. Kotlin runs
         * object property initializers in source order, so placing it above would read an
         * uninitialized list and throw at initialization.
         */
        val requestMappingAnnotations: List<String> = requestMappingAnnotationsMap.map { it.first }

        const val REQUEST_PARAM_FQN = "org.springframework.web.bind.annotation.RequestParam"
        const val PATH_VARIABLE_FQN = "org.springframework.web.bind.annotation.PathVariable"
        const val REQUEST_BODY_FQN = "org.springframework.web.bind.annotation.RequestBody"
        const val REQUEST_HEADER_FQN = "org.springframework.web.bind.annotation.RequestHeader"
        const val COOKIE_VALUE_FQN = "org.springframework.web.bind.annotation.CookieValue"
        const val SESSION_ATTRIBUTE_FQN = "org.springframework.web.bind.annotation.SessionAttribute"
        const val REQUEST_ATTRIBUTE_FQN = "org.springframework.web.bind.annotation.RequestAttribute"
        /**
         * DATE_TIME_FORMAT_FQN and NUMBER_FORMAT_FQN are formatting annotations from
         * org.springframework.format, although they sit among the web binding names.
         */
        const val DATE_TIME_FORMAT_FQN = "org.springframework.format.annotation.DateTimeFormat"
        const val NUMBER_FORMAT_FQN = "org.springframework.format.annotation.NumberFormat"
        const val REQUEST_PART_FQN = "org.springframework.web.bind.annotation.RequestPart"
        const val MATRIX_VARIABLE_FQN = "org.springframework.web.bind.annotation.MatrixVariable"

        /**
         * Both advice names live in web.bind.annotation, like the parameter annotations above
         * them.
         */
        const val CONTROLLER_ADVICE_FQN = "org.springframework.web.bind.annotation.ControllerAdvice"
        const val REST_CONTROLLER_ADVICE_FQN = "org.springframework.web.bind.annotation.RestControllerAdvice"

        /**
         * Exactly seven entries, the first seven parameter constants in declaration order.
         * REQUEST_PART_FQN, MATRIX_VARIABLE_FQN and the two format annotations are not members, so
         * a membership test here does not match them.
         */
        val requestParamAnnotations = listOf(
            REQUEST_PARAM_FQN,
            PATH_VARIABLE_FQN,
            REQUEST_BODY_FQN,
            REQUEST_HEADER_FQN,
            COOKIE_VALUE_FQN,
            SESSION_ATTRIBUTE_FQN,
            REQUEST_ATTRIBUTE_FQN
        )
    }

    object EndpointParams {
        /**
         * An interface type that can appear as a handler method parameter, not an annotation. It
         * is kept apart from the annotation lists above.
         */
        const val MODEL = "org.springframework.ui.Model"
    }

    object Data {

        /**
         * A JDK type from javax.sql, grouped here with the Spring Data names.
         */
        const val DATASOURCE = "javax.sql.DataSource"

        const val ENABLE_JPA_REPOS_FQN = "org.springframework.data.jpa.repository.config.EnableJpaRepositories"

        const val ENABLE_ENVERS_REPOS_FQN = "org.springframework.data.envers.repository.config.EnableEnversRepositories"

        const val ENABLE_JDBC_REPOS_FQN = "org.springframework.data.jdbc.repository.config.EnableJdbcRepositories"

        /**
         * The Spring Data marker interface, distinct from the stereotype
         * ComponentAnnotations.REPOSITORY_FQN.
         */
        const val REPOSITORY_FQN = "org.springframework.data.repository.Repository"

        const val ENTITY_MANAGER_FACTORY_BUILDER_FQN = "org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder"
        /**
         * The same simple name as the constant above, placed in a different package. These are two
         * plain constants rather than a version-paired value like OBJECT_MAPPER, so the caller
         * chooses between them.
         */
        const val ENTITY_MANAGER_FACTORY_BUILDER_BOOT4_FQN =
            "org.springframework.boot.jpa.EntityManagerFactoryBuilder"

        const val LOCAL_CONTAINER_ENTITY_MANAGER_FACTORY_BEAN_FQN =
            "org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean"

        const val SLICE_FQN = "org.springframework.data.domain.Slice"

        const val EXAMPLE = "org.springframework.data.domain.Example"

        /**
         * The next four names belong to Spring Data REST, in its rest.core.annotation package.
         */
        const val REPOSITORY_EVENT_HANDLER_FQN = "org.springframework.data.rest.core.annotation.RepositoryEventHandler"
        const val HANDLE_AFTER_CREATE_FQN = "org.springframework.data.rest.core.annotation.HandleAfterCreate"
        const val HANDLE_AFTER_DELETE_FQN = "org.springframework.data.rest.core.annotation.HandleAfterDelete"
        const val REPOSITORY_REST_RESOURCE_FQN = "org.springframework.data.rest.core.annotation.RepositoryRestResource"

        /**
         * Window and Slice are separate result types, each given its own name here.
         */
        const val WINDOW_FQN = "org.springframework.data.domain.Window"
    }

    object Security {
        const val ENABLE_WEB_SECURITY_FQN =
            "org.springframework.security.config.annotation.web.configuration.EnableWebSecurity"

        /**
         * Both the older EnableGlobalMethodSecurity and the newer EnableMethodSecurity are named,
         * so either annotation can be recognised.
         */
        const val ENABLE_GLOBAL_METHOD_SECURITY_FQN =
            "org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity"

        const val ENABLE_METHOD_SECURITY_FQN =
            "org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity"

        /**
         * WebSecurityConfigurerAdapter and SecurityFilterChain are both named, covering the
         * class-based and bean-based ways of configuring web security.
         */
        const val WEB_SECURITY_CONFIGURER_ADAPTER_FQN =
            "org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter"

        const val HTTP_SECURITY_FQN = "org.springframework.security.config.annotation.web.builders.HttpSecurity"

        const val AUTHENTICATION_MANAGER_BUILDER_FQN =
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder"

        const val SECURITY_FILTER_CHAIN = "org.springframework.security.web.SecurityFilterChain"

        const val AUTHENTICATION_MANAGER_FQN = "org.springframework.security.authentication.AuthenticationManager"

        /**
         * From here the names cover user storage and authorities: encoder, user details service
         * and managers, and authority types.
         */
        const val PASSWORD_ENCODER = "org.springframework.security.crypto.password.PasswordEncoder"

        const val USER_DETAILS_SERVICE = "org.springframework.security.core.userdetails.UserDetailsService"

        const val USERNAME_NOT_FOUND_EXCEPTION = "org.springframework.security.core.userdetails.UsernameNotFoundException"

        const val USER_DETAILS_MANAGER = "org.springframework.security.provisioning.UserDetailsManager"

        const val IN_MEMORY_USER_MANAGER = "org.springframework.security.provisioning.InMemoryUserDetailsManager"
        const val JDBC_USER_MANAGER = "org.springframework.security.provisioning.JdbcUserDetailsManager"

        const val USER_DETAILS = "org.springframework.security.core.userdetails.UserDetails"

        /**
         * The constant name is plural but it holds the singular GrantedAuthority interface name.
         */
        const val GRANTED_AUTHORITIES = "org.springframework.security.core.GrantedAuthority"
        const val SIMPLE_GRANTED_AUTHORITY = "org.springframework.security.core.authority.SimpleGrantedAuthority"

        const val GRANTED_AUTHORITIES_MAPPER = "org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper"

        const val USER = "org.springframework.security.core.userdetails.User"

        /**
         * The OAuth2 client and authorization server names below each sit in their own deep
         * package, so they are wrapped onto a second line.
         */
        const val CLIENT_REGISTRATION_REPOSITORY =
            "org.springframework.security.oauth2.client.registration.ClientRegistrationRepository"

        const val OIDC_LOGOUT_SUCCESS_HANDLER =
            "org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler"

        const val SPRING_AUTHORIZE_SERVER_CONFIGURATION =
            "org.springframework.security.oauth2.server.authorization.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration"

        const val ABSTRACT_REQUEST_MATCHER_REGISTRY =
            "org.springframework.security.config.annotation.web.AbstractRequestMatcherRegistry"

        /**
         * Both are web.authentication types that answer with a bare HTTP status, one on logout and
         * one as the authentication entry point.
         */
        const val HTTP_STATUS_RETURNING_LOGOUT_SUCCESS_HANDLER =
            "org.springframework.security.web.authentication.logout.HttpStatusReturningLogoutSuccessHandler"
        const val HTTP_STATUS_ENTRY_POINT =
            "org.springframework.security.web.authentication.HttpStatusEntryPoint"
    }

    object GraphQL {
        /**
         * A parameter annotation, so it is deliberately absent from mappingAnnotations below.
         */
        const val ARGUMENT = "org.springframework.graphql.data.method.annotation.Argument"

        const val QUERY_MAPPING = "org.springframework.graphql.data.method.annotation.QueryMapping"
        const val BATCH_MAPPING = "org.springframework.graphql.data.method.annotation.BatchMapping"
        const val SCHEMA_MAPPING = "org.springframework.graphql.data.method.annotation.SchemaMapping"
        const val SUBSCRIPTION_MAPPING = "org.springframework.graphql.data.method.annotation.SubscriptionMapping"
        const val MUTATION_MAPPING = "org.springframework.graphql.data.method.annotation.MutationMapping"

        /**
         * Five controller method annotations, in declaration order. Only these five are members;
         * ARGUMENT is not.
         */
        val mappingAnnotations = listOf(
            QUERY_MAPPING,
            BATCH_MAPPING,
            SCHEMA_MAPPING,
            SUBSCRIPTION_MAPPING,
            MUTATION_MAPPING
        )
    }

    object IO {
        const val INPUT_STREAM_FQN = "java.io.InputStream"
        const val FILE_FQN = "java.io.File"
        /**
         * Not a class name but type text. The Java array form and the two Kotlin forms below are
         * distinct strings. A comparison on text sees kotlin.Array<kotlin.Byte> and
         * kotlin.ByteArray as different types.
         */
        const val BYTES_TYPE = "byte[]"
        const val KOTLIN_BYTES_TYPE = "kotlin.Array<kotlin.Byte>"
        const val KOTLIN_BYTE_ARRAY_TYPE = "kotlin.ByteArray"
        const val IO_EXCEPTION = "java.io.IOException"

        /**
         * Spring's Resource and MultipartFile are grouped with the JDK stream and file types under
         * IO.
         */
        const val RESOURCE = "org.springframework.core.io.Resource"
        const val MULTIPART_FILE = "org.springframework.web.multipart.MultipartFile"
    }

    object ExceptionHandling {
        /**
         * A Spring MVC base class, kept next to the annotation names used in exception handling.
         */
        const val RESPONSE_ENTITY_EXCEPTION_HANDLER =
            "org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler"

        const val EXCEPTION_HANDLER_FQN = "org.springframework.web.bind.annotation.ExceptionHandler"
        /**
         * Same string as ControllerAnnotations.RESPONSE_STATUS_FQN.
         */
        const val RESPONSE_STATUS_FQN = "org.springframework.web.bind.annotation.ResponseStatus"

        /**
         * The root JDK throwable type, kept here for exception-type checks.
         */
        const val THROWABLE = "java.lang.Throwable"
    }

    object Lifecycle {
        /**
         * Names the marker and callback interfaces of the bean and context lifecycle.
         */
        const val AWARE_FQN = "org.springframework.beans.factory.Aware"
        const val LIFECYCLE_FQN = "org.springframework.context.Lifecycle"
        const val BEAN_POST_PROCESSOR_FQN = "org.springframework.beans.factory.config.BeanPostProcessor"
        const val BEAN_FACTORY_POST_PROCESSOR_FQN = "org.springframework.beans.factory.config.BeanFactoryPostProcessor"

        const val CONFIGURABLE_APPLICATION_CONTEXT = "org.springframework.context.ConfigurableApplicationContext"

        /**
         * InitializingBean and DisposableBean are the init and destroy callback interfaces from
         * beans.factory.
         */
        const val INITIALIZING_BEAN_FQN = "org.springframework.beans.factory.InitializingBean"
        const val DISPOSABLE_BEAN_FQN = "org.springframework.beans.factory.DisposableBean"
    }

    object Response {
        const val RESPONSE_ENTITY = "org.springframework.http.ResponseEntity"

        /**
         * Builds text by plain concatenation with no checks or escaping. For example,
         * com.example.Dto becomes org.springframework.http.ResponseEntity<com.example.Dto>. A
         * nested generic such as java.util.List<A> is kept as is inside the angle brackets. An
         * empty argument yields ResponseEntity<>.
         */
        fun wrapWithResponseEntity(type: String) = "$RESPONSE_ENTITY<$type>"
    }

    object Misc {
        const val OPTIONAL = "java.util.Optional"
        /**
         * java.lang.Void, the boxed Java type, distinct from the Kotlin Unit type.
         */
        const val VOID = "java.lang.Void"
    }

    object SpringDoc {
        /**
         * Belongs to the springdoc library, not to Spring itself.
         */
        const val PARAMETER_OBJECT_FQN = "org.springdoc.core.annotations.ParameterObject"
    }

    object LDAP {
        /**
         * LdapAuthoritiesPopulator comes from Spring Security LDAP. The two context source names
         * come from Spring LDAP core.
         */
        const val AUTHORITIES_POPULATOR_FQN = "org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator"
        const val LDAP_CONTEXT_SOURCE_FQN =
            "org.springframework.ldap.core.support.BaseLdapPathContextSource"
        const val LDAP_ABSTRACT_CONTEXT_SOURCE_FQN =
            "org.springframework.ldap.core.support.AbstractContextSource"
    }

    object JavaLang {
        /**
         * Named so the Java override annotation can be recognised by text like any other type
         * here.
         */
        const val OVERRIDE_FQN = "java.lang.Override"
    }

    object ConfigurationProperties {
        /**
         * The scan and enable annotations here sit in the same boot.context.properties package as
         * the ConfigurationProperties annotation itself.
         */
        const val CONFIGURATION_PROPERTIES_SCAN_FQN =
            "org.springframework.boot.context.properties.ConfigurationPropertiesScan"

        const val ENABLE_CONFIGURATION_PROPERTIES_FQN =
            "org.springframework.boot.context.properties.EnableConfigurationProperties"

        const val CONFIGURATION_PROPERTIES_FQN =
            "org.springframework.boot.context.properties.ConfigurationProperties"
    }

    object MongoDb {
        const val FIELD_FQN = "org.springframework.data.mongodb.core.mapping.Field"
        const val FIELD_TYPE_FQN = "org.springframework.data.mongodb.core.mapping.FieldType"
        /**
         * Write is a type nested in Field, written with a dot, so it does not match a JVM binary
         * name such as Field$Write.
         */
        const val WRITE_TYPE_FQN = "org.springframework.data.mongodb.core.mapping.Field.Write"
        const val DB_REF_FQN = "org.springframework.data.mongodb.core.mapping.DBRef"
        const val DOCUMENT_REFERENCE_FQN = "org.springframework.data.mongodb.core.mapping.DocumentReference"

        /**
         * A package name, not a class. The constants below extend it through string templates.
         * Because every part is a const, each result is still a compile-time constant;
         * INDEXED_FQN, for example, equals org.springframework.data.mongodb.core.index.Indexed.
         */
        const val PREFIX_INDEX_FQN = "org.springframework.data.mongodb.core.index"
        const val INDEXED_FQN = "$PREFIX_INDEX_FQN.Indexed"
        const val INDEX_DIRECTION_FQN = "$PREFIX_INDEX_FQN.IndexDirection"
        const val GEO_SPATIAL_INDEXED_FQN = "$PREFIX_INDEX_FQN.GeoSpatialIndexed"
        const val GEO_SPATIAL_INDEX_TYPE_FQN = "$PREFIX_INDEX_FQN.GeoSpatialIndexType"
        const val WILDCARD_INDEXED_FQN = "$PREFIX_INDEX_FQN.WildcardIndexed"
        const val TEXT_INDEXED_FQN = "$PREFIX_INDEX_FQN.TextIndexed"
        const val HASH_INDEXED_FQN = "$PREFIX_INDEX_FQN.HashIndexed"

        /**
         * Eleven entries: three names written inline (MongoId and the Spring Data Id and Version
         * annotations) followed by eight constants from above. FIELD_TYPE_FQN, WRITE_TYPE_FQN,
         * INDEX_DIRECTION_FQN and GEO_SPATIAL_INDEX_TYPE_FQN are not members.
         */
        val nonTransientAnnotations = listOf(
            "org.springframework.data.mongodb.core.mapping.MongoId",
            "org.springframework.data.annotation.Id",
            "org.springframework.data.annotation.Version",
            FIELD_FQN,
            DB_REF_FQN,
            DOCUMENT_REFERENCE_FQN,
            INDEXED_FQN,
            GEO_SPATIAL_INDEXED_FQN,
            WILDCARD_INDEXED_FQN,
            TEXT_INDEXED_FQN,
            HASH_INDEXED_FQN
        )
    }

    object AOP {
        /**
         * AspectJ annotation names from org.aspectj.lang.annotation, not Spring packages. The five
         * advice annotations come first, then the class-level Aspect annotation.
         */
        const val AFTER_FQN = "org.aspectj.lang.annotation.After"
        const val BEFORE_FQN = "org.aspectj.lang.annotation.Before"
        const val AROUND_FQN = "org.aspectj.lang.annotation.Around"
        const val AFTER_RETURNING_FQN = "org.aspectj.lang.annotation.AfterReturning"
        const val AFTER_THROWING_FQN = "org.aspectj.lang.annotation.AfterThrowing"
        const val ASPECT_FQN = "org.aspectj.lang.annotation.Aspect"
    }

    object Messaging {

        /**
         * MessageMapping and SubscribeMapping sit in different packages: handler.annotation and
         * simp.annotation.
         */
        const val MESSAGE_MAPPING_FQN = "org.springframework.messaging.handler.annotation.MessageMapping"
        const val SUBSCRIBE_MAPPING_FQN = "org.springframework.messaging.simp.annotation.SubscribeMapping"

        /**
         * This object also names the repeatable listener containers for JMS, RabbitMQ and Kafka.
         * The singular KafkaListener is in the Kafka object.
         */
        const val MESSAGE_EXCEPTION_HANDLER_FQN =
            "org.springframework.messaging.handler.annotation.MessageExceptionHandler"

        // JMS
        const val JMS_LISTENERS_FQN = "org.springframework.jms.annotation.JmsListeners"

        // RabbitMQ
        const val RABBIT_LISTENERS_FQN = "org.springframework.amqp.rabbit.annotation.RabbitListeners"

        // Kafka
        const val KAFKA_LISTENERS_FQN = "org.springframework.kafka.annotation.KafkaListeners"
    }

    object Cloud {
        /**
         * StreamEmitter sits in the stream.reactive package, while the other three stream names
         * sit in stream.annotation.
         */
        const val STREAM_EMITTER_FQN = "org.springframework.cloud.stream.reactive.StreamEmitter"
        const val STREAM_LISTENER_FQN = "org.springframework.cloud.stream.annotation.StreamListener"
        const val INPUT_FQN = "org.springframework.cloud.stream.annotation.Input"
        const val OUTPUT_FQN = "org.springframework.cloud.stream.annotation.Output"

        const val OPEN_FEIGN_CLIENT_FQN = "org.springframework.cloud.openfeign.FeignClient"
        /**
         * Two FeignClient names in different packages, openfeign and netflix.feign. Code matching
         * a Feign client has to test both.
         */
        const val NETFLIX_FEIGN_CLIENT_FQN = "org.springframework.cloud.netflix.feign.FeignClient"

        /**
         * A package prefix, not a type. ENABLE_CONFIG_SERVER_FQN is built from it by a string
         * template and remains a compile-time constant.
         */
        const val CONFIG_SERVER_PACKAGE = "org.springframework.cloud.config.server"
        const val ENABLE_CONFIG_SERVER_FQN = "$CONFIG_SERVER_PACKAGE.EnableConfigServer"
    }

    object Integration {
        /**
         * Each name is a Spring Integration endpoint annotation in the same integration.annotation
         * package.
         */
        const val SERVICE_ACTIVATOR_FQN = "org.springframework.integration.annotation.ServiceActivator"
        const val MESSAGE_ENDPOINT_FQN = "org.springframework.integration.annotation.MessageEndpoint"
        const val TRANSFORMER_FQN = "org.springframework.integration.annotation.Transformer"
        const val INBOUND_CHANNEL_ADAPTER_FQN = "org.springframework.integration.annotation.InboundChannelAdapter"
        const val AGGREGATOR_FQN = "org.springframework.integration.annotation.Aggregator"
        const val FILTER_FQN = "org.springframework.integration.annotation.Filter"
        const val CORRELATION_STRATEGY_FQN = "org.springframework.integration.annotation.CorrelationStrategy"
        const val RELEASE_STRATEGY_FQN = "org.springframework.integration.annotation.ReleaseStrategy"
        const val SPLITTER_FQN = "org.springframework.integration.annotation.Splitter"
        const val ROUTER_FQN = "org.springframework.integration.annotation.Router"
    }

    object StateMachine {
        /**
         * Eleven state machine listener annotations, all in the statemachine.annotation package.
         * They are listed in no particular order.
         */
        const val ON_EVENT_NOT_ACCEPTED_FQN = "org.springframework.statemachine.annotation.OnEventNotAccepted"
        const val ON_EXTENDED_STATE_CHANGED_FQN = "org.springframework.statemachine.annotation.OnExtendedStateChanged"
        const val ON_STATE_CHANGED_FQN = "org.springframework.statemachine.annotation.OnStateChanged"
        const val ON_STATE_ENTRY_FQN = "org.springframework.statemachine.annotation.OnStateEntry"
        const val ON_STATE_EXIT_FQN = "org.springframework.statemachine.annotation.OnStateExit"
        const val ON_STATE_MACHINE_ERROR_FQN = "org.springframework.statemachine.annotation.OnStateMachineError"
        const val ON_STATE_MACHINE_START_FQN = "org.springframework.statemachine.annotation.OnStateMachineStart"
        const val ON_STATE_MACHINE_STOP_FQN = "org.springframework.statemachine.annotation.OnStateMachineStop"
        const val ON_TRANSITION_FQN = "org.springframework.statemachine.annotation.OnTransition"
        const val ON_TRANSITION_END_FQN = "org.springframework.statemachine.annotation.OnTransitionEnd"
        const val ON_TRANSITION_START_FQN = "org.springframework.statemachine.annotation.OnTransitionStart"
    }

    object Batch {
        /**
         * The batch listener annotations follow no alphabetical or before-and-after pairing order.
         * Each constant stands alone, and none is gathered into a list.
         */
        const val AFTER_JOB_FQN = "org.springframework.batch.core.annotation.AfterJob"

        const val AFTER_READ_FQN = "org.springframework.batch.core.annotation.AfterRead"

        const val AFTER_STEP_FQN = "org.springframework.batch.core.annotation.AfterStep"

        const val BEFORE_JOB_FQN = "org.springframework.batch.core.annotation.BeforeJob"

        const val AFTER_CHUNK_FQN = "org.springframework.batch.core.annotation.AfterChunk"

        const val AFTER_WRITE_FQN = "org.springframework.batch.core.annotation.AfterWrite"

        const val BEFORE_READ_FQN = "org.springframework.batch.core.annotation.BeforeRead"

        const val BEFORE_STEP_FQN = "org.springframework.batch.core.annotation.BeforeStep"

        const val BEFORE_CHUNK_FQN = "org.springframework.batch.core.annotation.BeforeChunk"

        const val BEFORE_WRITE_FQN = "org.springframework.batch.core.annotation.BeforeWrite"

        const val ON_READ_ERROR_FQN = "org.springframework.batch.core.annotation.OnReadError"

        const val AFTER_PROCESS_FQN = "org.springframework.batch.core.annotation.AfterProcess"

        const val ON_SKIP_IN_READ_FQN = "org.springframework.batch.core.annotation.OnSkipInRead"

        const val ON_WRITE_ERROR_FQN = "org.springframework.batch.core.annotation.OnWriteError"

        const val BEFORE_PROCESS_FQN = "org.springframework.batch.core.annotation.BeforeProcess"

        const val ON_SKIP_IN_WRITE_FQN = "org.springframework.batch.core.annotation.OnSkipInWrite"

        const val ON_PROCESS_ERROR_FQN = "org.springframework.batch.core.annotation.OnProcessError"

        const val AFTER_CHUNK_ERROR_FQN = "org.springframework.batch.core.annotation.AfterChunkError"

        const val ON_SKIP_IN_PROCESS_FQN = "org.springframework.batch.core.annotation.OnSkipInProcess"
    }
}
