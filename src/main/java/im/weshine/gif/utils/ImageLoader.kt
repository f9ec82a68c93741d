package im.weshine.gif.utils

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

/** Loads images into views through the image pipeline. */
object ImageLoader {
    @JvmStatic
    fun loadImage(view: SimpleDraweeView, url: String?) = view.setImageURI(url)

    /** Loads the image decoded at the given size. */
    @JvmStatic
    fun load(view: SimpleDraweeView, uri: Uri, width: Int, height: Int) {
        // ResizeOptions decodes down to about this size instead of the image's full resolution.
        val request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(ResizeOptions(width, height)).build()
        // setOldController lets the view's current controller be reused rather than replaced
        // outright.
        view.controller = Fresco.newDraweeControllerBuilder().setOldController(view.controller).setImageRequest(request).build()
    }

    /** Fetches the image into the cache ahead of showing it. */
    @JvmStatic
    fun preload(url: String) {
        // This fills the disk cache only; nothing is decoded into memory, and no caller context is
        // passed.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), null)
    }
}
