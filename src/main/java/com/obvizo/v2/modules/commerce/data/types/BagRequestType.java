package com.obvizo.v2.modules.commerce.data.types;

/**
 * Request a change of the bag makes: PUT changes the quantity of a line (making it if needed),
 * DELETE removes the line.
 */
public enum BagRequestType {
    PUT,
    DELETE
}
