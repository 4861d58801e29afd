/*
 * Contract for anything that returns a list of ManualWeather suggestions.
 */
package com.teldalia.zeround.Utility;

import com.teldalia.zeround.weather.ManualWeather;

import java.util.List;

public interface IPlaceSuggestion {
    List<ManualWeather> getSuggestion();
}
