/*
 * Feeds a list of LoginInfo entries to a list view, showing each entry's extra text as its label
 * and the drawable named by its name as its icon.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LoginListAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * A raw list; getView casts each item to LoginInfo, so other element types throw
     * ClassCastException.
     */
    public ArrayList items;

    /**
     * A null list shows no rows, since getCount then returns 0.
     */
    public LoginListAdapter(Activity act, ArrayList list) {
        activity = act;
        items = list;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        if (items == null) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.lilith_sdk_login_item, null);
        }

        // A new holder is filled on each call; the view's tag holds the login type, not the
        // holder.
        ViewHolder holder = new ViewHolder();

        holder.icon = (ImageView) view.findViewById(R.id.lilith_sdk_login_item_login_icon);
        holder.name = (TextView) view.findViewById(R.id.lilith_sdk_login_item_login_name);
        holder.container = (RelativeLayout) view.findViewById(R.id.lilith_sdk_login_item_login);

        LoginInfo info = (LoginInfo) getItem(i);
        if (info != null) {
            holder.name.setText(info.getExtra());
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // clears the background.
            int loginIconId = activity.getResources().getIdentifier(info.getName(), "drawable", activity.getPackageName());
            holder.icon.setBackgroundResource(loginIconId);
            view.setTag(Integer.valueOf(info.getType()));
        }

        return view;
    }

    public static class ViewHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView name;

        public ViewHolder() {}
    }
}
