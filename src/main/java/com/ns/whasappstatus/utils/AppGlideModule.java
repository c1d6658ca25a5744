package com.ns.whasappstatus.utils;

/**
 * Declares no members, so all behaviour comes from the superclass.
 */
public final class AppGlideModule extends e.a.a.q.a {
}
