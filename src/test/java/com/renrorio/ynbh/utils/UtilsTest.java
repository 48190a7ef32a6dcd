package com.renrorio.ynbh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrorio.ynbh.beans.Order;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' answers to the cases the screens handle: no answer, a broken one, an empty one. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Lets a lambda call a parser that throws the checked JSONException; Callable would widen the
	 * catch to Exception.
	 */
	interface Parse {
		Object run() throws JSONException;
	}

	private static void assertJSONException(Parse parse) {
		try {
			parse.run();
			// Reached only when the parser returned normally. fail throws AssertionError, which
			// the catch below lets through.
			fail("no JSONException");
		} catch (JSONException expected) {
		}
	}

	/** The screens catch only JSONException: no answer (null), an empty or a broken one must raise it. */
	@Test
	public void missingOrBrokenAnswerRaisesJSONException() {
		assertJSONException(() -> Utils.analyversion(null));
		// The block form returns null so the call fits Parse, whatever analyShareContent returns.
		assertJSONException(() -> {
			Utils.analyShareContent(null);
			return null;
		});
		assertJSONException(() -> Utils.analyGoodsList("", "goods_list_erji"));
		assertJSONException(() -> Utils.analyCheck("<html>error</html>"));
		assertJSONException(() -> Utils.analygetOrderList("{\"getOrderList\":[", "getOrderList"));
	}

	/** An answer without rows gives an empty list (the screens' "no data"), and a refused login null. */
	@Test
	public void answerWithoutRowsGivesEmptyListAndRefusedLoginNull() throws JSONException {
		assertEquals(0, Utils.analyGoodsList("{\"goods_list_erji\":[]}", "goods_list_erji").size());
		assertEquals(0, Utils.analyAddress("{\"result\":\"2\"}").size());
		assertNull(Utils.analyLogin("{\"result\":\"2\"}"));
		// A refused order still parses, and its state is passed on as given.
		assertEquals("2", Utils.analySubmitOrder("{\"submitOrder\":{\"state\":\"2\"}}").getState());
	}

	/** CommentActivity casts an order's items to ArrayList and skips orders whose items are null. */
	@Test
	public void orderItemsAreAnArrayListEvenWhenAbsent() throws JSONException {
		ArrayList<Order> orders = Utils.analygetOrderList(
				"{\"getOrderList\":[{\"orderNum\":\"1\",\"pay\":\"1\",\"used\":\"1\"}]}", "getOrderList");
		assertTrue(orders.get(0).getOrderList() instanceof ArrayList);
		assertEquals(0, orders.get(0).getOrderList().size());
	}
}
