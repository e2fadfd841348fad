/*
 * Robolectric tests that follow the order screens from the user's side: the appointments tab in
 * MainActivity, the new-appointment form, the order list with details and deletion, payment, mail
 * and a push message. Each test logs in through OrdersLogin, opens activities with open (an
 * orderid extra plus settle), and reads rows with OrdersLogin.position and text. Results are
 * cross-checked between screens and at times straight against the server with OrdersLogin.call.
 * ConsumptionFragment.list, MarriedApp.payBean and PayTask's paid answer are static, so their
 * values carry over from one screen to the next; the paid answer is reset after each test.
 */
package com.zenrozo.cytd.merrilymerrily.orders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;
import com.zenrozo.cytd.merrilymerrily.Bean.MybespeakorderBean;
import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.activity.AppointmentActivity;
import com.zenrozo.cytd.merrilymerrily.activity.ListDetailsActivity;
import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.activity.NewsActivity;
import com.zenrozo.cytd.merrilymerrily.activity.OrderlistActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.ConsumptionFragment;
import com.zenrozo.cytd.merrymerry.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zenrozo.cytd.merrilymerrily.orders.OrdersLogin.position;
import static com.zenrozo.cytd.merrilymerrily.orders.OrdersLogin.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appointments, new appointment, my orders, order details, payment, mail and push, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in as the seeded user, with the session written to SPUtils.
        app = OrdersLogin.login();
    }

    @After
    public void tearDown() {
        // PayTask's answer is static; setting it back to unpaid after every test keeps a paid
        // answer from reaching later tests, which expect the not-completed toast.
        PayTask.answerPaid(false);
    }

    /**
     * Shared with OrdersRulesTest. The orderid extra is always put, as null when a screen needs
     * none, and settle runs before the activity is returned.
     */
    static <T extends Activity> T open(Class<T> type, String orderid) {
        T a = Robolectric.buildActivity(type, new Intent().putExtra("orderid", orderid)).setup().get();
        TestSupport.settle();
        return a;
    }

    /**
     * Opens MainActivity and taps txt_consume, the tab whose rows come from
     * ConsumptionFragment.list.
     */
    static MainActivity appointmentsTab() {
        MainActivity a = open(MainActivity.class, null);
        a.findViewById(R.id.txt_consume).performClick();
        TestSupport.settle();
        return a;
    }

    /**
     * Scans the static ConsumptionFragment.list, so the result reflects whichever tab filled it
     * last; on an empty list it returns false.
     */
    static boolean booked(String orderid) {
        for (MybespeakorderBean b : ConsumptionFragment.list) if (b.getOrder_id().equals(orderid)) return true;
        return false;
    }

    @Test
    public void appointmentsTabListsBookingsPaysAddsAndEmptiesOnLogOut() {
        MainActivity a = appointmentsTab();
        // Seeded data: order 3 is booked and order 1 is not, and the ListView shows every entry of
        // the list.
        assertTrue(booked("3"));
        assertFalse(booked("1"));
        assertEquals(ConsumptionFragment.list.size(), ((ListView) a.findViewById(R.id.consumption_list)).getAdapter().getCount());

        // With PayTask left unpaid, paying from the tab ends in the not-completed toast.
        a.findViewById(R.id.pay).performClick();
        TestSupport.settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // While logged in, add starts AppointmentActivity; OrdersRulesTest covers the logged-out
        // case.
        a.findViewById(R.id.add).performClick();
        assertEquals(AppointmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The "return" broadcast empties the tab, as on log-out.
        a.sendBroadcast(new Intent("return"));
        TestSupport.settle();
        assertEquals(0, ((ListView) a.findViewById(R.id.consumption_list)).getAdapter().getCount());
    }

    @Test
    public void newAppointmentShowsInBothListsWithABookedMail() {
        AppointmentActivity a = open(AppointmentActivity.class, null);
        Spinner company = (Spinner) a.findViewById(R.id.company);
        // Two companies are offered, and picking index 1 is what the details page later shows as
        // the company name.
        assertEquals(2, company.getCount());
        company.setSelection(1);
        // ids and values pair up by index: date, both names and phone numbers, address, camera
        // count 2 and live time 3.
        int[] ids = {R.id.order_appointment, R.id.man_name, R.id.man_tel, R.id.lady_name, R.id.lady_tel, R.id.address,
                R.id.machine_num, R.id.live_time};
        String[] values = {"2031-02-03", "孙二", "13900000001", "周三", "13900000002", "北京饭店", "2", "3"};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.submit).performClick();
        TestSupport.settle();
        // A valid form gives the success toast and finishes the activity.
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The form does not hand back the new id, so the order is found in the list by its date
        // row; substring(4) drops the four-character 订单号： prefix, so "订单号：7" gives "7".
        ListView orders = (ListView) open(OrderlistActivity.class, null).findViewById(R.id.orderlist);
        int row = position(orders, R.id.order_appointment, "预约时间：2031-02-03");
        String id = text(orders.getAdapter().getView(row, null, orders), R.id.orderid).substring(4);
        // Reopening the tab reloads ConsumptionFragment.list, which must now hold the id.
        appointmentsTab();
        assertTrue(booked(id));
        // The mail row for this order id must read as booked.
        ListView mails = (ListView) open(NewsActivity.class, null).findViewById(R.id.newslist);
        assertEquals("您已预约成功", text(mails.getAdapter().getView(position(mails, R.id.orderid, "订单号：" + id), null, mails), R.id.translate));

        ListDetailsActivity d = open(ListDetailsActivity.class, id);
        assertEquals("百年好合婚礼策划", text(d.getWindow().getDecorView(), R.id.company_name));
        // machine_num 2 appears on the details page as two cameras.
        assertEquals("摄像机:2台", text(d.getWindow().getDecorView(), R.id.camera));
    }

    @Test
    public void myOrdersOpenDetailsAndDelete() throws Exception {
        // A fresh order made over a direct server call, so deleting it leaves the seeded order 2
        // in place.
        String id = OrdersLogin.addOrder("2032-03-03");
        OrderlistActivity a = open(OrderlistActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.orderlist);
        int row = position(list, R.id.orderid, "订单号：2");
        // Tapping order 2's row starts ListDetailsActivity with orderid "2".
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ListDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("orderid"));

        row = position(list, R.id.orderid, "订单号：" + id);
        // The delete button is taken from a fresh row view from getView; its confirm dialog is
        // then accepted through the positive button.
        list.getAdapter().getView(row, null, list).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // -1 from position means the row is gone, both from the list already shown and from a list
        // loaded anew; order 2 is still there.
        assertEquals(-1, position(list, R.id.orderid, "订单号：" + id));
        ListView again = (ListView) open(OrderlistActivity.class, null).findViewById(R.id.orderlist);
        assertEquals(-1, position(again, R.id.orderid, "订单号：" + id));
        assertTrue(position(again, R.id.orderid, "订单号：2") >= 0);
    }

    @Test
    public void orderDetailsShowBothTabsAndFillThePayment() {
        // Seeded order 2 is unpaid, with Alipay as its pay way; opening its details fills
        // MarriedApp.payBean.
        ListDetailsActivity a = open(ListDetailsActivity.class, "2");
        View v = a.getWindow().getDecorView();
        assertEquals("订单号：2", text(v, R.id.order_id));
        assertEquals("未支付", text(v, R.id.state));
        assertEquals("支付宝", text(v, R.id.payway));
        assertEquals("百年好合婚礼策划", text(v, R.id.company_name));
        assertEquals("新郎：李强", text(v, R.id.groom));
        assertEquals("MM00000002", MarriedApp.payBean.getTrade_NO());
        assertTrue(text(v, R.id.zongji).endsWith("元"));
        // replaceAll strips every non-digit from the total, so a text like "880元" gives "880",
        // which must equal payBean's amount.
        assertEquals(MarriedApp.payBean.getAmount(), text(v, R.id.zongji).replaceAll("\\D", ""));

        // detailss and appointment switch between the two tabs; only the chosen tab's view is
        // shown, and pay belongs to the details tab.
        v.findViewById(R.id.detailss).performClick();
        assertTrue(v.findViewById(R.id.detailssView).isShown());
        assertTrue(v.findViewById(R.id.pay).isShown());
        assertFalse(v.findViewById(R.id.appointmentView).isShown());
        v.findViewById(R.id.appointment).performClick();
        assertTrue(v.findViewById(R.id.appointmentView).isShown());
    }

    @Test
    public void paymentIsUnpaidUnlessTheServiceAnswersPaid() {
        ListDetailsActivity a = open(ListDetailsActivity.class, "2");
        // The first pay gets the default unpaid answer: a toast, the activity stays open, and the
        // order string passed to PayTask carries the trade number.
        a.findViewById(R.id.pay).performClick();
        TestSupport.settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(PayTask.lastOrder().contains("MM00000002"));

        // Once PayTask answers paid, the same click shows the success toast and finishes the
        // activity.
        PayTask.answerPaid(true);
        a.findViewById(R.id.pay).performClick();
        TestSupport.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void mailListsMessagesAndATapReadsIt() throws Exception {
        NewsActivity a = open(NewsActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.newslist);
        int row = position(list, R.id.orderid, "订单号：2");
        View v = list.getAdapter().getView(row, null, list);
        // The message for order 2 waits for payment and shows the company's phone.
        assertEquals("等待付款", text(v, R.id.translate));
        assertEquals("商家电话:010-66668888", text(v, R.id.customerphone));
        list.performItemClick(v, row, row);
        TestSupport.settle();
        // Read state is checked on the server: after the tap, message 2 must have is_read "1"; x=
        // only gives call a first pair to append &user_id to.
        JSONArray mail = OrdersLogin.call(AppUrl.SHOW_MAIL, "x=").getJSONArray("data");
        for (int i = 0; i < mail.length(); i++) {
            if (mail.getJSONObject(i).getString("message_id").equals("2")) assertEquals("1", mail.getJSONObject(i).getString("is_read"));
        }
    }

    @Test
    public void completeOrderPushFillsThePayment() {
        // A complete_order push sent to the app's push action with action 10001 and the JSON
        // payload as bytes, delivered to this package only.
        String payload = "{\"action\":\"complete_order\",\"data\":{\"product_name\":\"婚礼直播订单9\",\"trade_NO\":\"MM00000009\","
                + "\"product_description\":\"喜乐婚庆\",\"amount\":\"880\"}}";
        app.sendBroadcast(new Intent("com.igexin.sdk.action.merrymerry").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        TestSupport.settle();
        // The push asks the user to pay from the order list, and copies the trade number, amount
        // and product name into MarriedApp.payBean.
        assertEquals("请前往我的订单页面支付", ShadowToast.getTextOfLatestToast());
        assertEquals("MM00000009", MarriedApp.payBean.getTrade_NO());
        assertEquals("880", MarriedApp.payBean.getAmount());
        assertEquals("婚礼直播订单9", MarriedApp.payBean.getProduct_name());
    }
}
