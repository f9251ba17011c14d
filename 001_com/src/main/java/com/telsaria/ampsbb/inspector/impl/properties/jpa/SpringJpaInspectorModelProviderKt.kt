@file:JvmName("SpringJpaInspectorModelProviderKt")

package com.telsaria.ampsbb.inspector.impl.properties.jpa

import com.telsaria.ampintellij.properties.SpringProperty

/**
 * Plain prefix match: "spring.jpa" also matches keys such as "spring.jpafoo".
 */
internal fun SpringProperty.isJpaProperty() = key.startsWith("spring.jpa") || key.startsWith("spring.data.jpa")
