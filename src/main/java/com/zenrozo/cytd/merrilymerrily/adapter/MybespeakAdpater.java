/*
 * Turns a list of MybespeakorderBean into list rows, one row per entry, and reads each row's views
 * through a ViewHolder stored in the row's tag. The adapter keeps a reference to the caller's
 * list, so the owner changes that list and then calls notifyDataSetChanged.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.MybespeakorderBean;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

import java.util.List;

/**
 * Rows of the consumption tab's booked orders: order number, booking time, type and price.
 */
public class MybespeakAdpater extends BaseAdapter {
    private List<MybespeakorderBean> list;
    private Context context;

    public MybespeakAdpater(List<MybespeakorderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mybespeak, viewGroup, false);
            // Scaling runs only for newly inflated rows; recycled rows were already scaled.
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
            vh = new ViewHolder();
            vh.orderid = (TextView) view.findViewById(R.id.bespeak_orderid);
            vh.time = (TextView) view.findViewById(R.id.bespeak_time);
            vh.type = (TextView) view.findViewById(R.id.bespeak_type);
            vh.price = (TextView) view.findViewById(R.id.bespeak_price);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        MybespeakorderBean bean = list.get(i);
        vh.orderid.setText("订单号：" + bean.getOrder_id());
        vh.time.setText("预约时间：" + bean.getOrder_appointment());
        vh.type.setText(bean.getOrder_type());
        // The price text gets the yuan sign prefixed to the value as given, with no number
        // formatting.
        vh.price.setText("¥" + bean.getOrder_price());
        return view;
    }

    class ViewHolder {
        TextView orderid, time, type, price;
    }
}
