/*
 * Names the contact field an edit dialog changes; only PHONE gets validated.
 */
package com.sankuai.xmpp;

public enum ContactFieldType {
    POSITION,
    EXTENSION,
    PHONE
}
