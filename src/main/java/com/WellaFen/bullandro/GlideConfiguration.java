package com.WellaFen.bullandro;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide module setting the decode format to full 32-bit colour.
 */
public class GlideConfiguration implements a
    {
        @Override
        public final void a(f_2 builder)
        {
            builder.g = DecodeFormat.PREFER_ARGB_8888;
        }
    }
