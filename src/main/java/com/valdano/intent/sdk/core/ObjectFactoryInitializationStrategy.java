package com.valdano.intent.sdk.core;

import core.InitParams;
import core.ObjectFactory;

/** An object that ObjectFactory initialises after making it. */
public interface ObjectFactoryInitializationStrategy {
    /** Whether the factory keeps this instance and hands it out again. */
    boolean isCachingRequired();

    /** Initialises the object with its factory and parameters. */
    void init(ObjectFactory objectFactory, InitParams initParams);
}
