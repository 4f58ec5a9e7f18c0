package com.dorrara.base;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores as its default request options.
 */
public final class GlideOptions extends RequestOptions {
}
