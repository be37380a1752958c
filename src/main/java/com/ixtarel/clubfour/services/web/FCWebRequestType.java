/*
 * Selects how webRequestDefault parses a reply: string, JSON array or object.
 */
package com.ixtarel.clubfour.services.web;

public enum FCWebRequestType {
    STRING, JSON_ARRAY, JSON_OBJECT
}
