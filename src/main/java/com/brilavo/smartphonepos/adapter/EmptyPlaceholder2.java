/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.brilavo.smartphonepos.adapter;

class EmptyPlaceholder2 {
}
