// Stand-in for TUIKit timcommon's GlideEngine (not served by any registry here): hands the image on to Glide.
package com.tencent.qcloud.tuikit.timcommon.component.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine {
    public static void loadImage(ImageView imageView, Object uri) {
        if (imageView == null) return;
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }
}
