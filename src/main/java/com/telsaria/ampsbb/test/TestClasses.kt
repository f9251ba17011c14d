/*
 * Collects fully qualified names of JUnit, Mockito and Spring test annotations, classes and enums
 * as string constants, grouped into nested objects by test style: Spring Boot test, MVC slice, JPA
 * slice, helper utilities, auto-configuration annotations, JUnit and mocking. The names are plain
 * strings, so nothing here needs those libraries on the classpath. Nested types are written with a
 * dot separator, which is the source form, not the binary form with a dollar sign.
 */
package com.telsaria.ampsbb.test

object TestClasses {

    const val EXTENDS_WITH_FQN = "org.junit.jupiter.api.extension.ExtendWith"
    const val SPRING_EXTENSION_FQN = "org.springframework.test.context.junit.jupiter.SpringExtension"
    const val DIRTIES_CONTEXT_FQN = "org.springframework.test.annotation.DirtiesContext"
    /**
     * Nested enum in source form, e.g. ...DirtiesContext.ClassMode rather than the JVM binary
     * ...DirtiesContext$ClassMode; keep this form when adding nested types.
     */
    const val DIRTIES_CONTEXT_CLASS_MODE_FQN = "org.springframework.test.annotation.DirtiesContext.ClassMode"
    const val DIRTIES_CONTEXT_METHOD_MODE_FQN = "org.springframework.test.annotation.DirtiesContext.MethodMode"
    const val ACTIVE_PROFILES_FQN = "org.springframework.test.context.ActiveProfiles"
    const val TEST_PROPERTY_SOURCE_FQN = "org.springframework.test.context.TestPropertySource"
    const val TEST_CONFIGURATION_FQN = "org.springframework.boot.test.context.TestConfiguration"
    const val AUTO_CONFIGURATION_ANNOTATION_FQN =
        "org.springframework.boot.autoconfigure.ImportAutoConfiguration"
    const val TEST_EXECUTION_LISTENER_FQN = "org.springframework.test.context.TestExecutionListener"
    const val TEST_EXECUTION_LISTENERS_ANNOTATION_FQN = "org.springframework.test.context.TestExecutionListeners"
    const val TEST_EXECUTION_LISTENERS_ANNOTATION_MERGE_MODE_FQN =
        "org.springframework.test.context.TestExecutionListeners.MergeMode"
    const val RECORD_APPLICATION_EVENTS_FQN = "org.springframework.test.context.event.RecordApplicationEvents"
    /**
     * Despite lacking the _FQN suffix, this and WEB_APP_CONTEXT are full qualified names like the
     * rest.
     */
    const val LOCAL_SERVER_PORT = "org.springframework.boot.test.web.server.LocalServerPort"
    const val WEB_APP_CONFIGURATION_FQN = "org.springframework.test.context.web.WebAppConfiguration"
    const val WEB_APP_CONTEXT = "org.springframework.web.context.WebApplicationContext"

    object SpringBootTest {
        const val SPRING_BOOT_TEST_FQN = "org.springframework.boot.test.context.SpringBootTest"

        /**
         * Built from the enclosing constant by a string template and still a compile-time
         * constant, so it resolves to
         * org.springframework.boot.test.context.SpringBootTest.WebEnvironment.
         */
        const val WEB_ENVIRONMENT_FQN = "$SPRING_BOOT_TEST_FQN.WebEnvironment"
        const val USE_MAIN_METHOD_FQN = "$SPRING_BOOT_TEST_FQN.UseMainMethod"
    }

    object WebMvcTest {
        const val WEB_MVC_TEST_FQN = "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        /**
         * A second location of the WebMvcTest annotation, in a separate webmvc test package; both
         * names are kept so either can be referenced.
         */
        const val WEB_MVC_TEST_BOOT4_FQN = "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        const val MOCK_MVC_REQUEST_BUILDERS = "org.springframework.test.web.servlet.request.MockMvcRequestBuilders"
        const val MOCK_MVC_RESULT_MATCHERS = "org.springframework.test.web.servlet.result.MockMvcResultMatchers"
        const val MOCK_MVC_RESULT_HANDLERS = "org.springframework.test.web.servlet.result.MockMvcResultHandlers"
        const val MOCK_MVC_SECURITY_POST_PROCESSOR =
            "org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors"
    }

