/*
 * Robolectric tests of the address book, run against the started server and logged in as user 1.
 * serverAddresses reads the server's list directly, so each test can compare the screen with the
 * server before and after an action. The actions covered are adding through AddAddressActivity,
 * editing through UpdateAddressActivity, deleting through a row's confirm dialog, retrying after
 * offline, picking a row, and reloading after every address is removed. The last test drives
 * MyAddressAdapter alone on a bare Activity to delete a row that is already gone and a row with an
 * empty id.
 */
package com.renrorio.ynbh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.TestSupport;
import com.renrorio.ynbh.adapter.MyAddressAdapter;
import com.renrorio.ynbh.beans.Address;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book as the member centre opens it (type "1"), and as an order opens it to pick. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginZhangsan();
	}

	private static List<Address> serverAddresses() throws Exception {
		// Parses the getAddressList answer for uid 1 with Utils.analyAddress.
		return Utils.analyAddress(TestSupport.post("getAddressList", "uid", "1"));
	}

	/**
	 * Waits until the list has an adapter holding exactly count rows, then returns the list. Only
	 * the row count is compared here.
	 */
	private static ListView loadedList(MyAddressActivity a, final int count) {
		final ListView lv = (ListView) a.findViewById(R.id.myaddress_lv_id);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
		return lv;
	}

	private static ActivityController<MyAddressActivity> manage() {
		// Returns the controller rather than the activity, so a test can pause and resume the same
		// instance and expect the list to reload.
		return Robolectric.buildActivity(MyAddressActivity.class, new Intent().putExtra("type", "1")).setup();
	}

	private static void fill(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void addRefusesBadInputThenTheListShowsTheNewAddress() throws Exception {
		// before is the server's count ahead of the add. Afterwards the server must hold before +
		// 1; for example, 2 addresses become 3.
		int before = serverAddresses().size();
		ActivityController<MyAddressActivity> c = manage();
		loadedList(c.get(), before);
		c.get().findViewById(R.id.search_img_id).performClick();
		Intent it = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), it.getComponent().getClassName());

		final AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, it).setup().get();
		View root = add.getWindow().getDecorView();
		// The tel field starts filled with the logged-in user's number.
		assertEquals("13888888888", ((EditText) add.findViewById(R.id.add_address_tel)).getText().toString());
		add.findViewById(R.id.add_commit).performClick();
		// With every field but tel empty, the commit gives the add_address_not_null toast.
		assertEquals(add.getString(R.string.add_address_not_null), ShadowToast.getTextOfLatestToast());
		fill(root, R.id.add_address_name, "王五");
		fill(root, R.id.add_address_area, "五华区");
		fill(root, R.id.add_address_info, "青年路 8 号");
		// Five digits are refused as a phone number. The eleven-digit number on the next try is
		// accepted.
		fill(root, R.id.add_address_tel, "12345");
		add.findViewById(R.id.add_commit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fill(root, R.id.add_address_tel, "17712345678");
		add.findViewById(R.id.add_commit).performClick();
		assertTrue(TestSupport.waitFor(() -> add.isFinishing()));

		List<Address> now = serverAddresses();
		assertEquals(before + 1, now.size());
		assertTrue(now.stream().anyMatch(a -> "王五".equals(a.getContact()) && "17712345678".equals(a.getTel())));
		// Pausing and resuming the first screen is expected to reload it, now with one more row.
		c.pause().resume();
		loadedList(c.get(), before + 1);
	}

	@Test
	public void editSavesTheRowAndDeleteRemovesIt() throws Exception {
		List<Address> before = serverAddresses();
		MyAddressActivity list = manage().get();
		ListView lv = loadedList(list, before.size());

		// getView with null convertView builds a fresh row for position 0. Its revise button must
		// start the edit screen for that address.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.revise).performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(UpdateAddressActivity.class.getName(), it.getComponent().getClassName());
		final UpdateAddressActivity edit = Robolectric.buildActivity(UpdateAddressActivity.class, it).setup().get();
		assertEquals(before.get(0).getContact(), ((EditText) edit.findViewById(R.id.add_address_name)).getText().toString());
		View root = edit.getWindow().getDecorView();
		EditText info = (EditText) edit.findViewById(R.id.add_address_info);
		// With the name cleared the check fails and shows a toast. Counting toasts across both the
		// down and the up events shows the check ran once, not once per event.
		fill(root, R.id.add_address_name, "");
		int toasts = ShadowToast.shownToastCount();
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());// one Enter press checks (and sends) once
		fill(root, R.id.add_address_name, "赵六");
		fill(root, R.id.add_address_tel, "19912345678");
		edit.findViewById(R.id.add_commit).performClick();
		assertTrue(TestSupport.waitFor(() -> edit.isFinishing()));
		// The edited row keeps its id on the server and now holds the new name and tel.
		assertTrue(serverAddresses().stream().anyMatch(a -> a.getId().equals(before.get(0).getId()) && "赵六".equals(a.getContact())
				&& "19912345678".equals(a.getTel())));

		// The test presses delete on a fresh row for position 0 and confirms with the dialog's
		// positive button. The list must then shrink by one, and the id must be gone from the
		// server.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.address_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		loadedList(list, before.size() - 1);
		assertFalse(serverAddresses().stream().anyMatch(a -> a.getId().equals(before.get(0).getId())));
	}

	@Test
	public void retryWhenOfflineThenPickReturnsTheAddress() throws Exception {
		Address first = serverAddresses().get(0);
		// Built offline with no type extra, this is the pick mode, and the no-network view must be
		// visible.
		TestSupport.setOnline(false);
		MyAddressActivity pick = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		assertEquals(View.VISIBLE, pick.findViewById(R.id.show_noNetwork).getVisibility());

		TestSupport.setOnline(true);
		pick.findViewById(R.id.update_data).performClick();
		assertEquals(View.GONE, pick.findViewById(R.id.show_noNetwork).getVisibility());
		ListView lv = loadedList(pick, serverAddresses().size());
		// Clicking row 0 in pick mode must finish with result code 600. The result intent carries
		// the address id and an info text that contains the address field.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals(600, shadowOf(pick).getResultCode());
		Intent data = shadowOf(pick).getResultIntent();
		assertEquals(first.getId(), data.getStringExtra("id"));
		assertTrue(data.getStringExtra("info").contains(first.getAddress()));
	}

	@Test
	public void aReloadThatFindsNoAddressLeavesNoRowToPick() throws Exception {
		List<Address> all = serverAddresses();
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		loadedList(c.get(), all.size());
		for (Address a : all) {
			// Every address is deleted on the server directly, without going through the screen,
			// so only the reload on resume can show the change.
			TestSupport.post("deleteAddress", "uid", "1", "id", a.getId());
		}
		c.pause().resume();
		loadedList(c.get(), 0);
		// The empty reload must give an adapter with 0 rows and show the show_noData view.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.show_noData).getVisibility());
	}

	/**
	 * Clicks the row's delete and confirms, then waits for the list to be enabled again. The tests
	 * use that as the sign the delete has ended, whatever its outcome.
	 */
	private static void confirmDelete(View row, ListView lv) {
		row.findViewById(R.id.address_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> lv.isEnabled()));
	}

	@Test
	public void deletingAGoneRowOrARowWithoutIdRemovesNothingAndEnablesTheList() throws Exception {
		// saved exists on the server. unsaved has an empty id and was never sent.
		Address saved = serverAddresses().get(0), unsaved = new Address();
		unsaved.setId("");
		List<Address> rows = new ArrayList<Address>(Arrays.asList(saved, unsaved));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		// The adapter removes deleted rows from rows itself. A modifiable ArrayList is passed so
		// the shrinking list can be checked after each delete.
		MyAddressAdapter adapter = new MyAddressAdapter(a, rows, lv, "1", "", new CustomProgressDialog(a));
		lv.setAdapter(adapter);
		// Both row views are built up front, so the second still points at position 1 after the
		// list shrinks to one row.
		View first = adapter.getView(0, null, lv), second = adapter.getView(1, null, lv);
		confirmDelete(first, lv);
		assertEquals(a.getString(R.string.del_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(unsaved), rows);
		confirmDelete(second, lv);// the second position is gone
		// Position 1 no longer exists, so nothing is removed and the error toast is shown. The
		// list must still be enabled again.
		assertEquals("这网络真不给力", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(unsaved), rows);
		confirmDelete(first, lv);// now the row without an id
		// The row with an empty id stays in the list after its delete is confirmed.
		assertEquals(Arrays.asList(unsaved), rows);
	}
}
