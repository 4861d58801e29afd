/*
 * Holds the search input and options and builds the matching suggestion object when asked.
 */
package com.teldalia.zeround.Utility;

/**
 * Picks the place search service: Baidu inside China, Google elsewhere.
 */
public class PlaceSuggestionFactory {
    private String input;
    private String language;
    private String sessionToken;
    private boolean isChina;

    public PlaceSuggestionFactory(String input, String language, String sessionToken, boolean isChina) {
        this.input = input;
        this.language = language;
        this.sessionToken = sessionToken;
        this.isChina = isChina;
    }

    public IPlaceSuggestion createSuggestion() {
        if (isChina) {
            return new BaiduPlaceSuggestion(input);
        }
        // The language and session token go only to GooglePlaceSuggestion; the China branch uses
        // just the input.
        return new GooglePlaceSuggestion(language, input, sessionToken);
    }
}
