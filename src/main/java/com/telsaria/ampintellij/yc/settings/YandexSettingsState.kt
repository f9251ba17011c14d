/*
 * Holds the persisted Yandex Cloud CLI path as a nullable string.
 */
package com.telsaria.ampintellij.yc.settings

import com.intellij.openapi.components.BaseState

class YandexSettingsState : BaseState() {
    var ycCliPath by string()
}
