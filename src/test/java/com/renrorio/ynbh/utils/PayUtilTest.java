/*
 * PayUtil.zhiFuBaoPay runs the payment and shows a toast with its outcome, once for each result of
 * PayTask. The unpaid result comes first; then setPaidForTest(true) switches to paid, and the
 * finally block switches it back so later tests start unpaid again.
 */
package com.renrorio.ynbh.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.beans.PayBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
	@Test
	public void theUserIsToldWhetherTheOrderWasPaid() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PayBean order = new PayBean("过桥米线", "38.00", "201405010001");
		new PayUtil(a, order).zhiFuBaoPay();
		assertTrue(TestSupport.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));

		PayTask.setPaidForTest(true);
		try {
			new PayUtil(a, order).zhiFuBaoPay();
			assertTrue(TestSupport.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			PayTask.setPaidForTest(false);
		}
	}
}
