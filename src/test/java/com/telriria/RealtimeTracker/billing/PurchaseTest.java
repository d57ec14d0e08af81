/*
 * Drives purchases through the app's real UI and BillingManager against the test server and the
 * billing helper in IabHelper. startApp signs in, marks the service running without creating it,
 * and waits for billing setup. pump advances the main looper alongside real time so background
 * results can post back. Each test checks that no privilege is granted. The After hook resets the
 * BillingManager singleton and IabHelper so the next test sets billing up from scratch.
 */
package com.telriria.RealtimeTracker.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.telriria.RealtimeTracker.*;
import com.telriria.RealtimeTracker.ads.AdNetwork;
import com.telriria.RealtimeTracker.server.BackendServer;

/**
 * Buying ad-free and friend slots: the server allows the purchase, the billing stand-in ends it
 * unpaid, no privilege is granted.
 */
public class PurchaseTest extends AppTest {
	/**
	 * The toast text shown when a purchase ends without payment. The tests wait for it.
	 */
	private static final String UNPAID = "The purchase could not be started or was not completed.";

	/** The app with the service running, as after its start: billing set up. */
	private MainActivity startApp() throws Exception {
		signIn("alice", "pw");
		NetworkService.start(RuntimeEnvironment.getApplication());
		// The running flag is set directly and NetworkService started by hand, so billing sees a
		// running service without any TrackingService being created.
		TrackingService.running = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		StatusController.onServiceStarted();
		assertTrue(pump(20000, () -> BillingManager.getInstance().setupComplete));
		return main;
	}

	/** Runs the main looper with its clock along the real one while background threads work. */
	private static boolean pump(long ms, BooleanSupplier done) throws InterruptedException {
		// Every 50 ms of real sleep is matched by 50 ms of looper time, so callbacks posted from
		// worker threads run. The method returns false once ms of real time pass without done.
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return true;
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@After
	public void resetBilling() throws Exception {
		BillingManager m = BillingManager.getInstance();
		// Every BillingManager field that setup sets is cleared, including the private inventory,
		// which is reached by reflection.
		m.iabHelper = null;
		m.setupComplete = false;
		m.setupInProgress = false;
		m.billingSupported = true;
		java.lang.reflect.Field inventory = BillingManager.class.getDeclaredField("inventory");
		inventory.setAccessible(true);
		inventory.set(m, null);
		IabHelper.resetForTest();
		TrackingService.running = false;
	}

	@Test
	public void buyingAdFreeEndsUnpaid() throws Exception {
		MainActivity main = startApp();
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		shadowOf(map).clickMenuItem(R.id.miBuyAdFree);
		yes();
		assertTrue(pump(30000, () -> UNPAID.equals(ShadowToast.getTextOfLatestToast())));
		// IabHelper records the product id it last launched, which proves the ad-free product was
		// the one sent to the store.
		assertEquals(BillingManager.adFreeProductId, IabHelper.getLastLaunchedSkuForTest());
		assertFalse(Configuration2.hasPrivilege(FeatureFlag.AdFree));
	}

	@Test
	public void buyingFriendSlotsEndsUnpaid() throws Exception {
		startApp();
		BuyFriendPermissionActivity buy = Robolectric.buildActivity(BuyFriendPermissionActivity.class).setup().get();
		Spinner products = buy.findViewById(R.id.spinnerSlotProducts);
		// The spinner is filled asynchronously from the server's product list, so the test waits
		// before clicking.
		assertTrue(waitFor(10000, () -> products.getCount() > 0));
		buy.findViewById(R.id.bBuyFriendSlots).performClick();
		yes();
		assertTrue(pump(30000, () -> UNPAID.equals(ShadowToast.getTextOfLatestToast())));
		// The first purchase request the server received names the slot product that the store was
		// then asked to launch.
		String sku = server.getPurchaseRequests().get(0).getString("sku");
		assertTrue(sku, sku.startsWith("friend_slot"));
		assertEquals(sku, IabHelper.getLastLaunchedSkuForTest());
		// The friend limit is unchanged, so the unpaid purchase added no slots.
		assertEquals(BackendServer.DEFAULT_MAX_FRIENDS, NetworkService.getFriendSlotInfo().getMaxFriendsNow());
	}

	@Test
	public void privilegesNeedTheServersSignature() throws Exception {
		signIn("alice", "pw");
		Configuration2.setPrivileges("salt", "alice", "pw", 7, "0123456789abcdef0123456789abcdef");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("privilegesCode", 7).putString("privilegesCodeSig", "forged").putString("salt", "salt").commit();
		Configuration2.appContext = null;
		Configuration2.init(RuntimeEnvironment.getApplication()); // the stored code is checked again at start
		Configuration2.fromJson(new JSONObject().put("privilegesCode", 7)); // remote settings bring none
		for (FeatureFlag flag : FeatureFlag.values()) {
			assertFalse(flag.name(), Configuration2.hasPrivilege(flag));
		}
		// Without the ad-free privilege, setAdProvider refuses None and the provider keeps its
		// previous value.
		assertFalse(Configuration2.setAdProvider(AdNetwork.None));
		assertEquals(AdNetwork.Admob, Configuration2.getAdProvider());
		// A non-null result means the 3000 interval is rejected without the privilege.
		assertNotNull(Configuration2.checkGpsUpdateInterval(3000));
	}

	@Test
	public void aStorePurchaseTheServerDoesNotVerifyGrantsNothing() throws Exception {
		MainActivity main = startApp();
		IabHelper.letNextPurchaseSucceedForTest(); // paid in the store
		GenericMapActivity map = (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
		shadowOf(map).clickMenuItem(R.id.miBuyAdFree);
		yes();
		assertTrue(pump(30000, () -> server.getVerifyRequests().size() > 0));
		// Another half second passes so that any grant following the verify request would have
		// arrived before the assertions.
		pump(500, () -> false);
		assertEquals(BillingManager.adFreeProductId, server.getVerifyRequests().get(0).getString("sku"));
		assertFalse(Configuration2.hasPrivilege(FeatureFlag.AdFree));
		assertEquals(AdNetwork.Admob, Configuration2.getAdProvider());
		// The purchase is still in the store inventory, so it was never consumed.
		assertNotNull("not consumed", new IabHelper(main, "").queryInventory(false, null).getPurchase(BillingManager.adFreeProductId));
	}
}