    object DataJpaTest {
        const val DATA_JPA_TEST_FQN = "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"
        const val BOOTSTRAP_MODE_FQN = "org.springframework.data.repository.config.BootstrapMode"
    }

    object TestUtils {
        const val MOCK_MVC_TEST = "org.springframework.test.web.servlet.MockMvc"
        const val WEB_TEST_CLIENT = "org.springframework.test.web.reactive.server.WebTestClient"
        const val TEST_ENTITY_MANAGER = "org.springframework.boot.test.autoconfigure.orm.jpa.TestEntityManager"
        const val TEST_REST_TEMPLATE = "org.springframework.boot.test.web.client.TestRestTemplate"
    }

    object AutoConfigurations {
        const val MOCK_MVC = "org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc"
        /**
         * Same pairing as in WebMvcTest: the older package and the webmvc package location of
         * AutoConfigureMockMvc.
         */
        const val MOCK_MVC_BOOT4 = "org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc"
        const val WEB_TEST_CLIENT = "org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient"
        const val TEST_ENTITY_MANAGER =
            "org.springframework.boot.test.autoconfigure.orm.jpa.AutoConfigureTestEntityManager"
    }

    object JUnit {
        const val BEFORE_EACH = "org.junit.jupiter.api.BeforeEach"
        const val ASSERTIONS_FQN = "org.junit.jupiter.api.Assertions"
        const val TEST = "org.junit.jupiter.api.Test"
        const val DISPLAY_NAME = "org.junit.jupiter.api.DisplayName"
    }

    object Mock {

        /**
         * Both the Spring Boot MockBean/SpyBean names and the Spring Framework bean-override
         * MockitoBean/MockitoSpyBean names are held here.
         */
        const val MOCK_BEAN = "org.springframework.boot.test.mock.mockito.MockBean"
        const val MOCKITO_BEAN = "org.springframework.test.context.bean.override.mockito.MockitoBean"
        const val MOCK = "org.mockito.Mock"
        const val SPY_BEAN = "org.springframework.boot.test.mock.mockito.SpyBean"
        const val MOCKITO_SPY_BEAN = "org.springframework.test.context.bean.override.mockito.MockitoSpyBean"
        const val SPY = "org.mockito.Spy"
        const val MOCKITO = "org.mockito.Mockito"
        const val MOCKITO_KOTLIN_PACKAGE = "org.mockito.kotlin"
        /**
         * Kotlin compiles the top-level functions of a file Mocking.kt into a facade class
         * MockingKt, so this names the class holding that file's functions; OngoingStubbingKt
         * follows the same rule.
         */
        const val MOCKITO_KOTLIN_MOCKING = "$MOCKITO_KOTLIN_PACKAGE.MockingKt"
        const val MOCKITO_KOTLIN_STUBBING = "$MOCKITO_KOTLIN_PACKAGE.OngoingStubbingKt"
        const val ARG_MATCHERS = "org.mockito.ArgumentMatchers"

        /**
         * Holds exactly MOCK_BEAN, MOCK, SPY_BEAN and SPY, in that order; MOCKITO_BEAN and
         * MOCKITO_SPY_BEAN are not included.
         */
        val mockAnnotations = listOf(
            MOCK_BEAN,
            MOCK,
            SPY_BEAN,
            SPY
        )

        /**
         * A set, so membership is by exact string; it holds the Java Mockito class and the
         * mockito-kotlin MockingKt facade.
         */
        val mockClasses = setOf(
            MOCKITO,
            MOCKITO_KOTLIN_MOCKING
        )
    }
}
