package com.garrolix.libs.java.annotations;

/**
 * Marks a class whose names the native side looks up, so a shrinker must keep them.
 */
public @interface NotProguard {
}
