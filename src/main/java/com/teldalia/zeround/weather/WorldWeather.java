/*
 * Gson fills these public fields by name, so each name must match its JSON key exactly. Keys with
 * no field are dropped, and missing keys leave null.
 */
package com.teldalia.zeround.weather;

import java.util.List;

/**
 * Gson shape of the weather reply: data.current_condition[0] and data.weather[0] are read, with
 * every value kept as the string the server sends.
 */
public class WorldWeather {
    public Data data;

    public static class Data {
        public List<CurrentCondition> current_condition;
        public List<Weather> weather;
    }

    public static class CurrentCondition {
        public String temp_C;
        public String weatherCode;
    }

    public static class Weather {
        public String maxtempC;
        public String mintempC;
    }
}
