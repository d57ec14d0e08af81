/*
 * Parses a hand-written schedule of three slots. It checks that only the slot at activeIndex is
 * marked active, that the current maximum comes from maxFriendsNow, and that an absent products
 * list gives null.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendSlotScheduleTest {

	@Test
	public void onlyTheSlotAtActiveIndexIsActiveAndMissingListsStayNull() throws Exception {
		FriendSlotSchedule s = FriendSlotSchedule.fromJson(new JSONObject(
				"{\"maxFriendsNow\":3,\"activeIndex\":1,\"friendslotschedule\":["
				+ "{\"from\":1000,\"until\":2000,\"maxFriends\":2},"
				+ "{\"from\":2000,\"until\":null,\"maxFriends\":3},"
				+ "{\"from\":3000,\"until\":4000,\"maxFriends\":4}]}"));
		assertEquals(3, s.getMaxFriendsNow());
		assertEquals(3, s.getSlots().size());
		// With activeIndex 1, slots 0 and 2 are inactive, even though slot 2 has the higher
		// maxFriends.
		assertFalse(((FriendSlot) s.getSlots().get(0)).isActive());
		assertTrue(((FriendSlot) s.getSlots().get(1)).isActive());
		assertFalse(((FriendSlot) s.getSlots().get(2)).isActive());
		assertNull(s.getProducts());
	}
}
