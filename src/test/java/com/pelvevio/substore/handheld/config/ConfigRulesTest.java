/*
 * Checks the static configuration rules without an Android runtime: normalising, resolving and
 * migrating the server address; comparing origins; the minimum WebView major version; and parsing
 * and learning trigger key lists. Rejected input yields null or -1 here rather than an exception.
 */
package com.pelvevio.substore.handheld.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The rules of the server address, the WebView version and the trigger key list. */
public class ConfigRulesTest {

    @Test
    public void addressNormalizesToPlainHttpHostAndPort() {
        assertEquals("http://store.local:4000", ServerAddress.normalize(" Store.Local:4000/ "));
        assertEquals("http://10.0.0.5", ServerAddress.normalize("HTTP://10.0.0.5"));
        assertEquals("http://h:65535", ServerAddress.normalize("h:65535"));
        // The rejected forms include https and other schemes, user info, paths, queries,
        // fragments, ports 0 and 65536, bracketed IPv6 hosts, underscores and a leading hyphen.
        for (String bad : List.of("", "a b", "https://h", "ftp://h", "http://u@h", "h:4000/x", "h?q=1",
                "h#f", "h:0", "h:65536", "[::1]:80", "my_host", "-h")) {
            assertNull(bad, ServerAddress.normalize(bad));
        }
        assertNull(ServerAddress.normalize(null));
    }

    @Test
    public void addressResolvesSavedThenBuildThenDefaultAndMigratesOnlyTheRetiredOne() {
        // An invalid saved address gives null instead of falling back to the build value; an empty
        // build value falls back to the default.
        assertNull(ServerAddress.resolve("a b", "h:1"));
        assertEquals("http://h:1", ServerAddress.resolve(null, "h:1"));
        assertEquals("http://192.168.1.12:4000", ServerAddress.resolve(null, ""));
        // Only the retired address migrates to null; every other value, even untrimmed or invalid,
        // is returned unchanged.
        assertNull(ServerAddress.migrate("192.168.29.40:4000"));
        assertEquals(" 10.0.0.5:4000 ", ServerAddress.migrate(" 10.0.0.5:4000 "));
        assertEquals("a b", ServerAddress.migrate("a b"));
    }

    @Test
    public void sameOriginComparesHostAndPortOfPlainHttp() {
        // Host case is ignored, and an explicit :80 matches the default port.
        assertTrue(ServerAddress.sameOrigin("http://h", "http://H:80/x"));
        assertFalse(ServerAddress.sameOrigin("http://h", "http://h:8080/x"));
        assertFalse(ServerAddress.sameOrigin("http://h", "https://h/x"));
        assertFalse(ServerAddress.sameOrigin("http://h", "http://u:p@h/x"));
        assertFalse(ServerAddress.sameOrigin(null, "http://h/x"));
        assertFalse(ServerAddress.sameOrigin("http://h", "not a url"));
    }

    @Test
    public void webViewNeedsMajor111() {
        assertEquals(111, WebViewVersion.major("111.0.5563.116"));
        assertTrue(WebViewVersion.isSupported("111"));
        assertFalse(WebViewVersion.isSupported("110.9.9"));
        assertEquals(-1, WebViewVersion.major(""));
        assertEquals(-1, WebViewVersion.major("beta-120"));
        // A leading number that is too long is refused, in the same way as a non-numeric prefix.
        assertEquals(-1, WebViewVersion.major("1234567.0"));
        assertFalse(WebViewVersion.isSupported(null));
    }

    @Test
    public void keyListsParseSkipJunkAndLearnOnce() {
        // Non-numeric and empty entries are skipped, and a repeated code is kept once, in its
        // first position.
        assertEquals(List.of(292, 131), List.copyOf(KeyCodes.parse(" 292, x ,,131,292")));
        assertEquals("", KeyCodes.format(KeyCodes.parse(null)));
        assertEquals("292,131,102", KeyCodes.learn("292,131", 102));
        assertEquals("292,131", KeyCodes.learn("292,131", 292));
        assertTrue(KeyCodes.learnable(102));
        // Each of these codes is refused as a trigger key.
        for (int systemKey : new int[] {0, 3, 4, 26, 187}) {
            assertFalse(KeyCodes.learnable(systemKey));
        }
    }
}
