package com.obmevia.eltiempo.beans.openWheatherMap.adapter;

/**
 * One entry of OpenWeatherMap's 3-hour forecast. The day is formatted as Weather formats its row
 * dates, so that it matches the "dia" extra that Forecast receives.
 */
public class DayForecast {

    private final String day;
    private final String hour;
    private final double temperature;
    private final String description;

    public DayForecast(String day, String hour, double temperature, String description) {
        this.day = day;
        this.hour = hour;
        this.temperature = temperature;
        this.description = description;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getDescription() {
        return description;
    }
}
