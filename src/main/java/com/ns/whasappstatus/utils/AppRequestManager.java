package com.ns.whasappstatus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Hands out AppRequestBuilder instances so every request chain uses the narrowed types.
 */
public class AppRequestManager extends e.a.a.l_2 {

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<ResourceType>(a, this, resourceClass, b);


    }

    @Override
    public AppRequestBuilder<Bitmap> b() {
        return (AppRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public AppRequestBuilder<Drawable> c() {
        return (AppRequestBuilder<Drawable>) super.c();
    }


    public AppRequestBuilder<Drawable> loadString(String string) {
        // Named entry point for the String overload. Its result is cast like the other overrides.
        return (AppRequestBuilder<Drawable>) super.a(string);
    }



    // Options of another type are wrapped into AppRequestOptions before they are applied.
    @Override
    protected  void a(e.a.a.s.f_2 requestOptions) {

        if (requestOptions instanceof AppRequestOptions) {
            // Options that are already the subclass are passed through unchanged.
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().a(requestOptions));
        }
    }



    public AppRequestManager(e.a.a.e_2 glide, e.a.a.p.h_2 lifecycle, e.a.a.p.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

}
