/*
 * Fixed set of event kinds; every Event carries one as its id, and Event.toString prints its value
 * string.
 */
package com.telsaria.amplicode.analytics

/**
 * Kinds of usage events the plug-in records; [value] is the event's id.
 */
enum class AmplicodeStatisticsEvents(val value: String) {
    AI_TOOLKIT_WELCOME_SCREEN("ai_toolkit_welcome_screen"),
    AMPLICODE_INLAY_ACTION("amplicode_inlay_action"),
    AN_ACTION("an_action"),
    ANONYMOUS_STATISTIC("anonymous_statistic"),
    BEAN_NAVIGATION("bean_navigation"),
    CODE_COMPLETION("code_completion"),
    COMPANY_LICENSE_OFFER_SCREEN("company_license_offer_screen"),
    CONNEKT_RUN_CONFIGURATION_LAUNCH("connekt_run_configuration_launch"),
    /**
     * A double underscore in a constant's name stands for a dot in its value, as in "dialog.show".
     * Every other value is the constant's name in lower case.
     */
    DIALOG__SHOW("dialog.show"),
    EXPLORER__DOUBLE_CLICK("explorer.double_click"),
    EXPLORER__TREE_EXPANSION("explorer.tree_expansion"),
    IDEA_START("idea_start"),
    INSPECTOR__SET_ITEM_VALUE("inspector.set_item_value"),
    INSTALL_FROM_SKILL("install_from_skill"),
    INTENTION_ACTION("intention_action"),
    LICENSING("licensing"),
    MCP_SERVER_INIT("mcp_server_init"),
    MCP_TOOL_CALL("mcp_tool_call"),
    PALETTE__ACTION("palette.action"),
    REFERENCE_NAVIGATION("reference_navigation"),
    SESSION("session"),
    SETTINGS_CONFIGURABLE__APPLY("settings_configurable.apply"),
    SMART_HINT("smart_hint"),
    SPRING_BOOT_RUN_CONFIGURATION("spring_boot_run_configuration"),
    SPRING_PROJECT("spring_project"),
    TOOL_WINDOW("tool_window"),
    TRIAL_EXPIRED_MESSAGE("trial_expired_message"),
    WHATS_NEW_SCREEN("whats_new_screen"),
}
