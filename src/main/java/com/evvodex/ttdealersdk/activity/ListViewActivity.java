package com.evvodex.ttdealersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.response.postcode.PostcodeEntity;
import com.evvodex.ttdealersdk.entity.response.postcode.PostcodeRootEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picker list. The int extra "Type" selects it: 1 nationality, 2 Malaysian state, 3 city (only the
 * cities of the "State" extra when one is given), 4 country. A tap returns RESULT_OK with
 * "SelectedItem" and the same "Type".
 */
public class ListViewActivity extends AppCompatActivity {

    int type;
    List<String> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("Type", 0);

        switch (type) {
            case 1:
            case 4:
                items = Arrays.asList(getResources().getStringArray(R.array.list_country));
                break;
            case 2:
                items = loadStates();
                break;
            case 3:
                items = loadCities(getIntent().getStringExtra("State"));
                break;
            default:
                items = new ArrayList<>();
                break;
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("SelectedItem", items.get(position));
                result.putExtra("Type", type);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(listView);
    }

    private PostcodeRootEntity loadPostcodes() {
        try {
            InputStream is = getAssets().open("Postcode.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            PostcodeRootEntity postcodeData = new Gson().fromJson(new String(buffer, "UTF-8"), PostcodeRootEntity.class);
            postcodeData.setup();
            return postcodeData;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private List<String> loadStates() {
        PostcodeRootEntity postcodeData = loadPostcodes();
        return postcodeData == null ? new ArrayList<String>() : new ArrayList<>(postcodeData.getStateName());
    }

    /** Each city once, in file order; with a state name, only that state's cities. */
    private List<String> loadCities(String state) {
        Set<String> cities = new LinkedHashSet<>();
        PostcodeRootEntity postcodeData = loadPostcodes();
        if (postcodeData != null) {
            for (PostcodeEntity entity : postcodeData.getPostcodes()) {
                if (state == null || state.equals(entity.getState())) {
                    cities.add(entity.getCityName());
                }
            }
        }
        return new ArrayList<>(cities);
    }
}
