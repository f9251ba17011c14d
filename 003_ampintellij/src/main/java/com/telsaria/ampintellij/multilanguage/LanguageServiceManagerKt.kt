package com.telsaria.ampintellij.multilanguage

/**
 * Type of the service interface used as the key in LanguageServiceManager.
 */
typealias Key = Class<HLanguageService>
