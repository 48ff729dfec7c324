/*
 * Stands in for the platform billing service behind GLLib.billing. Its options are the items of
 * the shop profile IAPLib loaded, by slot; selecting one buys it, and every purchase answers
 * unpaid (3, which the game shows as a failed purchase). Only a test's own call to setPaidForTest
 * makes purchases answer paid (7, which the game credits).
 */
package com.solsatra.android2d.iap;

import java.util.Hashtable;

public class BillingService
{
    private static volatile boolean paid;
    private int selected = -1;

    /** Test hook: makes every later purchase answer paid. */
    public static void setPaidForTest(boolean value)
    {
        paid = value;
    }

    private static Hashtable[] items()
    {
        IAPLib lib = IAPLib.current;
        return lib == null || lib.serverInfo.profile == null ? new Hashtable[0] : lib.serverInfo.profile.items;
    }

    private static Hashtable item(int slot)
    {
        for (Hashtable item : items())
            if (String.valueOf(slot).equals(item.get("slot")))
                return item;
        return null;
    }

    /** Number of billing slots: one past the highest slot of the loaded profile. */
    public int getCount()
    {
        int count = 0;
        for (Hashtable item : items())
            if (item.get("slot") != null)
                count = Math.max(count, Integer.parseInt((String) item.get("slot")) + 1);
        return count;
    }

    public String getDisplayName(int slot)
    {
        Hashtable item = item(slot);
        return item == null ? null : (String) item.get("name");
    }

    /** The billing channel of a slot, such as IAPConstants.CHANNEL_HTTP. */
    public String getTypeName(int slot)
    {
        Hashtable item = item(slot);
        return item == null ? null : (String) item.get("channel");
    }

    /** Buys the slot: its answer becomes the shop state the game polls. */
    public void select(int slot)
    {
        selected = slot;
        IAPLib.setResult(getState());
    }

    /** The outcome of buying the selected slot: 3 (unpaid) unless a test set paid (7). */
    public int getState()
    {
        Hashtable item = item(selected);
        if (item == null || !paid)
            return IAPConstants.STATE_PURCHASING;
        IAPLib.setLevel(item.get("level") != null ? Integer.parseInt((String) item.get("level")) : IAPConstants.LEVEL_1);
        return IAPConstants.STATE_CANCELLED;
    }
}
