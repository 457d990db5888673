package com.brilavo.smartphonepos.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The legal person's ID number check that the qualification screens run before they submit. */
public class IdCardValidatorTest {
    @Test
    public void acceptsAnIdWhoseCheckDigitMatchesAndRefusesOneThatDoesNot() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        assertFalse(IdCardValidator.isValid("1101051949"));
    }
}
