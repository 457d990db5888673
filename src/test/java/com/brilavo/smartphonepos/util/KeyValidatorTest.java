/*
 * Checks the three password rules of KeyValidator. Each rule gets one string that passes and
 * several that fail on a single point, such as length, a missing kind of character, or a run or
 * repeat.
 */
package com.brilavo.smartphonepos.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValidatorTest {

    @Test
    public void defaultRuleWantsSixCharactersWithLettersAndDigits() {
        // abc123 passes; ab123 fails at five characters, and strings of only letters or only
        // digits fail at any length.
        assertTrue(KeyValidator.validateDefault("abc123"));
        assertFalse(KeyValidator.validateDefault("ab123"));
        assertFalse(KeyValidator.validateDefault("abcdefgh"));
        assertFalse(KeyValidator.validateDefault("12345678"));
    }

    @Test
    public void xingjiangRuleWantsEightToTwentyOfEveryKind() {
        assertTrue(KeyValidator.validateXingjiang("Abc123!x"));
        // Abc123!x has eight characters of every kind; the next strings fail at seven and
        // twenty-one characters, then each lacks one kind: upper case, lower case, a sign, a
        // digit.
        assertFalse(KeyValidator.validateXingjiang("Ab1!xyz"));
        assertFalse(KeyValidator.validateXingjiang("Abc123!xAbc123!xAbc12"));
        assertFalse(KeyValidator.validateXingjiang("abc123!x"));
        assertFalse(KeyValidator.validateXingjiang("ABC123!X"));
        assertFalse(KeyValidator.validateXingjiang("Abcdef!x"));
        assertFalse(KeyValidator.validateXingjiang("Abc12345"));
    }

    @Test
    public void xrcbankRuleRefusesRunsAndRepeats() {
        assertTrue(KeyValidator.validateXrcbank("a1b3c5d7"));
        assertFalse(KeyValidator.validateXrcbank("a1b3c5d"));
        assertFalse(KeyValidator.validateXrcbank("abcdefgh"));
        assertFalse(KeyValidator.validateXrcbank("a1b3c5d!"));
        // a123b5d7 holds the rising run 123, and a1b3c555 holds the repeat 555.
        assertFalse(KeyValidator.validateXrcbank("a123b5d7"));
        assertFalse(KeyValidator.validateXrcbank("a1b3c5zyx"));
        assertFalse(KeyValidator.validateXrcbank("a1b3c555"));
    }
}
