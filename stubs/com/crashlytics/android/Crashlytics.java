/*
 * Stand-in for Crashlytics (not served by the registries reached here): a Fabric kit that
 * reports no crash anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
