package com.fendara.sdk.util;

/**
 * What LoginUserActivity's unused getTask returns.
 */
public abstract class AccountInfoTask {
}
