/*
 * Lists the user's rooms, showing each room's access code, open and close times, hall number and
 * name, and turns two kinds of row tap into HTTP posts. Tapping the row body posts an enter-room
 * request. On code "200", that request copies names, address, photos, videos and live streams into
 * shared app state and starts SplashActivity. Tapping the password button opens a dialog that sets
 * or deletes the row's code through postSetCode or postDelCode. onClick first stores the row and
 * its code view in fields, and the later dialog and HTTP callbacks read those fields at run time,
 * so a newer click changes what a pending callback acts on.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.Bean.MyroomBean;
import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.SetPassDialog;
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

public class MyroomAdapter extends BaseAdapter implements View.OnClickListener{
/**
 * Holds the caller's list by reference, so getCount and every row read it, and the set and delete
 * callbacks write codes back into the same beans.
 */
List<MyroomBean> list=new ArrayList<>();
    Context context;
   /**
    * Code label of the row being acted on. It first holds the most recently inflated row's label,
    * then onClick sets it to the clicked row's, and the set and delete callbacks write to it.
    */
   public TextView code;
    /**
     * A single dialog shared by all rows. Each newly inflated row view replaces it, and the button
     * handler shows whichever one was created last.
     */
    SetPassDialog setPassDialog;
    /**
     * Row index of the last click. postSetCode and postDelCode read list.get(clickedRow), so they
     * always act on the last clicked row.
     */
    int clickedRow;
      /**
       * Reused on each enter-room reply: cleared, refilled from photo_list and video_list, then
       * passed to SplashActivity as extras.
       */
      private ArrayList<String> photoList = new ArrayList<>();
      private ArrayList<String> videoList = new ArrayList<>();
    public  MyroomAdapter(List<MyroomBean> list ,Context context){
        this.list=list;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.itme_myroom,parent,false);
            // Scales the new row's layout with the app-wide screen helper. This runs only at
            // inflate time, so recycled rows keep the scaling they already have.
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) convertView);
             holder.code= (TextView) convertView.findViewById(R.id.code);
             code=holder.code;
              holder.ll= (LinearLayout) convertView.findViewById(R.id.ll);
             holder. shezhi= (Button) convertView.findViewById(R.id.mimashezhi);
             holder.  starttime= (TextView) convertView.findViewById(R.id.starttime);
            holder.   endtime= (TextView) convertView.findViewById(R.id.endtime);
            holder.   zoneid= (TextView) convertView.findViewById(R.id.address);
            holder.   roomname= (TextView) convertView.findViewById(R.id.roomname);
            holder.ll.setOnClickListener(this);
           holder. shezhi.setOnClickListener(this);
            // the clicked view carries its row's holder so onClick knows the row
            holder.ll.setTag(holder);
            holder.shezhi.setTag(holder);
            setPassDialog = new SetPassDialog(context);//创建一个自定义的dialog
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Set on every bind, because a recycled view's holder still holds the position of the row
        // it showed before, and onClick reads this value.
        holder.position=position;
        // A null or empty code shows the not-set label. For example, code "1234" is shown after
        // the code prefix.
        if (list.get(position).getCode()!=null&&!list.get(position).getCode().equals("")) {
            holder.code.setText("房间验证码："+list.get(position).getCode());
        }else {
            holder.code.setText("房间验证码:未设置");
        }
    holder.    starttime.setText("开  启 时 间："+list.get(position).getStarttime());
    holder.   endtime.setText("关  闭 时 间："+list.get(position).getEndtime());
    holder.    zoneid.setText("房  间 地 址："+list.get(position).getZoneid()+"号大厅");
    holder.    roomname.setText("房  间 名 字："+list.get(position).getRoomname());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder clicked = (ViewHolder) v.getTag();
        // Stored in fields because the dialog callbacks and HTTP callbacks run later and read
        // clickedRow and code, not this click's locals.
        clickedRow = clicked.position;
        code = clicked.code;
        // Dispatches on view id: the row body enters the room with the clicked row's index, and
        // the password button opens the dialog.
        switch (v.getId()){
            case R.id.ll:
                enterRoom(clickedRow);
                break;
            case R.id.mimashezhi:
                setPassDialog.show();
                // Both fields are cleared after show so that text typed for an earlier row does
                // not reappear.
                setPassDialog.pass.setText("");
                setPassDialog.pass_again.setText("");
                // A new listener replaces the previous one on each open. It captures nothing
                // row-specific and relies on clickedRow and code.
                setPassDialog.setClickListener(new SetPassDialog.ClickListenerInterface() {
                    @Override
                    public void doClose() {
                        setPassDialog.dismiss();
                    }

                    @Override
                    public void doConfirm() {
                        // The dialog's selected label picks the action: set-password validates and
                        // then posts, delete-password posts at once, and any other value does
                        // nothing.
                        if (setPassDialog.selected.equals("设置密码")) {
                            // Both trimmed fields must be non-empty and equal, and at most 6
                            // characters long. For example, "1234567" is refused for length, while
                            // " 123 " passes with length 3. The check trims, but postSetCode sends
                            // the field text as typed.
                            if (!TextUtils.isEmpty(setPassDialog.pass.getText().toString().trim()) && !TextUtils.isEmpty(setPassDialog.pass_again.getText().toString().trim())) {
                                if (!setPassDialog.pass.getText().toString().trim().equals(setPassDialog.pass_again.getText().toString().trim())) {
                                    UtilToast.show(context, "两次密码输入不一致，请重新输入");
                                }
                                else {

                                    if (setPassDialog.pass.getText().toString().trim().length() > 6) {
                                        UtilToast.show(context, "密码长度不能大于6位");
                                    }
                                    else {
                                        postSetCode();
                                    }
                                }

                            }else{
                                UtilToast.show(context,"请设置密码");
                            }
                        }
                        else if(setPassDialog.selected.equals("删除密码")){
                            postDelCode();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public class ViewHolder{
        public Button shezhi;
        public   TextView   starttime;
        public   TextView   endtime;
        public TextView   zoneid;
        public TextView   roomname;
        public LinearLayout ll;
        public TextView code;
        public int position;

    }
    private void postDelCode(){
        // Posts the user id, platform, sign and the clicked row's order id to the delete-code
        // endpoint.
        FinalHttp http=new FinalHttp();
        AjaxParams params=new AjaxParams();
        params.put("user_id", (String) SPUtils.get(context,"userid",""));
        params.put("from","android");
        try {
            // The sign is the MD5 of the endpoint constant followed by the stored token. If
            // encoding throws, the request is still sent without a sign. postSetCode and enterRoom
            // build their signs the same way.
            params.put("sign", Tools.md5Encode(AppUrl.DEL_CODE+SPUtils.get(context,"token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The order comes from the last clicked row (clickedRow), not from a parameter.
        params.put("order_id",list.get(clickedRow).getOrder_id());
        http.post(AppUrl.DEL_CODE, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("del_code",s);
                // Only code "200" deletes; any other answer shows the server's message and leaves
                // the dialog open. A failed request leaves the dialog open and shows nothing.
                if (refused(s)) return;
                // Updates the shared label for the screen now and the bean so that a later rebind
                // of this row also shows the code as not set.
                setPassDialog.dismiss();
                code.setText("房间验证码:未设置");
                list.get(clickedRow).setCode("");
                UtilToast.show(context,"删除成功！");

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    /** True unless the answer has code "200"; a refusal shows the server's message. */
    private boolean refused(String s) {
        // Text that cannot be parsed as JSON counts as a refusal and shows no message.
        try {
            JSONObject obj = new JSONObject(s);
            if (!obj.optString("code").equals("200")) {
                UtilToast.show(context, obj.optString("msg"));
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }
    private void postSetCode(){
        // Posts the dialog's password text and the clicked row's order id to the set-code
        // endpoint.
        FinalHttp http=new FinalHttp();
        AjaxParams params=new AjaxParams();
        params.put("user_id", (String) SPUtils.get(context,"userid",""));
        params.put("from","android");
        try {
            params.put("sign", Tools.md5Encode(AppUrl.SET_CODE+SPUtils.get(context,"token","") ));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("code",setPassDialog.pass.getText().toString());
        params.put("order_id",list.get(clickedRow).getOrder_id());
        http.post(AppUrl.SET_CODE, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("set_code",s);
                // Only code "200" sets the code; any other answer shows the server's message.
                if (refused(s)) return;
                // Reads the dialog field again when the reply arrives, so the label and bean get
                // whatever the field holds at that moment.
                code.setText("房间验证码："+setPassDialog.pass.getText().toString());
                list.get(clickedRow).setCode(setPassDialog.pass.getText().toString());
                setPassDialog.dismiss();
                UtilToast.show(context,"修改成功！");

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    /**
     * Takes the row index as a parameter, unlike the set and delete posts, and sends that row's
     * room id and current code.
     */
    private void  enterRoom(final int i){
        FinalHttp http=new FinalHttp();
        AjaxParams params=new AjaxParams();
        params.put("user_id",(String)SPUtils.get(context,"userid",""));
        params.put("from","android");
        try {
            params.put("sign", Tools.md5Encode(AppUrl.ENTERROOM+SPUtils.get(context,"token","") ));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("room_id",list.get(i).getRoomid());
        params.put("code",list.get(i).getCode());
        http.post(AppUrl.ENTERROOM, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                Log.d("111111111111111","111111111111111");
                // The loading view is started here and stopped in onSuccess and onFailure.
                LoadingView.getInstance().startLoading(context);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                LoadingView.getInstance().stopLoading();
                // The live list, photos and videos are cleared on any successful HTTP reply,
                // before the status is checked, so a refused reply also leaves them empty.
                RoomActivity.liveList.clear();
                photoList.clear();
                videoList.clear();
                Log.d("enterroom","ssssssssss"+s);
                try {
                    JSONObject jsObject=new JSONObject(s);
                    // This local code shadows the code field inside onSuccess.
                    String code=jsObject.optString("code");
                    String msg=jsObject.optString("msg");
                    if (code.equals("200")) {
                        JSONObject jsonObject = jsObject.optJSONObject("data");
                        // Room details are written into the app-wide MarriedApp.roomBean.
                        MarriedApp.roomBean.setMaleName(jsonObject.optString("man_name"));
                        MarriedApp.roomBean.setFemaleName(jsonObject.optString("lady_name"));
                        MarriedApp.roomBean.setAddress(jsonObject.optString("order_address"));


                        JSONArray jsArrayPhoto = jsonObject.optJSONArray("photo_list");
                        JSONArray jsonArrayVideo = jsonObject.optJSONArray("video_list");
                        for (int i = 0; i < jsArrayPhoto.length(); i++) {
                            // setImgUrl runs once per photo, so roomBean keeps only the last URL.
                            // With photos [a, b] it holds b.
                            MarriedApp.roomBean.setImgUrl(jsArrayPhoto.getString(i));
                            photoList.add(jsArrayPhoto.getString(i));
                        }

                        for (int i = 0; i < jsonArrayVideo.length(); i++) {
                            videoList.add(jsonArrayVideo.getString(i));
                        }


                        // live_list is optional. Its first slot, live_list[0][0], fills RoomActivity.liveList.
                        if (jsonObject.has("live_list")) {
                            // Reads only the first inner array of the first element; any further
                            // entries of live_list are ignored.
                            JSONArray jsonArray = jsonObject.optJSONArray("live_list").getJSONArray(0).getJSONArray(0);
                            for (int z = 0; z < jsonArray.length(); z++) {
                                JSONObject arr = jsonArray.getJSONObject(z);
                                LiveBean liveBean = new LiveBean();
                                liveBean.setIs_del(arr.optString("is_del"));
                                liveBean.setMachine_id(arr.optString("machine_id"));
                                liveBean.setUrl(arr.optString("url"));
                                liveBean.setIndex(arr.optString("index"));
                                RoomActivity.liveList.add(liveBean);
                            }
                        }
                        Intent intent = new Intent(context, SplashActivity.class);
                        // Here i is the enterRoom parameter again, because the loop counters named
                        // i are out of scope. The extras therefore describe the tapped row.
                        intent.putExtra("roomid", list.get(i).getRoomid());
                        intent.putExtra("code", list.get(i).getCode());
                        intent.putExtra("order_frame", jsonObject.optString("order_frame"));
                        intent.putStringArrayListExtra("photoList", photoList);
                        intent.putStringArrayListExtra("videoList", videoList);
                        context.startActivity(intent);
                    }
                    // These checks are separate ifs rather than an else chain, and they run after
                    // the 200 branch. A signature error calls MarriedApp.isLoginFalse and asks the
                    // user to log in again.
                    if (msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(context,"您的账号已在其他设备登陆，请重新登陆");
                    }
                    // Codes 5202 to 5205 each map to a toast; for example, 5204 reports a wrong
                    // access code. Any code not listed here shows nothing.
                    if (code.equals("5204")){
                    UtilToast.show(context,"验证码输入错误");
                    }
                    if(code.equals("5203")){
                        UtilToast.show(context,"房间尚未开启");
                    }
                    if(code.equals("5205")){
                        UtilToast.show(context,"房间已经关闭");

                    }
                    if(code.equals("5202")){
                        UtilToast.show(context, "房间不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingView.getInstance().stopLoading();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
