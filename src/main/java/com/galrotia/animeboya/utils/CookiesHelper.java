package com.galrotia.animeboya.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.URI;
import java.net.URISyntaxException;

public class CookiesHelper {

    public static void deleteCookies(String link) {

        CookieManager cookieManager = CookieManager.getInstance();
        try {

            // The domain is worked out first, so a malformed link ends in the catch without
            // touching any cookie.
            String domainName = CookiesHelper.getDomainName(link);
            String cookies = cookieManager.getCookie(link);
            // nothing to delete when no cookies are stored for the link
            if (cookies == null) return;
            String[] parts = cookies.split("; ");
            for (String c : parts) {

                // Entries that are empty or have no equals sign are skipped.
                if (!TextUtils.isEmpty(c)) {

                    int i = c.indexOf('=');
                    if (i != -1) {

                        String key = c.substring(0, i);
                        // Max-Age=0 expires the cookie, host-only and on the domain, whichever holds it.
                        cookieManager.setCookie(link, key + "=; Max-Age=0");
                        cookieManager.setCookie(link, key + "=; Max-Age=0; Domain=" + domainName);

                    }

                }

            }

        } catch (URISyntaxException e) {
            android.util.Log.e("TAG", "Message", e);
        }

    }


    public static String getDomainName(String url) throws URISyntaxException {


        URI uri = new URI(url);

        String domain = uri.getHost();

        return domain.startsWith("www.") ? domain.substring(4) : domain;

    }

}
