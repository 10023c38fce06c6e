/*
 * Builds the list in code and fills it from one of two sources. Nationality and country both read
 * one string-array resource. States and cities come from the bundled Postcode.json asset, parsed
 * with Gson. setup() has to run on the parsed root before state names, or the per-postcode state
 * names used for the city filter, can be read.
 */
package com.evvodex.ttdealersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.response.postcode.*;

import java.io.*;
import java.util.*;

/**
 * Picker list. The int extra "Type" selects it: 1 nationality, 2 state, 3 city (of the "State"
 * extra when given), 4 country. A tap returns RESULT_OK with "SelectedItem" and the same "Type".
 */
public class ListViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    int type;
    List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("Type", 0);
        // Any other type, including the default 0, leaves the list empty.
        if (type == 1 || type == 4) {
            // Arrays.asList returns a fixed-size list, which works here because the list is only
            // read from then on.
            items = Arrays.asList(getResources().getStringArray(R.array.list_country));
        } else if (type == 2 || type == 3) {
            try (Reader reader = new InputStreamReader(getAssets().open("Postcode.json"), "UTF-8")) {
                PostcodeRootEntity postcodeData = new Gson().fromJson(reader, PostcodeRootEntity.class);
                postcodeData.setup();
                if (type == 2) {
                    items.addAll(postcodeData.getStateName());
                } else {
                    String state = getIntent().getStringExtra("State");
                    for (PostcodeEntity entity : postcodeData.getPostcodes()) {
                        // A null State extra keeps every city. The contains check keeps the first
                        // occurrence of each city, so a city with many postcodes is listed once,
                        // in first-seen order. Postcodes whose state id was not found carry a null
                        // state and are dropped whenever a State extra is given.
                        if ((state == null || state.equals(entity.getState())) && !items.contains(entity.getCity())) {
                            items.add(entity.getCity());
                        }
                    }
                }
            } catch (IOException e) {
                // A failed read leaves whatever was added so far, possibly nothing, and the list
                // is still shown.
                e.printStackTrace();
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("SelectedItem", items.get(position)).putExtra("Type", type));
        finish();
    }
}
