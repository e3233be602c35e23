package com.fendara.sdk.util;

/**
 * What LoginGuestActivity's unused getTask returns.
 */
public abstract class AccountGetUserInfoTask {
}
