/*
 * Lists the rows of a phone dialing-code table and hands the row the user taps back to the caller
 * as an activity result. onCreate loads the table, which the inner adapter then reads for both row
 * count and row content. onItemClick writes the row's value and key under the two EXTRA_RESULT
 * keys with RESULT_OK. Every tap and the back control close the screen; when no row matches, no
 * result is set and the caller gets the default cancel result.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.TabTable;
import com.galnotra.sdk.base.BaseActivity;

import java.util.Locale;

public class SelectPhoneCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "SelectPhoneCodeActivity";
    /**
     * Result key for the row's numeric value, the dialing code shown after a plus sign.
     */
    public static final String EXTRA_RESULT_PHONE_CODE = "ATTR_RESULT_PHONE_CODE";
    /**
     * Result key for the row's key field.
     */
    public static final String EXTRA_RESULT_PHONE_COUNTRY = "ATTR_RESULT_PHONE_COUNTRY";

    public ListView listView;
    public TabTable phoneCodes;

    public RelativeLayout backLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the adapter is attached so getCount sees it; a null table gives an empty
        // list.
        phoneCodes = TabTable.loadCached(this, R.raw.lilith_sdk_phone_code_list);
        setContentView(R.layout.lilith_sdk_region_select_layout);
        listView = findViewById(R.id.list);
        PhoneCodeAdapter adapter = new PhoneCodeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public class PhoneCodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return phoneCodes == null ? 0 : phoneCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneCodes == null ? null : phoneCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view gets a ViewHolder stored as its tag; a recycled one reuses that
            // holder and skips the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lilith_sdk_region_select_item, null);
                holder = new ViewHolder();
                holder.regionName = convertView.findViewById(R.id.region_name);
                holder.phoneCode = convertView.findViewById(R.id.phone_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TabTable.RowEntry entry = (TabTable.RowEntry) getItem(position);
            if (entry != null) {

                holder.regionName.setText(entry.text);
                // Locale.US keeps the digits ASCII in any device locale: a value of 44 shows as
                // "+44".
                holder.phoneCode.setText(String.format(Locale.US, "+%d", entry.value));
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView regionName;
        public TextView phoneCode;
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position past the end, so a stale tap never reaches get.
        if (phoneCodes != null && position < phoneCodes.size()) {
            TabTable.RowEntry entry = phoneCodes.get(position);
            if (entry != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_PHONE_CODE, entry.value);
                intent.putExtra(EXTRA_RESULT_PHONE_COUNTRY, entry.key);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // Runs on every click, including one that set no result.
        finish();
    }
}
