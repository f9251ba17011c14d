package com.telsaria.amplicode.analytics

/** Names a kind of completion the plug-in offers, as recorded in code completion events. */
data class CompletionId(val id: String)
