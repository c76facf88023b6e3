/*
 * Stand-in for Fabric's Kit: the base of what Fabric.with() takes.
 */
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's Kit, which declares abstract methods such as getVersion().
 */
public abstract class Kit {
}
