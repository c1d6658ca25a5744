package com.ns.whasappstatus.utils;

import android.graphics.Bitmap;

/**
 * Every override only delegates and narrows the return type, so chained calls stay typed as
 * AppRequestOptions. The casts throw ClassCastException if the superclass hands back an object of
 * another class.
 */
public final class AppRequestOptions extends e.a.a.s.f_2 implements Cloneable {

    @Override
    public AppRequestOptions J() {
        // The superclass result is dropped and this object is returned directly.
        super.J();
        return this;
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public AppRequestOptions b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @Override
    public AppRequestOptions clone() {
        // The copy is cast back, so it must keep the runtime class of this object.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions a(float multiplier) {
        return (AppRequestOptions) super.a(multiplier);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.n.j_2 strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public AppRequestOptions a(e.a.a.i_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public AppRequestOptions a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    public AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestOptions) super.a(signature);
    }

    @Override
    public <Y> AppRequestOptions a(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public AppRequestOptions a(Class<?> resourceClass) {
        return (AppRequestOptions) super.a(resourceClass);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.p.c.k_2 downsample) {
        return (AppRequestOptions) super.a(downsample);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    public AppRequestOptions a(e.a.a.s.a<?> options) {
        return (AppRequestOptions) super.a(options);
    }
}
