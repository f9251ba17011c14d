/*
 * Four coarse kinds of action-event origin, so that callers can branch on these instead of on raw
 * place strings.
 */
package com.telsaria.ampjpb.action

/**
 * Where an action is invoked from, as [HActionUtil.getActionPlace] reads the event's place.
 */
enum class ActionPlace {
    PROJECT_TREE,
    MAIN_MENU,
    /** Any other popup menu. */
    WEIGHING_POPUP,
    OTHER
}
