/*
 * Callbacks that FrescoUtility calls when a load ends with image info, with a copied bitmap, or
 * with a failure.
 */
package com.beldatix.astrosolutions.utility;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.ImageInfo;

public interface ImageDownloadCallbackListener {
    void onSuccessfullDownloadOfImage(ImageInfo imageInfo);
    void onSuccessfullDownloadOfImageWithBitmap(Bitmap bitmap);
    void onFailureOfImageDownload(Throwable throwable);
}
