/*
 * Maps each preview filter type to a freshly built GPUImage filter. Null, NONE and any type
 * without a case fall back to a plain GPUImageFilter, which passes the image through unchanged.
 * Simple looks are single filters with library defaults. Composite looks chain two or three
 * filters through group, which keeps argument order. Every call builds new instances, so each
 * caller owns the filter it gets back. FilterAdjuster only keeps a reference to a filter passed to
 * it.
 */
package com.zendaza.argo.GpuImage;

import android.content.Context;

import com.zendaza.argo.Others.ItemContentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the camera preview filter for each ItemContentManager.FilterType out of the GPUImage
 * filters. The colour looks (LOOKUP_*, EARLYBIRD, HUDSON ...) are made from colour, contrast,
 * saturation and vignette filters, since no lookup images ship with the app.
 */
public class GPUImageFilterTools {

    public static GPUImageFilter createFilterForType(final Context context, final ItemContentManager.FilterType type) {
        // Null is not treated as an error; the preview simply gets the pass-through filter.
        if (type == null) {
            return new GPUImageFilter();
        }
        switch (type) {
            case ARGO:
                // Brightness adds 0.05 to each channel (0 is neutral) first, then saturation is
                // scaled to 1.1, just above the neutral 1.0.
                return group(new GPUImageBrightnessFilter(0.05f), new GPUImageSaturationFilter(1.1f));
            case SOFT_ELEGANCE:
                // A blur size of 0.6 softens the image before the 0.08 brightness lift, so the
                // lift applies to pixels that are already blurred.
                return group(new GPUImageGaussianBlurFilter(0.6f), new GPUImageBrightnessFilter(0.08f));
            case BOX_BLUR:
                // Single filters like this one use the library's default parameters.
                return new GPUImageBoxBlurFilter();
            case LOMO:
                // Contrast 1.3 against a neutral 1.0, followed by a default vignette that darkens
                // the edges.
                return group(new GPUImageContrastFilter(1.3f), new GPUImageVignetteFilter());
            case TOON:
                return new GPUImageToonFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case LOOKUP_AMATORKA:
                // Only the diagonal is set, so each channel is scaled on its own: red by 1.1,
                // green unchanged, blue by 0.85. At intensity 1.0 a grey pixel (0.5, 0.5, 0.5)
                // becomes (0.55, 0.5, 0.425).
                return new GPUImageColorMatrixFilter(1.0f, new float[]{
                        1.1f, 0.0f, 0.0f, 0.0f,
                        0.0f, 1.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 0.85f, 0.0f,
                        0.0f, 0.0f, 0.0f, 1.0f});
            case LOOKUP_MISS_ETIKATE:
                // Off-diagonal entries mix a little of one channel into its neighbours, while the
                // last row and column leave alpha unchanged.
                return new GPUImageColorMatrixFilter(1.0f, new float[]{
                        0.9f, 0.1f, 0.0f, 0.0f,
                        0.0f, 1.0f, 0.05f, 0.0f,
                        0.0f, 0.1f, 1.1f, 0.0f,
                        0.0f, 0.0f, 0.0f, 1.0f});
            // Grayscale, sepia and haze use library defaults, with no tuning.
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case EARLYBIRD:
                // Sepia at intensity 0.4 blends only part of the tone over the original before the
                // vignette.
                return group(new GPUImageSepiaToneFilter(0.4f), new GPUImageVignetteFilter());
            case HUDSON:
                // Per-channel multipliers red 0.9, green 1.0, blue 1.15: a mid grey 0.5 becomes
                // (0.45, 0.5, 0.575) before contrast 1.1 is applied.
                return group(new GPUImageRGBFilter(0.9f, 1.0f, 1.15f), new GPUImageContrastFilter(1.1f));
            case HEFE:
                // Contrast and saturation are both raised to 1.3, in that order.
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.3f));
            case BULGE_DISTORTION:
                // Default bulge; the pinch case below uses the same filter with its scale set
                // negative.
                return new GPUImageBulgeDistortionFilter();
            case PINCH_DISTORTION:
                // A negative bulge scale pulls the centre in.
                GPUImageBulgeDistortionFilter pinch = new GPUImageBulgeDistortionFilter();
                pinch.setScale(-0.5f);
                return pinch;
            case SIERRA:
                // A three-stage chain: saturation down to 0.8, brightness up 0.05, then a vignette
                // last so the edge darkening stays on top.
                return group(new GPUImageSaturationFilter(0.8f), new GPUImageBrightnessFilter(0.05f),
                        new GPUImageVignetteFilter());
            case NASHBILLE:
                // The reverse of HUDSON's tint: red scaled up to 1.1 and blue down to 0.85, then
                // contrast 1.1.
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.85f), new GPUImageContrastFilter(1.1f));
            case RISE:
                // Exposure 0.2 (0 is neutral) brightens first, then saturation is raised to 1.1.
                return group(new GPUImageExposureFilter(0.2f), new GPUImageSaturationFilter(1.1f));
            case BRANNAN:
                // Strong contrast 1.4 paired with saturation lowered to 0.7.
                return group(new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(0.7f));
            case NONE:
            default:
                // NONE shares the default branch, so any value added to the enum without its own
                // case renders unfiltered.
                return new GPUImageFilter();
        }
    }

    /**
     * Copies the varargs into a list because GPUImageFilterGroup takes a List.
     */
    private static GPUImageFilter group(GPUImageFilter... filters) {
        List<GPUImageFilter> list = new ArrayList<>();
        for (GPUImageFilter f : filters) {
            list.add(f);
        }
        // The group runs its filters in list order: the first argument sees the camera image, the
        // last one produces the output.
        return new GPUImageFilterGroup(list);
    }

    /**
     * Holds the filter that the preview shows now.
     */
    public static class FilterAdjuster {
        /**
         * Final and set only by the constructor, so an adjuster always refers to the filter it was
         * built with.
         */
        private final GPUImageFilter mFilter;

        public FilterAdjuster(final GPUImageFilter filter) {
            mFilter = filter;
        }
    }
}
