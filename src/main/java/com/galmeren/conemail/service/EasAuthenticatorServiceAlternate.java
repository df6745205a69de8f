/*
 * Adds nothing, so it binds exactly like EasAuthenticatorService.
 */
package com.galmeren.conemail.service;

public class EasAuthenticatorServiceAlternate extends EasAuthenticatorService {
}
