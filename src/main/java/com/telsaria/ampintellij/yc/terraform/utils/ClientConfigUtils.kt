/*
 * Looks up the configuration's yandex client_config data source, adding a client config resource
 * only when that lookup returns null.
 */
package com.telsaria.ampintellij.yc.terraform.utils

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.addResource
import com.telsaria.ampintellij.terraform.model.findDataSource
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes

/**
 * The added resource gets the identifier client and is placed in the file named by fileName.
 */
fun TFConfiguration.getOrCreateYandexClientConfig(fileName: String): TFResource =
    findDataSource("yandex", "client_config") // todo: YCTFDataSourceTypes
        ?: addResource(YCTFResourceTypes.CLIENT_CONFIG, "client", fileName)
