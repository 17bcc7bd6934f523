/*
 * Unit tests that pin StringU's string checks: integer detection, base URL normalizing, JSON
 * detection for strings and Gson elements, and the email and password rules. The tests share no
 * state and each assertion stands on its own.
 */
package com.velvibex.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;

public class StringUTest {

    @Test
    public void checkStrIsNumAcceptsExactlyWhatParseIntAccepts() {
        // The inputs cover a plain and a negative integer, letters, empty, a decimal, a value past
        // Integer.MAX_VALUE, a leading space and null; parseInt throws NumberFormatException for
        // null too, so null must give false.
        for (String s : new String[]{"12", "-3", "abc", "", "0.99", "99999999999", " 12", null}) {
            boolean parses;
            try {
                Integer.parseInt(s);
                parses = true;
            } catch (NumberFormatException e) {
                parses = false;
            }
            // The expected answer comes from parseInt itself, so checkStrIsNum must agree on every
            // input; for example 99999999999 overflows int, parseInt throws, and the check must
            // return false.
            assertEquals("for " + s, parses, StringU.checkStrIsNum(s));
        }
        assertTrue(StringU.checkStrIsNum("12"));
        assertFalse(StringU.checkStrIsNum("0.99"));
    }

    @Test
    public void formatBaseUrlKeepsNullAndEmptyAndEndsWithOneSlash() {
        assertNull(StringU.formatBaseUrl(null));
        assertEquals("", StringU.formatBaseUrl(""));
        // A URL without a trailing slash gets exactly one appended; one that already ends with a
        // slash is returned unchanged, so no double slash appears.
        assertEquals("http://127.0.0.1:8090/", StringU.formatBaseUrl("http://127.0.0.1:8090"));
        assertEquals("http://127.0.0.1:8090/api/", StringU.formatBaseUrl("http://127.0.0.1:8090/api/"));
        // adaptUrl must apply the same trailing-slash rule.
        assertEquals("http://h/a/", StringU.adaptUrl("http://h/a"));
    }

    @Test
    public void isJsonIsFalseForNullJsonNullAndNonContainers() {
        assertFalse(StringU.isJson((String) null));
        assertFalse(StringU.isJson(""));
        assertFalse(StringU.isJson("abc"));
        // Truncated JSON must give false rather than throw.
        assertFalse(StringU.isJson("{\"a\":"));
        assertTrue(StringU.isJson("{\"a\":1}"));
        // Arrays count as JSON as well as objects.
        assertTrue(StringU.isJson("[\"android.permission.CAMERA\"]"));
        assertFalse(StringU.isJson((JsonElement) null));
        // JsonNull is a JsonElement but not a container, so both the general check and the object
        // check give false.
        assertFalse(StringU.isJson(JsonNull.INSTANCE));
        assertFalse(StringU.isJsonObject(JsonNull.INSTANCE));
        assertFalse(StringU.isJsonArray(null));
        assertTrue(StringU.isJsonObject(new JsonObject()));
        assertFalse(StringU.isJsonArray(new JsonObject()));
    }

    @Test
    public void emailAndPasswordRules() {
        // Plus signs and subdomains pass; a domain without a dot and a space in the local part are
        // both rejected.
        assertTrue(StringU.isEmail("player.one+x@mail.example.com"));
        assertFalse(StringU.isEmail("player@mail"));
        assertFalse(StringU.isEmail("player one@mail.com"));
        assertFalse(StringU.isEmail(null));

        // Passwords must be 6 to 20 characters: 6 and 20 pass, 5 and 21 fail, and a space fails
        // even at an allowed length of 8.
        assertTrue(StringU.isPassword("abc123"));
        assertTrue(StringU.isPassword("12345678901234567890"));
        assertFalse(StringU.isPassword("abc12"));
        assertFalse(StringU.isPassword("123456789012345678901"));
        assertFalse(StringU.isPassword("abc 1234"));
        assertFalse(StringU.isPassword(null));
    }
}
