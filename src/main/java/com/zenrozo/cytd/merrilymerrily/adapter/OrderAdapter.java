/*
 * Backs the order list: each row shows the order number, booking time, price and a state label,
 * and carries a delete button. The adapter itself is the button listener. getView tags each button
 * with its current OrderBean, and onClick reads that tag and asks for confirmation. delOrderPost
 * then sends the signed request and removes the bean from the shared list when the reply code is
 * 200. A reply with the bad-signature message logs the user out through MarriedApp.isLoginFalse.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.OrderBean;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of 我的订单 (MY_ORDER). The delete button asks first, then sends DEL_ORDER and drops the row
 * when the server agrees.
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener {
    List<OrderBean> list;
    Context context;

    public OrderAdapter(List<OrderBean> list, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) convertView);
            holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
            holder.appointment = (TextView) convertView.findViewById(R.id.order_appointment);
            holder.price = (TextView) convertView.findViewById(R.id.order_price);
            holder.state = (TextView) convertView.findViewById(R.id.order_state);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            // Set once per inflated row; the bean the button acts on comes from its tag, which
            // every getView refreshes.
            holder.delete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean = list.get(position);
        // Rows are recycled, so the tag must be reset here; otherwise a reused button would delete
        // the order that row showed before.
        holder.delete.setTag(bean);
        holder.orderid.setText("订单号：" + bean.getOrder_id());
        holder.appointment.setText("预约时间：" + bean.getOrder_appointment());
        holder.price.setText(bean.getOrder_price() + "元");
        holder.state.setText(stateText(bean.getOrder_state()));
        return convertView;
    }

    /** The order state as ListDetailsActivity names it: "0" booked, "3"/"4" paid, else still to pay. */
    private static String stateText(String order_state) {
        if ("0".equals(order_state)) return "预约成功";
        if ("3".equals(order_state) || "4".equals(order_state)) return "支付完成";
        return "未支付";
    }

    @Override
    public void onClick(View v) {
        final OrderBean bean = (OrderBean) v.getTag();
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除该订单?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delOrderPost(bean);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void delOrderPost(final OrderBean bean) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Concatenating with "" turns whatever SPUtils returns into a String; a missing id becomes
        // an empty string.
        params.put("user_id", SPUtils.get(context, "userid", "") + "");
        params.put("from", "android");
        try {
            // The sign is the MD5 of the endpoint URL followed by the saved token. If encoding
            // fails, the request is still sent, without a sign.
            params.put("sign", Tools.md5Encode(AppUrl.DEL_ORDER + SPUtils.get(context, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("order_id", bean.getOrder_id());
        http.post(AppUrl.DEL_ORDER, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("DEL_ORDER", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String msg = obj.optString("msg");
                    if (obj.optString("code").equals("200")) {
                        // Removes the captured bean by equals, so the right row goes away even if
                        // positions shifted while the request was in flight.
                        list.remove(bean);
                        notifyDataSetChanged();
                        UtilToast.show(context, "删除成功");
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(context, "您的账号已在其他设备登陆，请重新登陆");
                    } else UtilToast.show(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request shows the user no message; only the base callback runs.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    class ViewHolder {
        TextView orderid, appointment, price, state;
        Button delete;
    }
}
