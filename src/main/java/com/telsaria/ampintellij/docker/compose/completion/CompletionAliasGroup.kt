/*
 * Holds lists of alias strings, with four predefined groups built through the vararg constructor.
 */
package com.telsaria.ampintellij.docker.compose.completion

class CompletionAliasGroup(
        val aliases: List<String>
) {
    /**
     * Turns the vararg array into a List, so each constant below can list its aliases inline.
     */
    constructor(vararg alias: String) : this(alias.toList())

    companion object {
        val DB = CompletionAliasGroup("db", "database")
        val CACHE = CompletionAliasGroup("cache")
        val MQ = CompletionAliasGroup("mq", "broker")
        val APP = CompletionAliasGroup("app", "service")
    }
}
