package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.v;
import com.bumptech.glide.load.p.c.r;

import e.a.a.u.j_2;

/**
 * An {@link e_2} that converts {@link Bitmap}s into {@link BitmapDrawable}s.
 */
public class b implements e_2<Bitmap, BitmapDrawable> {
    /**
     * Held for the lifetime of this transcoder and passed along with every bitmap it converts.
     */
    private final Resources a;

    public b(Resources resources) {
        j_2.a(resources);
        a = resources;
    }

    @Override
    public v<BitmapDrawable> a(v<Bitmap> toTranscode, i_2 options) {
        // Each call wraps the given bitmap resource; the Resources argument is the same instance
        // for every call.
        return r.a(a, toTranscode);
    }
}
