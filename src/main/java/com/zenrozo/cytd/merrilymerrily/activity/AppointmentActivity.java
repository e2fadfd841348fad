/*
 * Builds a new-appointment form. On creation it requests COMPANY_LIST and fills the parallel lists
 * behind the company spinner; each selection shows that company's phone and address. Submitting
 * copies the trimmed form fields into the shared MarriedApp.order_details and the chosen company
 * into MarriedApp.companyBean, checks them, and only then posts ADD_ORDER built from those shared
 * objects. Both requests sign with the MD5 of their URL plus the stored token. A reply whose msg
 * is the illegal-sign text opens LoginActivity.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.CompanyBean;
import com.zenrozo.cytd.merrilymerrily.Bean.Order_details;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New appointment: the user picks a wedding company from COMPANY_LIST, fills in the order
 * (MarriedApp.order_details) and sends it with ADD_ORDER.
 */
public class AppointmentActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner company;
    private TextView company_info;
    private EditText order_appointment, man_name, man_tel, lady_name, lady_tel, address, start_time,
            end_time, room_time, live_time, machine_num, photo, video, order_frame;
    /**
     * Parallel with names: entry i here is the company whose name is entry i there, so a spinner
     * position indexes this list.
     */
    private List<CompanyBean> list = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * Wraps the names list itself, so new entries appear in the spinner once notifyDataSetChanged
     * runs.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        // Runs after setContentView so the decor view already contains the inflated layout handed
        // to the helper.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        initView();
        // The spinner stays empty until this request answers; a submit before then stops at the
        // empty-list check.
        companyPost();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        company = (Spinner) findViewById(R.id.company);
        company_info = (TextView) findViewById(R.id.company_info);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        company.setAdapter(adapter);
        company.setOnItemSelectedListener(this);
        order_appointment = (EditText) findViewById(R.id.order_appointment);
        man_name = (EditText) findViewById(R.id.man_name);
        man_tel = (EditText) findViewById(R.id.man_tel);
        lady_name = (EditText) findViewById(R.id.lady_name);
        lady_tel = (EditText) findViewById(R.id.lady_tel);
        address = (EditText) findViewById(R.id.address);
        start_time = (EditText) findViewById(R.id.start_time);
        end_time = (EditText) findViewById(R.id.end_time);
        room_time = (EditText) findViewById(R.id.room_time);
        live_time = (EditText) findViewById(R.id.live_time);
        machine_num = (EditText) findViewById(R.id.machine_num);
        photo = (EditText) findViewById(R.id.photo);
        video = (EditText) findViewById(R.id.video);
        order_frame = (EditText) findViewById(R.id.order_frame);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // With no companies (request pending, failed or returned none) there is nothing to
                // select, so a toast asks for a company and nothing is sent.
                if (list.isEmpty()) {
                    UtilToast.show(this, "请选择婚庆公司");
                    break;
                }
                // Stored before validation, like every field below, so the shared objects hold
                // this attempt even when a check fails.
                MarriedApp.companyBean = list.get(company.getSelectedItemPosition());
                Order_details d = MarriedApp.order_details;
                d.order_appointment = text(order_appointment);
                d.man_name = text(man_name);
                d.man_tel = text(man_tel);
                d.lady_name = text(lady_name);
                d.lady_tel = text(lady_tel);
                d.address = text(address);
                d.start_time = text(start_time);
                d.end_time = text(end_time);
                d.room_time = text(room_time);
                d.live_time = text(live_time);
                d.machine_num = text(machine_num);
                d.photo = text(photo);
                d.video = text(video);
                d.order_frame = text(order_frame);
                // Only these four fields are required; the others may be empty strings. Input of
                // only spaces counts as empty because fields are trimmed.
                if (d.order_appointment.equals("") || d.man_name.equals("") || d.lady_name.equals("") || d.address.equals("")) {
                    UtilToast.show(this, "请填写预约时间、新人姓名和婚礼地址");
                } else if (!Tools.isMobileNO(d.man_tel) || !Tools.isMobileNO(d.lady_tel)) {
                    UtilToast.show(this, "手机号格式不正确");
                } else addOrderPost();
                break;
        }
    }

    /**
     * Never returns null: an empty field gives an empty string.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's adapter is backed by names, which has the same size as list, so position
        // is a valid index here.
        company_info.setText("电话：" + list.get(position).company_tel + "\n地址：" + list.get(position).company_address);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //婚庆公司列表
    private void companyPost() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // SPUtils.get returns an Object; appending an empty string makes it text, and with no
        // stored id the default gives an empty user_id.
        params.put("user_id", SPUtils.get(this, "userid", "") + "");
        params.put("from", "android");
        try {
            // If the encoding fails, the exception is only printed and the request goes out
            // without a sign.
            params.put("sign", Tools.md5Encode(AppUrl.COMPANY_LIST + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.post(AppUrl.COMPANY_LIST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("COMPANY_LIST", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // optString gives an empty string for a missing key, so a reply without code
                    // falls through to the msg checks.
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if (code.equals("200")) {
                        // Throws when data is absent or not an array; the catch below then leaves
                        // both lists untouched.
                        JSONArray data = obj.getJSONArray("data");
                        // Cleared together so the indexes of the two lists stay matched.
                        list.clear();
                        names.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            CompanyBean bean = new CompanyBean();
                            bean.company_id = item.optString("company_id");
                            bean.company_name = item.optString("company_name");
                            bean.company_tel = item.optString("company_tel");
                            bean.company_address = item.optString("company_address");
                            list.add(bean);
                            names.add(bean.company_name);
                        }
                        // Without this the spinner keeps showing the previous entries.
                        adapter.notifyDataSetChanged();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(AppointmentActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(AppointmentActivity.this, LoginActivity.class));
                    } else UtilToast.show(AppointmentActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure reaches only the base handler: no toast, and the spinner keeps
                // what it had.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    //提交预约
    private void addOrderPost() {
        // Reads back what onClick just stored; the values are not checked again here.
        Order_details d = MarriedApp.order_details;
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id", SPUtils.get(this, "userid", "") + "");
        params.put("from", "android");
        try {
            params.put("sign", Tools.md5Encode(AppUrl.ADD_ORDER + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Set by onClick before it calls this method.
        params.put("company_id", MarriedApp.companyBean.company_id);
        // Each form field is sent under the same name as its Order_details field.
        params.put("order_appointment", d.order_appointment);
        params.put("man_name", d.man_name);
        params.put("man_tel", d.man_tel);
        params.put("lady_name", d.lady_name);
        params.put("lady_tel", d.lady_tel);
        params.put("address", d.address);
        params.put("start_time", d.start_time);
        params.put("end_time", d.end_time);
        params.put("room_time", d.room_time);
        params.put("live_time", d.live_time);
        params.put("machine_num", d.machine_num);
        params.put("photo", d.photo);
        params.put("video", d.video);
        params.put("order_frame", d.order_frame);
        http.post(AppUrl.ADD_ORDER, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("ADD_ORDER", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    // Only code 200 counts as booked; the screen closes after the toast.
                    if (code.equals("200")) {
                        UtilToast.show(AppointmentActivity.this, "预约成功");
                        finish();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(AppointmentActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(AppointmentActivity.this, LoginActivity.class));
                    } else UtilToast.show(AppointmentActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The failure is not shown to the user; the form keeps its input for another
                // submit.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
