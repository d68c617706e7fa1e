/*
 * Checks two static helper classes against the Robolectric application: warning texts looked up by
 * id in the app's assets, and device facts read through a shadowed TelephonyManager whose values
 * each step sets just before reading them.
 */
package cn.com.dallanor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import cn.com.dallanor.api.WarningParseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndWarningTest {

    private final android.content.Context context = RuntimeEnvironment.getApplication();

    @Test
    public void warningTextsById() {
        // The text for 0703 is two parts joined by |: the signal's description, then the numbered
        // guidance.
        assertEquals("高温橙色预警信号：24小时内最高气温将升至37℃以上。|1.尽量避免在高温时段进行户外活动，高温条件下作业的人员应当缩短连续工作时间；"
                + "2.对老、弱、病、幼人群提供防暑降温指导，并采取必要的防护措施；3.注意防范因用电量过高以及电线、变压器等电力负载过大而引发的火灾。",
                WarningParseUtil.getWarningInfo(context, "0703"));
        // An id absent from the file gives an empty string, not the error marker.
        assertEquals("", WarningParseUtil.getWarningInfo(context, "9999"));
        // a context whose assets lack the file (the system's)
        assertEquals("error", WarningParseUtil.getWarningInfo(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        }, "0703"));
    }

    @Test
    public void deviceFactsOperatorsAndPhoneNumberRule() {
        ShadowTelephonyManager tm = shadowOf(context.getSystemService(TelephonyManager.class));
        StringBuilder ids = new StringBuilder();
        // Each operator code maps to one digit: 46000, 46002 and 46007 give 1, 46001 gives 2,
        // 46003 gives 3 and 46011 gives 0, building 111230.
        for (String operator : new String[] {"46000", "46002", "46007", "46001", "46003", "46011"}) {
            tm.setSimOperator(operator);
            ids.append(DeviceUtil.getOperatorId(context));
        }
        assertEquals("111230", ids.toString());
        tm.setSubscriberId("4600012345678901234");
        tm.setDeviceId("860000000000001");
        // The 19-digit subscriber id is cut to its first 15 digits for the IMSI.
        assertEquals("460001234567890 860000000000001", DeviceUtil.getIMSI(context) + " " + DeviceUtil.getDeviceId(context));
        tm.setLine1Number("+8613800138000");
        // With a line number the result is number, underscore, IMSI; a short number such as 10086
        // leaves only the underscore and IMSI, and no number gives an empty string.
        assertEquals("+8613800138000_460001234567890", DeviceUtil.getPhoneNumber(context, true));
        tm.setLine1Number("10086");
        assertEquals("_460001234567890", DeviceUtil.getPhoneNumber(context, true));
        tm.setLine1Number(null);
        assertEquals("", DeviceUtil.getPhoneNumber(context, true));
        assertEquals("1.0 1 android_15", DeviceUtil.getSoftVersion(context, true) + " "
                + DeviceUtil.getSoftVersion(context, false) + " " + DeviceUtil.getMobileVersion());
    }
}
