/*
 * Each call returns a new random UUID as a string.
 */
package com.vivo.mobilead.util;

import java.util.UUID;

/** Request ids. */
public class IdGenerator {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
