/*
 * Shows a list of RecodsBean as rows with name, start time and duration. A ViewHolder kept in each
 * row's tag lets recycled rows skip the view lookups. The adapter keeps a reference to the
 * caller's list, so changes to it appear after notifyDataSetChanged.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.RecodsBean;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

import java.util.List;

/**
 * Rows of the video records: room name, start time and duration.
 */
public class RecordsAdapter extends BaseAdapter {
    List<RecodsBean> list;
    Context context;

    public RecordsAdapter(List<RecodsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_records, parent, false);
            // Screen scaling applies only to new rows; recycled rows keep their earlier scaling.
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) convertView);
            holder.videoname = (TextView) convertView.findViewById(R.id.videoname);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.shichang = (TextView) convertView.findViewById(R.id.shichang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text is set on every call, so a recycled row never shows the previous record's
        // values.
        holder.videoname.setText(list.get(position).getVideoname());
        holder.time.setText("开始时间：" + list.get(position).getTime());
        holder.shichang.setText("时长：" + list.get(position).getShichang());
        return convertView;
    }

    public class ViewHolder {
        public TextView videoname;
        public TextView time;
        public TextView shichang;
    }
}
