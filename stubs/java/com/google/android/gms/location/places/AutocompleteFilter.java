/*
 * Stand-in for Google Places' AutocompleteFilter (an outside service): the place type an
 * autocomplete request is limited to (0: none).
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
