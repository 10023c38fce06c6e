/*
 * Lists mobile numbers fetched through DealerApi.getPreferNumbers and lets the user pick one.
 * onCreate starts a fetch with a random four-digit string. After that, each time the trimmed
 * search text is exactly four characters, the list is cleared and fetched again with that text.
 * loadMobileNumbers adds a "0" in front of each returned number and appends it to the shared
 * mobileNumbers list, which the inner adapter reads by position. The adapter is created on the
 * first non-empty result and only notified after that.
 */
package com.evvodex.ttdealersdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.api.ApiCallback;
import com.evvodex.ttdealersdk.api.DealerApi;
import com.evvodex.ttdealersdk.base.BaseActivity;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;
import com.evvodex.ttdealersdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Picker for a desired mobile number. A tap returns the choice as the "MOBILE" extra and closes
 * this screen.
 */
public class SimRegistrationMobileActivity extends BaseActivity {

    ListView mobileList;
    MobileNumberAdapter adapter;
    EditText searchInput;
    LinearLayout noResultLayout;

    /**
     * Shared backing list: loadMobileNumbers appends to it, the search watcher clears it, and the
     * adapter reads it directly. Every change must be followed by notifyDataSetChanged before the
     * list next lays out or takes a tap.
     */
    List<String> mobileNumbers;

    /**
     * Holds no copy of its own, so its count and rows always reflect the current contents of
     * mobileNumbers.
     */
    class MobileNumberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mobileNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the number string, so code that needs the
            // number has to index mobileNumbers itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a view is inflated only when the list has none to reuse, and the
            // text and listener are reset on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_selector, parent, false);
            }

            TextView title = convertView.findViewById(R.id.list_selector_TextView);

            title.setText(mobileNumbers.get(position));

            // The listener is replaced on each bind, so a recycled row always reports the position
            // it was last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read at tap time, so it comes from the list as it stands then,
                    // not as it was when the row was drawn.
                    setResult(RESULT_OK, new Intent().putExtra("MOBILE", mobileNumbers.get(position)));

                    // hide the keyboard and close the picker
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The window token of the search box is used, so the keyboard is
                            // hidden for this window whichever view has focus.
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    searchInput.getWindowToken(), 0);
                            // Runs after setResult, so the caller receives RESULT_OK with the
                            // number when this activity closes.
                            finish();
                        }
                    });
                }
            });

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below and before setToolbarTitleText, because both find
        // views by id in this layout.
        setContentView(R.layout.activity_sim_registration_mobile);

        setToolbarTitleText(getString(R.string.mobile_number));

        searchInput = findViewById(R.id.etSearch);
        mobileList = findViewById(R.id.lvMobile);
        noResultLayout = findViewById(R.id.llNoResult);

        // Created before the first fetch so that the callback always has a list to append to.
        mobileNumbers = new ArrayList<>();

        // nextInt(10000) gives 0 to 9999, and "%04d" pads it to four digits; for example, 42
        // becomes "0042".
        loadMobileNumbers(randomPadded(10000));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed length of exactly 4 starts a fetch, so typing a fifth character
                // leaves the last list in place. Deleting back to four characters fetches again.
                // The first clause is always true whenever the second is.
                if (s.toString().trim().length() != 0 && s.toString().trim().length() == 4) {
                    mobileNumbers.clear();
                    // The list must hear of the cleared data before it lays out or takes a tap.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Passes the trimmed text, so surrounding spaces never reach the request.
                    loadMobileNumbers(s.toString().trim());
                }
            }
        });
    }

    /**
     * Sends the pattern to the API and, on success, appends the results to mobileNumbers. It
     * toggles between the list and the no-result layout depending on whether any numbers came
     * back.
     */
    private void loadMobileNumbers(final String prefer) {
        DealerApi.getPreferNumbers(this, prefer, new ApiCallback<DesiredMSISDNListEntity>() {
            @Override
            public void onSuccess(DesiredMSISDNListEntity response) {
                if (response.getResultCode()) {

                    if (CommonUtils.hasItems(response.getDesiredMSISDN())) {
                        for (int i = 0; i < response.getDesiredMSISDN().size(); i++) {
                            // For example, a returned entry of "123456789" is listed as
                            // "0123456789".
                            mobileNumbers.add("0" + response.getDesiredMSISDN().get(i));
                        }
                        mobileList.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        // The adapter stays null until the first non-empty result, which is why
                        // the search watcher checks for null before notifying.
                        if (adapter == null) {
                            adapter = new MobileNumberAdapter();
                            mobileList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        mobileList.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Shows the server's message using the activity field set in
                    // BaseActivity.onCreate, then falls back to the no-result view.
                    new AlertDialog.Builder(activity)
                            .setMessage(response.getMessage())
                            .setPositiveButton("OK", null)
                            .show();
                    mobileList.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }

            // Does nothing, so after a search that cleared the list, the list stays empty with its
            // visibility unchanged.
            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * maxNumber caps the value: with 10000 the result stays four digits. A larger cap could give
     * longer strings, which the server would then receive.
     */
    private String randomPadded(int maxNumber) {
        Random random = new Random();
        return String.format(Locale.getDefault(), "%04d", random.nextInt(maxNumber));
    }

}
