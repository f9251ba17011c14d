/*
 * Predicate that is true only for the ZOOKEEPER choice; null and KRAFT give false.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

object ZookeeperPredicate : (KafkaImage.Synchronized?) -> Boolean {
    override fun invoke(it: KafkaImage.Synchronized?): Boolean {
        return it == KafkaImage.Synchronized.ZOOKEEPER
    }
}
