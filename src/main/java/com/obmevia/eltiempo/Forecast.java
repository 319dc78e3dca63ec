/*
 * Shows one day's detailed forecast. The day text arrives in the intent extra "dia" and becomes
 * the title. It then picks, from the list kept in MyApplication, the entries whose day string
 * equals it exactly, and shows them as text rows in a simple list.
 */
package com.obmevia.eltiempo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.eltiempo.beans.openWheatherMap.adapter.DayForecast;
import com.obmevia.eltiempoencordoba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed forecast of the day in the extra "dia", from the list kept in MyApplication.
 */
public class Forecast extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forecast);

        String dia = getIntent().getStringExtra("dia");
        ((TextView) findViewById(R.id.title)).setText(dia);

        List<String> rows = new ArrayList<>();
        // The list must already be kept in MyApplication when this screen opens, because it is
        // read here without a null check.
        for (DayForecast dayForecast : ((MyApplication) getApplicationContext()).getListForecast()) {
            if (dayForecast.getDay().equals(dia)) {
                // Math.round rounds half up, so 13.6 shows as 14ºC. Rows keep the order of the
                // kept list.
                rows.add(dayForecast.getHour() + "  " + Math.round(dayForecast.getTemperature()) + "ºC  " + dayForecast.getDescription());
            }
        }

        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
