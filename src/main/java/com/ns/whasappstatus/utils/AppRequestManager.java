/*
 * A Glide request manager whose as method creates AppRequestBuilder instances. Because asBitmap,
 * asDrawable and loadString all go through as in Glide, they return the app's builder type, which
 * is why their casts hold. Request options handed to the manager are kept as AppRequestOptions,
 * and any other RequestOptions are wrapped first.
 */
package com.ns.whasappstatus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are protected fields inherited from RequestManager and are passed on
        // unchanged.
        return new AppRequestBuilder<ResourceType>(glide, this, resourceClass, context);


    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }


    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }



    // Options of another type are wrapped into AppRequestOptions before they are applied.
    @Override
    protected  void setRequestOptions(RequestOptions requestOptions) {

        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the explicitly set options onto a fresh AppRequestOptions, so the
            // stored options keep the app's subclass type.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }



    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

}
