/*
 * Shows room search results, one row per bean, with the room name, room number, the two names on
 * the order and a picture. Rows are inflated once, scaled by the app's screen helper and reused
 * through a holder kept in the view tag. When a bean has no image URL, Picasso loads the bundled
 * listpic placeholder instead.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.SearchBean;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends  BaseAdapter{
    List<SearchBean> list=new ArrayList<>();
    Context context;
 /**
  * A field rather than a local, but getView reassigns it on every call, so it refers to the row
  * being bound.
  */
 private ViewHolder holder;
    public SearchAdapter(List<SearchBean> list, Context context){
        this.list = list;
        this.context=context;

    }

    @Override
    public int getCount() {
        Log.e("list.size",""+list.size());
        return list.size();

    }

    @Override
    public Object getItem(int i) {
            // Returns the bean itself for the given index.
            return list.get(i);
        }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView==null) {
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_search,viewGroup,false);
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) convertView);
            holder.search_imageview= (ImageView) convertView.findViewById(R.id.search_imageview);
            holder.search_name= (TextView) convertView.findViewById(R.id.search_name);
            holder.search_number= (TextView) convertView.findViewById(R.id.search_number);
            holder.search_woman= (TextView) convertView.findViewById(R.id.search_woman);
            holder.search_man= (TextView) convertView.findViewById(R.id.search_man);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        Log.e("list.size2","2");
        // Text is set on every bind, because a recycled row still shows the previous result's
        // values.
        holder.search_name.setText(list.get(position).getRoom());
        holder.search_woman.setText(list.get(position).getOrder_lady_name());
        holder.search_man.setText(list.get(position).getOrder_man_name());
        holder.search_number.setText(list.get(position).getOrder_room_id());
        // A null or empty URL falls back to the placeholder. A load starts on every bind, so a
        // reused image view gets the current row's picture.
        if(list.get(position).getOrder_image()!=null&&!list.get(position).getOrder_image().equals("")){
            Picasso.with(context).load(list.get(position).getOrder_image()).into(holder.search_imageview);
        }else {
            Picasso.with(context).load(R.mipmap.listpic).into(holder.search_imageview);
            Log.e("list.size1", "1");
        }
        return convertView;
    }
    public class ViewHolder {
        public ImageView search_imageview;
        public TextView search_name;
        public TextView search_woman;
        public TextView search_man;
        public TextView search_number;


    }
    }
