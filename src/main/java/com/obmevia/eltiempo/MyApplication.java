package com.obmevia.eltiempo;

import android.app.Application;

import com.obmevia.eltiempo.beans.openWheatherMap.adapter.DayForecast;

import java.util.List;

/**
 * Keeps the detailed forecast that Weather downloads, so that Forecast can read it.
 */
public class MyApplication extends Application {

    private List<DayForecast> listForecast;

    public List<DayForecast> getListForecast() {
        return listForecast;
    }

    public void setListForecast(List<DayForecast> listForecast) {
        this.listForecast = listForecast;
    }
}
