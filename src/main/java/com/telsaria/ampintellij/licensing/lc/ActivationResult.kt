package com.telsaria.ampintellij.licensing.lc

/** How an attempt to activate a licence ended. */
enum class ActivationResult { SUCCESS, FAILURE }
