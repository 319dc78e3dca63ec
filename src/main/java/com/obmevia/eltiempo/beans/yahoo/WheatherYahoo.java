/*
 * Gson maps the JSON onto these nested classes by field name. The exception is
 * current_observation, which needs @SerializedName to reach the camel-case field. A key missing
 * from the JSON leaves its field at the Java default: null for objects and lists, 0 for numbers.
 * The getters hand these values back unchecked, so callers must cope with nulls.
 */
package com.obmevia.eltiempo.beans.yahoo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON answer of Yahoo's weather API (forecastrss with format=json), as read by Gson.
 */
public class WheatherYahoo {

    @SerializedName("current_observation")
    private CurrentObservation currentObservation;
    /**
     * Gson fills this list in the order of the JSON array.
     */
    private List<Forecast> forecasts;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public static class CurrentObservation {
        private long pubDate;
        private Condition condition;
        private Atmosphere atmosphere;
        private Wind wind;

        /** Seconds since the epoch. */
        public long getPubDate() {
            return pubDate;
        }

        public Condition getCondition() {
            return condition;
        }

        public Atmosphere getAtmosphere() {
            return atmosphere;
        }

        public Wind getWind() {
            return wind;
        }
    }

    public static class Condition {
        /**
         * This is the condition code that Images.drawableIconCode turns into an icon.
         */
        private int code;
        /**
         * The value is in whole degrees, in the unit the request asked for; Downloads asks with
         * u=c.
         */
        private int temperature;

        public int getCode() {
            return code;
        }

        public int getTemperature() {
            return temperature;
        }
    }

    public static class Atmosphere {
        private int humidity;

        public int getHumidity() {
            return humidity;
        }
    }

    public static class Wind {
        private int speed;

        public int getSpeed() {
            return speed;
        }
    }

    /**
     * This class shares its simple name with the Forecast activity. Inside WheatherYahoo, the name
     * Forecast means this nested type.
     */
    public static class Forecast {
        private long date;
        private int code;
        private int high;
        private int low;

        /** Seconds since the epoch. */
        public long getDate() {
            return date;
        }

        public int getCode() {
            return code;
        }

        public int getHigh() {
            return high;
        }

        public int getLow() {
            return low;
        }
    }
}
