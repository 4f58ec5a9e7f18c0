package com.dorrara.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's typed Glide API. Every RequestManager Glide builds is a GlideRequests
 * (see com.bumptech.glide.GeneratedAppGlideModuleImpl), so the cast holds.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
