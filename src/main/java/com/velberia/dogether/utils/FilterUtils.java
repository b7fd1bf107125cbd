/*
 * Builds GPU photo filters from a FilterType. Most are a colour matrix made by look() from
 * saturation, contrast, brightness and per-channel tint; the rest are a fixed sepia matrix, a
 * vignette built with no matrix, and a two-step group. FilterMap pairs display names with types in
 * the order they are listed.
 */
package com.velberia.dogether.utils;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.velberia.dogether.customLibraries.gpuFilter.GPUFilter;
import com.velberia.dogether.customLibraries.gpuFilter.GPUFilterGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo filters offered on a picture, by name.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    /**
     * The filter of a type. Each type is its own class, so two filters of one type compare equal by
     * class; FILTER_GROUP is the auto-fix: a little more contrast, then a little more saturation.
     */
    public static GPUFilter createFilter(Context context, FilterType type) {
        // A null type throws NullPointerException at this switch.
        switch (type) {
            case I_1977:
                return new GPUFilter(look(1.1f, 1.1f, 10f, 1.05f, 0.95f, 1.05f)) {};
            case I_AMARO:
                return new GPUFilter(look(1.1f, 1.2f, 15f, 1.0f, 1.02f, 1.1f), 0.3f) {};
            case I_BRANNAN:
                return new GPUFilter(look(0.8f, 1.3f, 0f, 1.08f, 1.03f, 0.9f)) {};
            case I_EARLYBIRD:
                return new GPUFilter(look(0.85f, 1.05f, 10f, 1.12f, 1.0f, 0.85f), 0.4f) {};
            case I_HEFE:
                return new GPUFilter(look(1.3f, 1.2f, 0f, 1.05f, 1.0f, 0.92f), 0.35f) {};
            case I_HUDSON:
                return new GPUFilter(look(1.0f, 1.15f, 10f, 0.92f, 1.0f, 1.12f), 0.3f) {};
            case I_INKWELL:
                // Saturation 0 turns the picture grey, and tints of 1 keep it neutral, leaving
                // only the contrast and the +5 brightness.
                return new GPUFilter(look(0f, 1.15f, 5f, 1f, 1f, 1f)) {};
            case I_LOMO:
                return new GPUFilter(look(1.35f, 1.3f, -10f, 1f, 1.05f, 0.95f), 0.6f) {};
            case I_LORDKELVIN:
                return new GPUFilter(look(1.1f, 1.1f, 5f, 1.2f, 1.0f, 0.8f)) {};
            case I_NASHVILLE:
                return new GPUFilter(look(0.9f, 1.05f, 15f, 1.1f, 0.98f, 1.05f)) {};
            case I_RISE:
                return new GPUFilter(look(0.9f, 0.95f, 20f, 1.08f, 1.04f, 0.95f), 0.2f) {};
            case I_SIERRA:
                return new GPUFilter(look(0.85f, 0.9f, 15f, 1.05f, 1.0f, 0.98f), 0.3f) {};
            case I_SUTRO:
                return new GPUFilter(look(0.7f, 1.2f, -15f, 1.05f, 0.95f, 1.0f), 0.6f) {};
            case I_TOASTER:
                return new GPUFilter(look(1.1f, 1.25f, 0f, 1.2f, 0.95f, 0.85f), 0.5f) {};
            case I_VALENCIA:
                return new GPUFilter(look(1.05f, 1.05f, 10f, 1.08f, 1.0f, 0.92f)) {};
            case I_WALDEN:
                return new GPUFilter(look(1.05f, 0.95f, 20f, 1.05f, 1.05f, 0.85f)) {};
            case I_XPROII:
                return new GPUFilter(look(1.2f, 1.35f, -5f, 1.05f, 1.0f, 0.9f), 0.55f) {};
            case SEPIA:
                return new GPUFilter(sepia()) {};
            case VIGNETTE:
                return new GPUFilter(null, 0.75f) {};
            case LOOKUP_AMATORKA:
                return new GPUFilter(look(0.9f, 1.1f, 5f, 1.04f, 1.0f, 1.04f)) {};
            case FILTER_GROUP:
                return new GPUFilterGroup(Arrays.asList(new GPUFilter(look(1f, 1.15f, 0f, 1f, 1f, 1f)),
                        new GPUFilter(look(1.15f, 1f, 0f, 1f, 1f, 1f))));
            default:
                // Every FilterType constant has its own case above, so this is reached only by a
                // constant added to the enum without one; it gets a GPUFilter made with no
                // arguments.
                return new GPUFilter();
        }
    }

    /** A colour matrix of a saturation, a contrast around mid-grey, a brightness shift and a tint per channel. */
    private static ColorMatrix look(float saturation, float contrast, float brightness, float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // postConcat applies the second matrix after this one, so saturation is set first and
        // contrast, tint and brightness act on its result.
        matrix.setSaturation(saturation);
        // The offset keeps mid-grey fixed under contrast: with contrast 1.2, brightness 10 and
        // tint 1, offset = 128 × (−0.2) + 10 = −15.6, so 128 maps to 153.6 − 15.6 = 138 and 200
        // maps to 224.4. Tint scales only the multiplier, so it also moves mid-grey.
        float offset = 128f * (1f - contrast) + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, offset,
                0, contrast * green, 0, 0, offset,
                0, 0, contrast * blue, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    private static ColorMatrix sepia() {
        // Each output channel is a weighted sum of the input red, green and blue; white becomes
        // 255 × 1.351, 1.203 and 0.937, so red and green clamp at 255 and blue is about 239.
        return new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    public enum FilterType {
        I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN,
        I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII,
        LOOKUP_AMATORKA, SEPIA, VIGNETTE, FILTER_GROUP
    }

    /**
     * The filters in the order they are listed, with their names.
     */
    public static class FilterMap {

        /**
         * The two lists stay parallel, index for index, while entries are added through addFilter;
         * both are public and mutable, and duplicate names or types are kept.
         */
        public final List<String> names = new ArrayList<>();
        public final List<FilterType> filters = new ArrayList<>();

        public void addFilter(String name, FilterType type) {
            names.add(name);
            filters.add(type);
        }
    }
}
