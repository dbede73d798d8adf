package com.selvivo.browser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UrlUtils;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @Test
    public void typedTextIsUrlOnlyWhenItNamesAHost() {
        assertEquals("https://a.org/x", UrlUtils.toValidUrl(" https://a.org/x "));
        assertEquals("http://news.example.com/a?b=1", UrlUtils.toValidUrl("news.example.com/a?b=1"));
        assertEquals("http://localhost:8080/", UrlUtils.toValidUrl("localhost:8080/"));
        assertNull(UrlUtils.toValidUrl("weather"));
        assertNull(UrlUtils.toValidUrl("a.org is down"));
        assertNull(UrlUtils.toValidUrl(""));
    }

    @Test
    public void hostAndDomainName() {
        assertEquals("m.example.com", UrlUtils.getHost("m.example.com/page"));
        assertEquals("vimeo", UrlUtils.getDomainName("https://player.vimeo.com/video/1"));
    }
}
