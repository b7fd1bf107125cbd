package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when a search suggestion was picked.
 */
public interface SearchSuggestionListener {

    void onSuggestionSelected(String text);
}
