// Stand-in: Facebook SDK's FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
