package com.obvizo.v2.modules.commerce.data.types;

/**
 * What a change of the bag does to a line: ADD puts units in it, REMOVE takes units out.
 */
public enum BagActionType {
    ADD,
    REMOVE
}
