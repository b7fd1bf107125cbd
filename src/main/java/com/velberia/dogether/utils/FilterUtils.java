package com.velberia.dogether.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo filters offered on a picture, by name.
 */
public final class FilterUtils {

    private FilterUtils() {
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

        public final List<String> names = new ArrayList<>();
        public final List<FilterType> filters = new ArrayList<>();

        public void addFilter(String name, FilterType type) {
            names.add(name);
            filters.add(type);
        }
    }
}
