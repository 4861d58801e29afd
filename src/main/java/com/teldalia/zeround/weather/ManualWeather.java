/*
 * Plain holder for a place's description, placeId, latitude and longtiude, all kept as strings.
 */
package com.teldalia.zeround.weather;

public class ManualWeather {
    public String description;
    public String placeId;
    public String latitude;
    public String longtiude;
}
