/*
 * Robolectric tests for the rules behind the order screens: state labels, the appointment form's
 * checks, behaviour when logged out, an appointments answer that is not JSON, a destroyed tab and
 * the log-out broadcast, a stale session, and push actions. They reuse OrdersJobsTest.open and
 * appointmentsTab and the OrdersLogin helpers, and each starts logged in. Some checks go past the
 * screen to the server, such as counting orders before and after a rejected form.
 */
package com.zenrozo.cytd.merrilymerrily.orders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.activity.AppointmentActivity;
import com.zenrozo.cytd.merrilymerrily.activity.ListDetailsActivity;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.activity.OrderlistActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.ConsumptionFragment;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.zenrozo.cytd.merrilymerrily.orders.OrdersJobsTest.appointmentsTab;
import static com.zenrozo.cytd.merrilymerrily.orders.OrdersJobsTest.open;
import static com.zenrozo.cytd.merrilymerrily.orders.OrdersLogin.position;
import static com.zenrozo.cytd.merrilymerrily.orders.OrdersLogin.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the order jobs rest on: state texts, the form's checks, log-out, a stale session and push actions. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRulesTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = OrdersLogin.login();
    }

    @Test
    public void stateTextsFollowOrderStateAndPayWay() {
        // Order 1 is paid, so its details hide pay; order 3 is booked, so the details tab button
        // is disabled.
        View paid = open(ListDetailsActivity.class, "1").getWindow().getDecorView();
        assertEquals("支付完成", text(paid, R.id.state));
        assertEquals(View.GONE, paid.findViewById(R.id.pay).getVisibility());
        View booked = open(ListDetailsActivity.class, "3").getWindow().getDecorView();
        assertEquals("预约成功", text(booked, R.id.state));
        assertFalse(booked.findViewById(R.id.detailss).isEnabled());

        ListView rows = (ListView) open(OrderlistActivity.class, null).findViewById(R.id.orderlist);
        // states[i - 1] is the label of order i, so order 2 checks states[1], 未支付.
        String[] states = {"支付完成", "未支付", "预约成功"};
        for (int i = 1; i <= 3; i++) {
            View row = rows.getAdapter().getView(position(rows, R.id.orderid, "订单号：" + i), null, rows);
            assertEquals(states[i - 1], text(row, R.id.order_state));
        }
    }

    @Test
    public void appointmentNeedsNamesDateAddressAndMobileNumbers() throws Exception {
        // The order count is read from the server first, so the rejected submits can be shown to
        // add nothing.
        int before = OrdersLogin.call(AppUrl.MY_ORDER, "x=").getJSONArray("data").length();
        AppointmentActivity a = open(AppointmentActivity.class, null);
        // An empty form is refused with the fill-in toast.
        a.findViewById(R.id.submit).performClick();
        assertEquals("请填写预约时间、新人姓名和婚礼地址", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.order_appointment, R.id.man_name, R.id.man_tel, R.id.lady_name, R.id.lady_tel, R.id.address};
        // All required fields are filled but the groom's number has only seven digits, so the
        // mobile number check fails and the activity stays open.
        String[] values = {"2033-01-01", "钱五", "1390000", "吴六", "13900000002", "北京"};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.submit).performClick();
        TestSupport.settle();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, OrdersLogin.call(AppUrl.MY_ORDER, "x=").getJSONArray("data").length());
    }

    @Test
    public void loggedOutTheTabIsEmptyAndAddAsksForLogin() {
        // Loaded once while logged in, so the list is known to be filled before logging out.
        appointmentsTab();
        assertFalse(ConsumptionFragment.list.isEmpty());
        // With isLogin false the tab shows no rows, and add leads to LoginActivity.
        SPUtils.put(app, "isLogin", false);
        MainActivity a = appointmentsTab();
        assertEquals(0, ((ListView) a.findViewById(R.id.consumption_list)).getAdapter().getCount());
        a.findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appointmentsAnswerNotJsonLeavesTheTabEmpty() {
        appointmentsTab();
        assertFalse(ConsumptionFragment.list.isEmpty());
        String url = AppUrl.MY_BESPEAK_ORDER;
        // The static URL is pointed at a PNG, so the answer cannot parse as JSON; finally puts it
        // back so later tests get the real address.
        AppUrl.MY_BESPEAK_ORDER = AppUrl.BASE_URL + "static/answer.png";
        try {
            // A fresh tab built with that answer shows no rows.
            assertEquals(0, ((ListView) appointmentsTab().findViewById(R.id.consumption_list)).getCount());
        } finally {
            AppUrl.MY_BESPEAK_ORDER = url;
        }
    }

    @Test
    public void closedAppointmentsTabNoLongerHearsLogOut() {
        // setup and destroy on the same controller take the activity through its whole lifecycle;
        // after destroy, a "return" broadcast sent from the application must leave the list
        // filled.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.txt_consume).performClick();
        TestSupport.settle();
        assertFalse(ConsumptionFragment.list.isEmpty());
        c.destroy();
        app.sendBroadcast(new Intent("return"));
        TestSupport.settle();
        assertFalse(ConsumptionFragment.list.isEmpty());
    }

    @Test
    public void staleSessionLogsOutAndAsksForLogin() {
        // A token the server does not accept makes the order list log out: a toast, LoginActivity,
        // and isLogin false.
        SPUtils.put(app, "token", "stale");
        OrderlistActivity a = open(OrderlistActivity.class, null);
        assertEquals("您的账号已在其他设备登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse((Boolean) SPUtils.get(app, "isLogin", true));
    }

    @Test
    public void pushCompanyPayToastsAndClientIdIsStored() {
        // company_pay only shows a toast; its data object is empty.
        push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"action\":\"company_pay\",\"data\":{}}".getBytes()));
        assertEquals("已选择婚庆公司支付，请等待", ShadowToast.getTextOfLatestToast());
        // Action 10002 carries the client id, which ends up in MarriedApp.zoomBean.
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
        assertEquals("cid-42", MarriedApp.zoomBean.getCid());
        int toasts = ShadowToast.shownToastCount();
        // A payload that is not JSON shows nothing, so the toast count is unchanged.
        push(new Intent().putExtra("action", 10001).putExtra("payload", "not json".getBytes()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private void push(Intent intent) {
        // setPackage limits the broadcast to this app's own receivers, and settle follows so the
        // asserts see its effect.
        app.sendBroadcast(intent.setAction("com.igexin.sdk.action.merrymerry").setPackage(app.getPackageName()));
        TestSupport.settle();
    }
}
