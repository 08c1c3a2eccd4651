/*
 * Adds SVG support to Glide. SvgDecoder decodes an InputStream into an SVG, and
 * SvgDrawableTranscoder then turns that SVG into a PictureDrawable. Glide's own logging is cut
 * down to errors, and parsing modules from the manifest is turned off.
 */
package com.melmenex.myhealth.di

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.util.Log
import svg.SvgDecoder
import svg.SvgDrawableTranscoder
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import java.io.InputStream

@GlideModule
class GlideAppModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(Log.ERROR)
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
