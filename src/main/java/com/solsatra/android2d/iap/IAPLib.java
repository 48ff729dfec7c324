package com.solsatra.android2d.iap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The shop session: loads the shop-profile feed over HTTP on a thread of its own (through
 * ShopProfileChecker) and keeps the outcome in the static result and error, which the engine
 * polls. The feed comes from the server named by the system property t3mf.server ("host:port");
 * with no such setting there is no feed and the session ends unavailable.
 */
public class IAPLib
{
    private static volatile int result = IAPConstants.STATE_NONE;
    private static volatile int error = 0;
    private static volatile int level = IAPConstants.LEVEL_1;
    // The session whose profile the static getters and BillingService read.
    static volatile IAPLib current;

    ServerInfo serverInfo = new ServerInfo();
    String customFeedURL;
    boolean enabled;

    private static String feedUrl(String language)
    {
        String server = System.getProperty("t3mf.server");
        if (server == null)
            return null;
        return "http://" + server + "/shop/profile?profile=" + IAPConstants.DEFAULT_PROFILE_ID + "&v=" + IAPConstants.PROTOCOL_VERSION
                + "&lang=" + language;
    }

    /** Reports STATE_PENDING at once, then checks the shop profile on a new thread. */
    public void start(String language)
    {
        customFeedURL = feedUrl(language);
        current = this;
        setResult(IAPConstants.STATE_PENDING);
        setError(0);
        new Thread(new ShopProfileChecker(this)).start();
    }

    public static void setResult(int state)
    {
        result = state;
    }

    public static void setError(int code)
    {
        error = code;
    }

    public static int getResult()
    {
        return result;
    }

    public static int getError()
    {
        return error;
    }

    /** The name of the item offered in shop slot `slot` in the given currency, or null. */
    public static String getItem(int slot, String currency)
    {
        IAPLib lib = current;
        if (lib == null || lib.serverInfo.profile == null)
            return null;
        Hashtable items = lib.serverInfo.profile.getItemsByCurrency(currency.toLowerCase());
        for (Enumeration e = items.elements(); e.hasMoreElements();)
        {
            Hashtable item = (Hashtable) e.nextElement();
            if (String.valueOf(slot).equals(item.get("slot")))
                return (String) item.get("name");
        }
        return null;
    }

    /** Stake level (1..4) of the last item bought; 1 while nothing was bought. */
    public static int getLevel()
    {
        return level;
    }

    static void setLevel(int value)
    {
        level = value;
    }

    /** No code service stands behind the shop here, so no unlock code is valid. */
    public static boolean isValidCode(int code)
    {
        return false;
    }

    /** The feed loader: keeps the last profile it read. */
    static class ServerInfo
    {
        ShopProfile profile;

        boolean loadFeed(String url) throws Exception
        {
            if (url == null)
                return false;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) IAPConstants.TIMEOUT_MS);
            connection.setReadTimeout((int) IAPConstants.TIMEOUT_MS);
            try
            {
                if (connection.getResponseCode() != 200)
                    return false;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0;)
                    body.write(buffer, 0, n);
                profile = new ShopProfile(new JSONObject(body.toString("UTF-8")).getJSONArray("items"));
                return true;
            }
            finally
            {
                connection.disconnect();
            }
        }

        ShopProfile getShopProfile()
        {
            return profile;
        }
    }

    /** The items of one shop profile, each a table of its fields (id, currency, slot, name, channel, level ...). */
    static class ShopProfile
    {
        final Hashtable[] items;

        ShopProfile(JSONArray array) throws Exception
        {
            items = new Hashtable[array.length()];
            for (int i = 0; i < items.length; i++)
            {
                JSONObject o = array.getJSONObject(i);
                items[i] = new Hashtable();
                for (Iterator keys = o.keys(); keys.hasNext();)
                {
                    String key = (String) keys.next();
                    items[i].put(key, o.getString(key));
                }
            }
        }

        /** Items of a currency (compared without case), keyed by item id. */
        Hashtable getItemsByCurrency(String currency)
        {
            Hashtable found = new Hashtable();
            for (int i = 0; i < items.length; i++)
            {
                if (currency.equalsIgnoreCase((String) items[i].get("currency")))
                    found.put(items[i].containsKey("id") ? items[i].get("id") : String.valueOf(i), items[i]);
            }
            return found;
        }
    }
}
