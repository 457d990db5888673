package com.brilavo.smartphonepos.adapter;

/**
 * Empty package-private class with no members.
 */
class EmptyStub 
{
}
