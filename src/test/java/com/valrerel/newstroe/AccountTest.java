/*
 * Drives the account screens through Robolectric against the Backend replacement: login and its
 * saved user, registration with code checks, paying, balance paging, the personal centre and
 * settings. Each test waits for asynchronous replies with waitFor and then reads toasts, view
 * text, started intents and ApplicationCache. logIn puts a user straight into the cache, so
 * screens that need a login can be tested without going through LoginActivity.
 */
package com.valrerel.newstroe;

import static com.valrerel.newstroe.TestSupport.item;
import static com.valrerel.newstroe.TestSupport.started;
import static com.valrerel.newstroe.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerel.newstroe.activity.BalanceActivity;
import com.valrerel.newstroe.activity.HomeActivity;
import com.valrerel.newstroe.activity.LoginActivity;
import com.valrerel.newstroe.activity.PayActivity;
import com.valrerel.newstroe.activity.RegisterActivity;
import com.valrerel.newstroe.activity.SettingActivity;
import com.valrerel.newstroe.app.PortalApplication;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** Login, registration, paying and the account screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs TestSupport.reset and then located before each test. The assertions below expect no
	 * cached user and a lastVerify of 0 at the start.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.located();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets only the in-memory user; nothing is written to the "newshop" preferences.
	 */
	private static void logIn(String id, String userName) {
		ApplicationCache.INSTANCE.setUserInfo(item("{id:'" + id + "',userName:'" + userName + "'}", UserInfo.class));
	}

	/**
	 * The same file LoginActivity writes and logout clears.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("newshop", Context.MODE_PRIVATE);
	}

	@Test
	public void loginKeepsTheUserAcrossRestartsAndRefusesAWrongPassword() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, "13800000000");
		type(login, R.id.password, "wrong");
		// A refused login reaches HttpTool's failure path, so the expected toast is the generic
		// network_request_error and the screen stays open.
		login.findViewById(R.id.login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.network_request_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(ApplicationCache.INSTANCE.getUserInfo());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		// Success is seen as the activity finishing with RESULT_OK.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Backend.secure("/user/login"));
		// the app started again restores the saved user
		ApplicationCache.INSTANCE.setUserInfo(null);
		((PortalApplication) RuntimeEnvironment.getApplication()).onCreate();
		// The cache is cleared and the application's onCreate runs again, so the user here can
		// only come from what the successful login saved.
		assertEquals("1 13800000000", ApplicationCache.INSTANCE.getUserInfo().getId() + " "
				+ ApplicationCache.INSTANCE.getUserInfo().getUserName());
	}

	@Test
	public void loginOpensRegisterAndTakesBackItsAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent register = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// Feeding a result to the intent that was started for a result exercises
		// onActivityResult's request code 1 branch.
		shadowOf(login).receiveResult(register, Activity.RESULT_OK,
				new Intent().putExtra("account", "13700000000").putExtra("password", "secret"));
		assertEquals("13700000000 secret", text(login, R.id.account) + " " + text(login, R.id.password));
	}

	@Test
	public void registerChecksTheNumberAndFieldsAndCreatesTheAccount() {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Both are refused. "12345" is too short, and "1,123456789" has eleven characters but
		// includes a comma.
		for (String number : new String[] { "12345", "1,123456789" }) {
			ShadowToast.reset();
			type(register, R.id.account, number);
			register.findViewById(R.id.verify).performClick();
			assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		}

		type(register, R.id.account, "17700000000");
		register.findViewById(R.id.verify).performClick();
		// lastVerify changing from 0 shows that the code was actually sent before the toast and
		// countdown are checked.
		waitFor(() -> ApplicationCache.INSTANCE.getLastVerify() != 0);
		assertEquals("验证码已发送至您的手机，请注意查收！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(register, R.id.verify).endsWith("秒后重新获取"));
		String code = Backend.activationCode("17700000000");
		assertNotNull(code);

		// Each row holds account, password, code and the expected toast. The first row has both
		// account and password empty yet expects the password message, so the password is checked
		// before the account. Rows two and three show the account and code checks come before the
		// mismatch check.
		String[][] refused = { { "", "", code, "请输入密码！" }, { "", "pw", code, "请输入账号！" },
				{ "17700000000", "pw", "", "请输入验证码！" }, { "17700000000", "pw", code, "两次密码不一致！" } };
		for (String[] fields : refused) {
			type(register, R.id.account, fields[0]);
			type(register, R.id.password, fields[1]);
			// repassword is "other" whenever a password is given, so only the last row gets far
			// enough to fail on the mismatch.
			type(register, R.id.repassword, fields[1].isEmpty() ? "" : "other");
			type(register, R.id.code, fields[2]);
			register.findViewById(R.id.register).performClick();
			assertEquals(fields[3], ShadowToast.getTextOfLatestToast());
		}
		type(register, R.id.account, "17700000000");
		type(register, R.id.password, "pw");
		type(register, R.id.repassword, "pw");
		// Picks a code certain to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		type(register, R.id.code, code.equals("000000") ? "111111" : "000000");
		ShadowToast.reset();
		register.findViewById(R.id.register).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong code produces some toast but must not finish the screen.
		assertFalse(register.isFinishing());

		type(register, R.id.code, code);
		register.findViewById(R.id.register).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.secure("/user/reg"));
		Intent result = shadowOf(register).getResultIntent();
		// The result intent carries the new account and password back to whoever started
		// registration.
		assertEquals("17700000000 pw", result.getStringExtra("account") + " " + result.getStringExtra("password"));
	}

	@Test
	public void registerRefusesANumberAlreadyRegistered() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.account, "13800000000");
		register.findViewById(R.id.verify).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(register.getString(R.string.network_request_error), ShadowToast.getTextOfLatestToast());
		assertNull(Backend.activationCode("13800000000"));
		assertEquals(0, ApplicationCache.INSTANCE.getLastVerify());
	}

	private PayActivity pay(String amount, String password) {
		Intent intent = new Intent().putExtra("market", item("{id:'s1',name:'老王蔬菜'}", Market.class));
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The label is longer than its bare prefix only after the balance reply has arrived, so
		// the payment is not sent before the screen is ready.
		waitFor(() -> text(pay, R.id.balance).length() > "新商币余额：  ".length());
		type(pay, R.id.amount, amount);
		type(pay, R.id.password, password);
		// Clearing the toast first means any toast seen afterwards comes from this commit.
		ShadowToast.reset();
		pay.findViewById(R.id.commit).performClick();
		waitFor(() -> pay.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return pay;
	}

	@Test
	public void payMovesTheAmountOnlyWithTheRightPasswordWithinTheBalance() {
		logIn("2", "13900000000");
		// User 2's balance shows as 0.29 in the next test, so paying 1 goes over it and is
		// refused.
		assertFalse(pay("1", "654321").isFinishing());
		logIn("1", "13800000000");
		PayActivity refused = pay("100", "wrong");
		assertFalse(refused.isFinishing());
		// a reply without a result keeps the screen and says so
		refused.onResponse(1, new Gson().fromJson("{}", new TypeToken<BaseResult<Integer>>() {
		}.getType()));
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
		PayActivity pay = pay("100", "123456");
		assertEquals("交易日期：  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(pay, R.id.date));
		assertEquals("商        家：  老王蔬菜", text(pay, R.id.shop));
		// The pay screen still shows the balance it loaded before paying, 1234567.89.
		assertEquals("新商币余额：  1234567.89", text(pay, R.id.balance));
		assertTrue(pay.isFinishing());
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.secure("/trade/userPay"));

		final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) balance.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && text(balance, R.id.balance).length() > 0);
		// After paying 100, 1234567.89 becomes 1234467.89, which is shown grouped as
		// "1,234,467.89".
		assertEquals("1,234,467.89", text(balance, R.id.balance));
		java.util.List<String> newest = TestSupport.texts(TestSupport.adapter(list).getView(0, null, list));
		// The newest transaction is listed first, and its amount carries TransactionAdapter's
		// minus sign.
		assertEquals("老王蔬菜 -100.00", newest.get(0) + " " + newest.get(2));
	}

	@Test
	public void balanceIsRoundedAndGroupedAndTransactionsPage() {
		logIn("2", "13900000000");
		final BalanceActivity small = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> text(small, R.id.balance).length() > 0);
		// A small balance is shown with two decimals and no grouping.
		assertEquals("0.29", text(small, R.id.balance));

		logIn("1", "13800000000");
		final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) balance.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && text(balance, R.id.balance).length() > 0);
		assertEquals("1,234,567.89", text(balance, R.id.balance));
		// The first page holds 10 rows. A pull-up appends 2 more, reaching 12, and a pull-down
		// reloads back to the first 10.
		assertEquals(10, TestSupport.adapter(list).getCount());
		balance.onPullUpToRefresh(pull);
		waitFor(() -> TestSupport.adapter(list).getCount() == 12);
		balance.onPullDownToRefresh(pull);
		waitFor(() -> TestSupport.adapter(list).getCount() == 10);
		// pulled up before the first page has come
		ActivityController<BalanceActivity> early = Robolectric.buildActivity(BalanceActivity.class).create();
		PullToRefreshListView earlyPull = (PullToRefreshListView) early.get().findViewById(R.id.listview);
		early.get().onPullUpToRefresh(earlyPull);
		early.start().resume().visible();
		final ListView earlyList = earlyPull.getRefreshableView();
		waitFor(() -> earlyList.getAdapter() != null && TestSupport.adapter(earlyList).getCount() == 12);
	}

	@Test
	public void personalCenterFollowsTheLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// ll3 is menu index 2, which selects the personal centre fragment; the pending transaction
		// is run so that its views can be found.
		home.findViewById(R.id.ll3).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertEquals("您尚未登录，点击头像登录", text(home, R.id.account));
		home.findViewById(R.id.logo).performClick();
		started(home, LoginActivity.class);
		home.findViewById(R.id.balance).performClick();
		started(home, LoginActivity.class);

		logIn("1", "13800000000");
		// Both stored values must be present so that logout can be seen clearing them.
		prefs().edit().putString("userinfo", "{}").putString("password", "123456").commit();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ll3).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertEquals("会员账号:13800000000", text(home, R.id.account));
		home.findViewById(R.id.balance).performClick();
		started(home, BalanceActivity.class);
		home.findViewById(R.id.setting).performClick();
		started(home, SettingActivity.class);
		home.findViewById(R.id.logout).performClick();
		assertNull(ApplicationCache.INSTANCE.getUserInfo());
		// A removed key would read back as null, and null + null concatenates to "nullnull". The
		// empty result therefore requires both values to be stored as empty strings.
		assertEquals("", prefs().getString("userinfo", null) + prefs().getString("password", null));
		started(home, LoginActivity.class);
	}

	@Test
	public void settingsCheckForUpdatesLogOutAndGoBack() {
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("设置", text(settings, R.id.title));
		settings.findViewById(R.id.update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The server's version name is 1.1, and its code is above the installed one, so the dialog
		// is offered.
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("http://portal.example/download/newstroe.apk", shadowOf(settings).getNextStartedActivity()
				.getDataString());

		// With the installed code raised to 2, the server's code is no longer greater, so
		// VersionUpdate takes the toast branch.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		settings.findViewById(R.id.update).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		logIn("1", "13800000000");
		// Logout from settings also clears the cached user and opens the login screen.
		settings.findViewById(R.id.logout).performClick();
		assertNull(ApplicationCache.INSTANCE.getUserInfo());
		started(settings, LoginActivity.class);
		settings.findViewById(R.id.back).performClick();
		assertTrue(settings.isFinishing());
	}
}
