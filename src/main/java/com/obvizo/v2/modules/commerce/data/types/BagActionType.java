package com.obvizo.v2.modules.commerce.data.types;

/**
 * What a change of the bag does to a line: ADD puts units in it, REMOVE takes units out,
 * UPDATE_QUANTITY sets a new quantity (tracked as the signed change).
 */
public enum BagActionType {
    ADD,
    REMOVE,
    UPDATE_QUANTITY
}
