/*
 * Gathers the string identifiers for MCP tools as compile-time constants, grouped by comments into
 * project queries, actions, io and debugging. Every value is its constant's name in lower case,
 * and no two values repeat, so each string is unique within the object. Because a const val is
 * inlined into each place that uses it, a changed value takes effect only in code recompiled
 * against it.
 */
package com.telsaria.amplicode.mcp

/**
 * Names of AmpliCode MCP tools.
 */
object McpToolNames {
    // project: files
    const val LIST_CONNEKT_FILES = "list_connekt_files"
    const val LIST_TEST_FILES = "list_test_files"
    const val LIST_DOCKER_COMPOSE_FILES = "list_docker_compose_files"
    const val LIST_DB_MIGRATION_FILES = "list_db_migration_files"
    const val LIST_APPLICATION_PROPERTIES_FILES = "list_application_properties_files"

    // project: data
    const val LIST_PROJECT_DATASOURCES = "list_project_datasources"
    const val LIST_RUN_CONFIGURATIONS = "list_run_configurations"
    const val GET_PROPERTIES_VALUES = "get_properties_values"

    // project: entities
    const val LIST_ALL_DOMAIN_ENTITIES = "list_all_domain_entities"
    const val GET_ENTITY_DETAILS = "get_entity_details"
    const val GET_JDBC_ENTITY_DETAILS = "get_jdbc_entity_details"
    const val LIST_ENTITY_MAPPERS = "list_entity_mappers"
    const val LIST_ENTITY_DTOS = "list_entity_dtos"
    const val LIST_ENTITY_REPOSITORIES = "list_entity_repositories"

    // project: spring
    const val LIST_SPRING_PROFILES = "list_spring_profiles"
    const val LIST_PROJECT_ENDPOINTS = "list_project_endpoints"
    const val GET_ENDPOINT_INFO = "get_endpoint_info"
    const val LIST_RUNNABLES = "list_runnables"
    /**
     * RUN_RUNNABLE is the only value in this group that begins with run_, while the rest begin
     * with list_ or get_.
     */
    const val RUN_RUNNABLE = "run_runnable"
    const val GET_BEAN_INJECTION_INFO = "get_bean_injection_info"
    const val LIST_KAFKA_CONSUMERS = "list_kafka_consumers"
    const val LIST_KAFKA_PRODUCERS = "list_kafka_producers"
    const val LIST_SPRING_BEANS = "list_spring_beans"

    // project: security
    const val LIST_SECURITY_CONFIGURATIONS = "list_security_configurations"
    const val LIST_SPRING_SECURITY_ROLES = "list_spring_security_roles"

    // tools: actions
    const val RUN_TESTS = "run_tests"
    const val LIST_MODULE_DEPENDENCIES = "list_module_dependencies"
    const val GET_CONSOLE_OUTPUT = "get_console_output"
    const val REBUILD_PROJECT = "rebuild_project"
    const val REFRESH_BUILD_SYSTEM_MODEL = "refresh_build_system_model"

    // tools: io
    const val GET_PROJECT_SUMMARY = "get_project_summary"
    const val READ_CLASS_FILE = "read_class_file"
    const val ANALYZE_FILES = "analyze_files"
    /**
     * CREATE_MIGRATION_SCRIPT sits under io although its value starts with create_, unlike the
     * get, read and analyze names beside it.
     */
    const val CREATE_MIGRATION_SCRIPT = "create_migration_script"

    // debug
    const val LIST_DEBUG_SESSIONS = "list_debug_sessions"
    const val LIST_BREAKPOINTS = "list_breakpoints"
    const val GET_CURRENT_POSITION = "get_current_position"
    const val GET_STACK_TRACE = "get_stack_trace"
    const val LIST_THREADS = "list_threads"
    /**
     * DEBUG_RUN_CONFIGURATION is the only debug value that begins with debug_, and it reuses the
     * run_configuration wording of LIST_RUN_CONFIGURATIONS above.
     */
    const val DEBUG_RUN_CONFIGURATION = "debug_run_configuration"
    const val STOP_DEBUG_SESSION = "stop_debug_session"
    const val ADD_BREAKPOINT = "add_breakpoint"
    const val REMOVE_BREAKPOINT = "remove_breakpoint"
    const val TOGGLE_BREAKPOINT = "toggle_breakpoint"
    const val SET_BREAKPOINT_CONDITION = "set_breakpoint_condition"
    /**
     * RESUME and PAUSE, like the step_ values, carry no debug prefix, so their grouping shows only
     * in the layout of this object.
     */
    const val RESUME = "resume"
    const val PAUSE = "pause"
    const val STEP_OVER = "step_over"
    const val STEP_INTO = "step_into"
    const val STEP_OUT = "step_out"
    const val EVALUATE_EXPRESSION = "evaluate_expression"
}
