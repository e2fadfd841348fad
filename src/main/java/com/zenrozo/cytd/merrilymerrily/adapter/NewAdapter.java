/*
 * Binds order notices to rows showing the order number, merchant phone, time, a status line and a
 * tip. The status comes from each bean's message type. "1" reads as booked, with a three-day limit
 * to complete details. "2" reads as awaiting payment within three days. Any other value reads as
 * room opened, with an empty tip.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.NewBean;
import com.zenrozo.cytd.merrymerry.R;

import java.util.ArrayList;
import java.util.List;

public class NewAdapter extends BaseAdapter{
    List<NewBean> list=new ArrayList<>();
    Context context;
    /**
     * Overwritten with the layout of each newly inflated row.
     */
    LinearLayout ll;
    public NewAdapter(List<NewBean> list ,Context context){
        this.list=list;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);

            ll = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            holder.translate = (TextView) convertView.findViewById(R.id.translate);
            holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
            holder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
            holder.tip=(TextView)convertView.findViewById(R.id.tip);
            holder.tel=(TextView)convertView.findViewById(R.id.customerphone);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Text is set on every bind, because a recycled row still shows the previous order's
        // values.
        holder.orderid.setText("订单号：" + list.get(position).getOrderid());
        holder.tel.setText("商家电话:"+list.get(position).getCompany_tel());
        holder.ordertime.setText(list.get(position).getOrdertime() + "");
        Log.d("getMessage_type",list.get(position).getMessage_type());
        // Compares with equals on the string, so a value such as "01" falls through to the opened
        // case.
        if (list.get(position).getMessage_type().equals("1")) {
            holder.translate.setText("您已预约成功");
            holder.tip.setText("预约时间开始的3天内完善信息，3天后预约单将自动取消");
        }
        else if(list.get(position).getMessage_type().equals("2")){
           holder.translate.setText("等待付款");
            holder.tip.setText("请于3天内完成付款，超过3天订单将自动取消");
        }
        else{
            holder.translate.setText("房间已开启");
            // The tip is cleared explicitly so that a recycled row does not keep a booked or
            // payment tip.
            holder.tip.setText("");
        }
        return convertView;
    }
    public class ViewHolder{
        public TextView translate;
        public TextView orderid;
        public TextView ordertime;
        public TextView tip;
        public TextView tel;
        public TextView address;
        public TextView open;
    }
}
