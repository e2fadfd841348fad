/*
 * Fills a grid of rooms: each cell shows a cover image, the room name, both names joined with " &
 * ", and a lock label. Cells reuse their views through a ViewHolder kept in the tag. Picasso loads
 * either the room's image URL or the bundled listpic picture into the cover.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.RoomBean;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells for a zone's rooms: cover image, room name, the couple's names, and a lock note for
 * rooms whose order_room_encrypt is "2".
 */
public class RoomAdapter extends BaseAdapter {
    Context context;
    List<RoomBean> list;

    public RoomAdapter(Context context, List<RoomBean> list) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room, parent, false);
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) convertView);
            holder.image = (ImageView) convertView.findViewById(R.id.room_image);
            holder.name = (TextView) convertView.findViewById(R.id.room_name);
            holder.couple = (TextView) convertView.findViewById(R.id.room_couple);
            holder.lock = (TextView) convertView.findViewById(R.id.room_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RoomBean bean = list.get(position);
        holder.name.setText(bean.roomname);
        holder.couple.setText(bean.maleName + " & " + bean.femaleName);
        // The lock label shows only for the exact string "2"; null or any other value hides it.
        // Calling equals on the "2" literal means a null field needs no separate check.
        holder.lock.setVisibility("2".equals(bean.order_room_encrypt) ? View.VISIBLE : View.GONE);
        // A null or empty URL falls back to the bundled picture.
        if (bean.imgUrl != null && !bean.imgUrl.equals("")) {
            Picasso.with(context).load(bean.imgUrl).into(holder.image);
        } else {
            // Loading the fallback on every such call replaces any picture left in a recycled
            // cell.
            Picasso.with(context).load(R.mipmap.listpic).into(holder.image);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView couple;
        public TextView lock;
    }
}
