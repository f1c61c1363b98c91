package com.galnotra.sdk.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an SDK activity whose lifecycle BaseActivity posts to the SDK's LifecycleObservers, so a
 * login strategy hosted by it gets the activity's results.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NotifyLifeCycle {
}
