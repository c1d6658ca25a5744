package com.ns.whasappstatus.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Same pattern as AppRequestOptions: each override delegates and narrows the return type, so
 * request chains keep AppRequestBuilder. The casts fail if the superclass returns a builder of
 * another class.
 */
public class AppRequestBuilder<TranscodeType> extends e.a.a.k_2<TranscodeType> implements Cloneable{

    /**
     * Package-private, so instances come from AppRequestManager.a(Class).
     */
    AppRequestBuilder(e.a.a.e_2 glide, e.a.a.l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }



    @Override
    public AppRequestBuilder<TranscodeType> K() {
        return (AppRequestBuilder<TranscodeType>) super.K();
    }

    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public AppRequestBuilder<TranscodeType> d() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The copy is cast back, so it must keep the runtime class of this builder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(float multiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(multiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.n.j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(e.a.a.i_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.p.c.k_2 downsample) {
        return (AppRequestBuilder<TranscodeType>) super.a(downsample);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(e.a.a.s.a<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(e.a.a.s.e_2<TranscodeType> requestListener) {
        // These four overrides ignore the superclass result and return this builder. Chaining
        // therefore continues on the same object.
        super.a(requestListener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(String string) {
        super.a(string);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(File file) {
        super.a(file);
        return this;
    }
}
