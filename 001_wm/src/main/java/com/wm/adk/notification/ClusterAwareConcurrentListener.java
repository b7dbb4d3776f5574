package com.wm.adk.notification;

/**
 * Base class of the "advanced" listeners: an adapter's listener template that extends it is run by
 * the runtime as a cluster aware listener node (see WmAdapterType.isListenerTemplateAdvanced and
 * ClusterAwareListenerNode), with its thread configuration and cluster coordination.
 */
public abstract class ClusterAwareConcurrentListener extends WmNotificationListener {
}
