package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresWriteLock

/**
 * A new-class choice creates the class from the Kafka configuration template, and an existing
 * class is returned as is. Creating a class writes PSI, hence the write lock.
 */
@RequiresWriteLock
fun ComboItem<SimpleClassEditorView.Model, out PsiClass>.getOrCreateKafkaConfiguration(): PsiClass = this.map(
        { newClassModel -> newClassModel.createClass(KafkaConfigurationUtils.createKafkaConfigurationJavaTemplate(newClassModel.className)) },
        { psiClass -> psiClass }
)
