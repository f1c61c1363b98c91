/*
 * Pins the SDK's input checks by example. Each group of asserts keeps an accepted value next to
 * rejected ones that differ from it in a single feature, such as length, one character or the
 * domain.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.CommonWidgetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the checks the SDK's screens run on what the player types. */
@RunWith(RobolectricTestRunner.class)
public class InputChecksTest {

    @Test
    public void accountCodeAndPasswordInputs() {
        // A domain without a dot, a space or an empty string is rejected.
        assertTrue(CommonWidgetUtils.isValidEmail("player@mail.example"));
        assertFalse(CommonWidgetUtils.isValidEmail("player@localhost"));
        assertFalse(CommonWidgetUtils.isValidEmail("player @mail.example"));
        assertFalse(CommonWidgetUtils.isValidEmail(""));

        // Eleven digits pass, while ten digits or a letter fail. An account is accepted as either
        // a phone number or an email, but a bare name is not.
        assertTrue(CommonWidgetUtils.isValidPhoneNumber("13800138000"));
        assertFalse(CommonWidgetUtils.isValidPhoneNumber("1380013800"));
        assertFalse(CommonWidgetUtils.isValidPhoneNumber("1380013800a"));
        assertTrue(CommonWidgetUtils.isValidAccount("13800138000"));
        assertTrue(CommonWidgetUtils.isValidAccount("player@mail.example"));
        assertFalse(CommonWidgetUtils.isValidAccount("player"));

        // A leading zero counts as a digit, while five digits or a letter fail. The alphanumeric
        // code passes at eight letters and digits and fails with a hyphen or at seven characters.
        assertTrue(CommonWidgetUtils.isValidSixDigitCode("012345"));
        assertFalse(CommonWidgetUtils.isValidSixDigitCode("12345"));
        assertFalse(CommonWidgetUtils.isValidSixDigitCode("12345x"));
        assertTrue(CommonWidgetUtils.isAlphanumericCode("aB3dE6gH"));
        assertFalse(CommonWidgetUtils.isAlphanumericCode("aB3dE6g-"));
        assertFalse(CommonWidgetUtils.isAlphanumericCode("aB3dE6g"));
    }

    @Test
    public void passwordRules() {
        // Lengths 6 and 32 pass while 5 and 33 fail. Hyphen, underscore, at sign and dot are
        // allowed; a space or # is not.
        assertTrue(CommonWidgetUtils.isValidPassword("abc-_@.9"));
        assertTrue(CommonWidgetUtils.isValidPassword("a23456"));
        assertFalse(CommonWidgetUtils.isValidPassword("a2345"));
        assertTrue(CommonWidgetUtils.isValidPassword("a".repeat(32)));
        assertFalse(CommonWidgetUtils.isValidPassword("a".repeat(33)));
        assertFalse(CommonWidgetUtils.isValidPassword("abc def"));
        assertFalse(CommonWidgetUtils.isValidPassword("abcdef#"));

        // Only length counts here: spaces and # pass, 16 characters pass and 17 fail.
        assertTrue(CommonWidgetUtils.isValidPasswordLength("a b c#"));
        assertTrue(CommonWidgetUtils.isValidPasswordLength("a".repeat(16)));
        assertFalse(CommonWidgetUtils.isValidPasswordLength("a".repeat(17)));
    }

    @Test
    public void identityInputs() {
        // Lowercase x is accepted. Changing only the last character from 1 to 2 turns the accepted
        // number into a rejected one, and so does changing the four characters after the first six
        // from 2000 to 1900.
        assertTrue(CommonWidgetUtils.isValidIdNumber("11010519491231002x"));
        assertTrue(CommonWidgetUtils.isValidIdNumber("440308200002291231"));
        assertFalse(CommonWidgetUtils.isValidIdNumber("440308200002291232"));
        assertFalse(CommonWidgetUtils.isValidIdNumber("440308190002291235"));
        assertTrue(CommonWidgetUtils.INSTANCE.isAdult("11010519491231002X"));
        // The year is computed from Calendar as ten years before the current one, so this case
        // stays under age whenever the test runs.
        assertFalse(CommonWidgetUtils.INSTANCE.isAdult("110105" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10) + "0101002X"));
        // Two Chinese characters pass; one character fails, and so do Latin letters with a space.
        assertTrue(CommonWidgetUtils.isValidChineseName("张三"));
        assertFalse(CommonWidgetUtils.isValidChineseName("张"));
        assertFalse(CommonWidgetUtils.isValidChineseName("Zhang San"));
    }
}
