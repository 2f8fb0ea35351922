/*
 * A Glide module that makes image decoding prefer full ARGB_8888 bitmaps and registers no extra
 * components.
 */
package com.WellaFen.bullandro;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule
    {
        @Override
        public final void applyOptions(Context context, GlideBuilder builder)
        {
            // ARGB_8888 keeps alpha and full colour at four bytes per pixel, where RGB_565 uses
            // two.
            builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        }

        @Override
        public final void registerComponents(Context context, Glide glide)
        {
        }
    }
