/*
 * Empty base type; request payloads such as ChongzhiRequestContext extend it.
 */
package com.elretro.shouyouxia.http.service;

public class RequestContext {
}
