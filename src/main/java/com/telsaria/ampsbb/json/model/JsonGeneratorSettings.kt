/*
 * Settings holder with no members; its shared DEFAULT instance is what JsonGeneratorModel uses
 * when no settings are given.
 */
package com.telsaria.ampsbb.json.model

class JsonGeneratorSettings {

    companion object {
        val DEFAULT = JsonGeneratorSettings()
    }
}
