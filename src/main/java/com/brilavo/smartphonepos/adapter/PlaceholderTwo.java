/*
 * Empty package-private class with no fields or methods.
 */
package com.brilavo.smartphonepos.adapter;

class PlaceholderTwo {
}
