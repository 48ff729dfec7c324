/*
 * Checks in the background whether the shop feed offers anything to buy, and records the outcome
 * on IAPLib. It loads the feed from the library's custom URL and looks for items priced in cash,
 * then for items priced in coin. If either list has entries, IAP is enabled; otherwise an error
 * code is set. When the feed fails to load or an exception is thrown, the enabled flag is left as
 * it was.
 */
package com.solsatra.android2d.iap;

import java.util.Hashtable;

class ShopProfileChecker implements Runnable
{
    /**
     * The field is read for serverInfo and customFeedURL, and written through its enabled flag.
     */
    final IAPLib iapLib;

    ShopProfileChecker(IAPLib iapLib)
    {
        this.iapLib = iapLib;
    }

    // Loads the shop feed and enables IAP if it offers any cash or coin items.
    @Override
    public void run()
    {
        try
        {
            // A false return from loadFeed takes the same path as an exception: unavailable, with
            // a parse error.
            if (iapLib.serverInfo.loadFeed(iapLib.customFeedURL))
            {
                 // Cash items are checked first, so coin items are looked up only when there are
                 // no cash items.
                 Hashtable profile = iapLib.serverInfo.getShopProfile().getItemsByCurrency(IAPConstants.CURRENCY_CASH.toLowerCase());
                 if (profile != null && profile.size() > 0)
                 {
                     iapLib.enabled = true;
                     IAPLib.setResult(IAPConstants.STATE_TIMED_OUT);
                 }
                 else
                 {
                     profile = iapLib.serverInfo.getShopProfile().getItemsByCurrency(IAPConstants.CURRENCY_COIN.toLowerCase());
                     if (profile != null && profile.size() > 0)
                     {
                         iapLib.enabled = true;
                         IAPLib.setResult(IAPConstants.STATE_TIMED_OUT);
                     }
                     else
                     {
                         // This branch is reached only when both the cash list and the coin list
                         // are null or empty.
                         iapLib.enabled = false;
                         IAPLib.setResult(IAPConstants.STATE_UNAVAILABLE);
                         IAPLib.setError(IAPConstants.ERROR_NO_PROFILE);
                     }
                 }
            }
            else
            {
                IAPLib.setResult(IAPConstants.STATE_UNAVAILABLE);
                IAPLib.setError(IAPConstants.ERROR_PARSE);
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from a null shop profile, is reported the same way as a
            // feed that failed to load.
            IAPLib.setResult(IAPConstants.STATE_UNAVAILABLE);
            IAPLib.setError(IAPConstants.ERROR_PARSE);
        }
    }
}
