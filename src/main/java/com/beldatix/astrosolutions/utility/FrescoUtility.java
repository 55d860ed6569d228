/*
 * Wraps Fresco's image pipeline to load URLs into SimpleDraweeView widgets, with choices of
 * priority, progressive rendering, resizing, placeholders and circular rounding. It can also
 * prefetch images into the disk cache and clear caches. Most display methods build an
 * ImageRequest, wrap it in a controller, set that controller on the view and replace the view's
 * hierarchy. Two methods report back through ImageDownloadCallbackListener: one from controller
 * events and one from a subscription to the decoded bitmap. The pipeline is cached in a static
 * field on first use, after Fresco is initialised and the application context exists.
 */
package com.beldatix.astrosolutions.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.beldatix.astrosolutions.AstroApplication;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtility {

    private static final String TAG = "FrescoUtility";
    /**
     * Filled lazily by getImagePipelineInstance and stays null until AstroApplication reports a
     * context.
     */
    private static ImagePipeline imagePipeline;

    public static ImagePipeline getImagePipelineInstance() {


        // Returns null until AstroApplication has a context; after the first successful lookup,
        // every call returns the same pipeline.
        if (imagePipeline == null && AstroApplication.getAstroContext() != null) {

            imagePipeline = Fresco.getImagePipeline();
        }

        return imagePipeline;
    }

    /**
     * A null URL leaves the view untouched. Progressive rendering shows partial image scans as
     * they arrive.
     */
    public static void showImageWithProgressiveDownloadingWithoutPlaceholder(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView, Priority priority) {
        if (absoluteImageUrl != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(priority)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);
            // The new default hierarchy replaces any inflated from XML, which drops earlier
            // placeholders, rounding and scale settings.
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .build());
        }
    }

    /**
     * Like the progressive loader, but without progressive rendering; the given drawable resource
     * shows until the image arrives.
     */
    public static void showImageWithPlaceholder(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView, Priority priority, int drawableId) {
        if (absoluteImageUrl != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRequestPriority(priority)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);

            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(context, drawableId))
                    .build());
        }
    }

    /**
     * Keeps the view's existing hierarchy, so any rounding defined for the view stays in effect.
     * No rounding is set here, and the context is not used.
     */
    public static void showCircularImageViewWithoutPlaceholder(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView) {
        if (absoluteImageUrl != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRequestPriority(Priority.HIGH)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);
        }
    }

    /**
     * ResizeOptions ask the decoder for roughly width by height pixels, for example 200 by 200 for
     * a thumbnail, which uses less memory than decoding a large source at full size.
     */
    public static void showImageWithoutPlaceholderWithWidthAndHeight(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView, int width, int height) {
        if (absoluteImageUrl != null) {

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(Priority.HIGH)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .build());
        }
    }

    /**
     * Uses a fixed HIGH priority and progressive rendering, with a plain default hierarchy and no
     * placeholder.
     */
    public static void showImageWithoutPlaceholder(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView) {
        if (absoluteImageUrl != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(Priority.HIGH)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .build());
        }
    }

    /**
     * Builds an android.resource URI from the package name and the resource id, and starts
     * playback by itself when the resource is animated.
     */
    public static void showGIFAnimationOfLocalResource(final Context context, final SimpleDraweeView simpleDraweeView, int drawableId) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("android.resource://" + context.getPackageName() + "/" + drawableId)
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads an animation from its URI string, showing the placeholder meanwhile; after a failure,
     * tapping the view retries the load.
     */
    public static void showAnimationWithProgressiveDownloading(final Context context, final String animationUrl, final SimpleDraweeView simpleDraweeView, int placeholderRes) {
        if (animationUrl != null) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(animationUrl)
                    .setTapToRetryEnabled(true)
                    .setAutoPlayAnimations(true)
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(context, placeholderRes))
                    .build());
        }
    }

    /**
     * Shows the progress bar before the request and hides it on the final image or on failure. A
     * null ImageInfo returns before either step, so the bar stays visible.
     */
    public static void showImageWithProgressAndGetCallback(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView, final ProgressBar imageLoadingProgress, final ImageDownloadCallbackListener imageDownloadCallbackListener) {
        if (absoluteImageUrl != null) {
            imageLoadingProgress.setVisibility(View.VISIBLE);

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(Priority.HIGH)
                    .build();

            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    if (imageInfo == null) {
                        return;
                    }
                    imageDownloadCallbackListener.onSuccessfullDownloadOfImage(imageInfo);
                    imageLoadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    // Intermediate scans are only logged, so the listener hears only about the
                    // final image and failures.
                    FLog.d("Intermediate image received", "");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    imageDownloadCallbackListener.onFailureOfImageDownload(throwable);
                    imageLoadingProgress.setVisibility(View.GONE);
                }
            };

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setControllerListener(controllerListener)
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .build());
        }
    }

    /**
     * Like the other progressive loaders, but local thumbnail previews are turned off and the
     * caller chooses the priority and the placeholder.
     */
    public static void showImageWithProgressiveDownloading(final Context context, final String absoluteImageUrl, final SimpleDraweeView simpleDraweeView, Priority priority, int placeholderRes) {

        if (absoluteImageUrl != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(absoluteImageUrl))
                    .setLocalThumbnailPreviewsEnabled(false)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(priority)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(context, placeholderRes))
                    .build());
        }
    }

    /**
     * Warms the disk cache without decoding or showing anything. Resizing depends only on width,
     * so a call with width 0 and height 300 fetches the image at full size.
     */
    public static void downloadImage(final Context context, final String imageUrl, int width, int height) {
        ImageRequest imageRequest;

        // Resize only when a width is given, then prefetch to the disk cache
        if (imageUrl != null) {
            if (width != 0) {

                imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(imageUrl))
                        .setRequestPriority(Priority.MEDIUM)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();

            } else {

                imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(imageUrl))
                        .setRequestPriority(Priority.MEDIUM)
                        .build();

            }

            ImagePipeline imagePipeline = getImagePipelineInstance();

            imagePipeline.prefetchToDiskCache(imageRequest, context);

        }

    }


    /**
     * Fetches the decoded image straight from the pipeline and hands a copy of its bitmap to the
     * listener. The view gets only a circular hierarchy and no controller, so showing the bitmap
     * is left to the listener.
     */
    public static void showCenterCroppedImageWithRoundAsCircle(final Context context, final SimpleDraweeView simpleDraweeView, final String imageUri, final ImageDownloadCallbackListener imageDownloadCallbackListener) {

        if (imageUri != null) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUri))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRequestPriority(Priority.HIGH)
                    .build();

            ImagePipeline imagePipeline = getImagePipelineInstance();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, context);

            BaseDataSubscriber subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Progressive results can arrive before completion; only the finished result
                    // is used, so the listener is called once on success.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    // getResult returns a reference that this code owns and must close, which the
                    // finally block does.
                    CloseableReference<CloseableImage> ref = dataSource.getResult();


                    if (ref != null) {
                        try {
                            CloseableImage image = ref.get();
                            CloseableBitmap closeableBitmap = (CloseableBitmap) image;
                            Bitmap imageTemp = closeableBitmap.getUnderlyingBitmap();
                            // Copy the bitmap, the pooled one is released when the reference closes
                            Bitmap nativeImage = Bitmap.createBitmap(imageTemp);
                            imageDownloadCallbackListener.onSuccessfullDownloadOfImageWithBitmap(nativeImage);

                        } finally {
                            CloseableReference.closeSafely(ref);
                        }
                    }
                }

                @Override
                public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    super.onProgressUpdate(dataSource);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (dataSource != null) {
                        Throwable throwable = dataSource.getFailureCause();
                        // The failure cause is read first, then the data source is closed, and
                        // then the listener receives the throwable.
                        dataSource.close();
                        imageDownloadCallbackListener.onFailureOfImageDownload(throwable);

                    }
                }
            };
            // Callbacks run on the UI thread, or immediately if already on it, so the listener can
            // update views directly.
            dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());


            // setRoundAsCircle takes precedence over the corner radius, so the view is clipped to
            // a circle.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            builder.setRoundingParams(roundingParams);
            GenericDraweeHierarchy hierarchy = builder.build();

            simpleDraweeView.setHierarchy(hierarchy);
        }

    }


    /**
     * Frees only the in-memory caches; files in the disk cache remain for later loads.
     */
    public static void clear() {
        getImagePipelineInstance().clearMemoryCaches();
    }


    /**
     * Empties both the memory and disk caches, so later loads must fetch every image again.
     */
    public static void clearEverything() {
        getImagePipelineInstance().clearCaches();
        getImagePipelineInstance().clearMemoryCaches();
        getImagePipelineInstance().clearDiskCaches();
    }

}
