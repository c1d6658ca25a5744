/*
 * Marks the app's Glide module so Glide's annotation processor generates the app's setup code.
 */
package com.ns.whasappstatus.utils;

import com.bumptech.glide.annotation.GlideModule;

@GlideModule
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
