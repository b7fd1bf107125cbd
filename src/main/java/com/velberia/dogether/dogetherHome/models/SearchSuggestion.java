package com.velberia.dogether.dogetherHome.models;

/**
 * A search suggestion: a recent search (type 0) or a hashtag (type 1).
 */
public class SearchSuggestion {

    private String text;
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
