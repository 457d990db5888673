/*
 * Declares an empty package-private class with no members.
 */
package com.brilavo.smartphonepos.adapter;

class EmptyMarkerA {

}
