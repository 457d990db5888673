package com.tormerix.packet8583.model;

/**
 * ISO 8583 field types: fixed numeric (BCD), fixed text, fixed binary, and their LL/LLL
 * variable-length forms; the TRACK types are track data packed like numbers.
 */
public enum IsoType {
    NUMERIC, CHAR, BINARY,
    LLVAR_NUMERIC, LLLVAR_NUMERIC,
    LLVAR, LLLVAR,
    LLBINARY, LLLBINARY,
    LLTRACK, LLLTRACK
}
