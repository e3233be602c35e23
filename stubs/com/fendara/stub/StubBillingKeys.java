/*
 * Stand-in: the RSA key pair of the Play billing stand-in. The billing stand-in signs approved
 * purchases with PRIVATE_KEY; the stand-in server hands PUBLIC_KEY to the SDK as googleKey.
 */
package com.fendara.stub;

public class StubBillingKeys {
    /** X.509, Base64. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2ISPwCk3L9IJnE9IpMp+4f6X9g+bx/iMFIy+FH0oqvd0unqF5YAULTIfbbG0/lbdDbgQ74SrJ7AOIZH1mW2+4lSccbOt3CDuB6mDbnhGuhKMUL7zTXXn9tZEQcqspNzhHaIdf9wq6E4CtyhDjI0Zc0FQrSbMeQlBdoXOQNHLU7QIDAQAB";
    /** PKCS#8, Base64. */
    public static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALYhI/AKTcv0gmcT0ikyn7h/pf2D5vH+IwUjL4UfSiq93S6eoXlgBQtMh9tsbT+Vt0NuBDvhKsnsA4hkfWZbb7iVJxxs63cIO4HqYNueEa6EoxQvvNNdef21kRByqyk3OEdoh1/3CroTgK3KEOMjRlzQVCtJsx5CUF2hc5A0ctTtAgMBAAECgYAye4YgE2MT/N6mXp6ar78I30zts8FwYx5m3qVd01n19fGYafzdDUnoo1pm7itr+/4zsQt4Y4W+OW6TQDNoC0EwYqQk/aZHGa5f8Xipbjr9Bhdr3VbyGDNkY4NjC6ljWX+Gbmeotxqz5TKmTz2x/NDA2o570ipoArvae61jnkr8qwJBAPG0cqvN6DsDCQeakJCi+jhy7KK58GyMqyZKBQUy8JrBMeGQk0ky4fGFKq2fqvak/YGKt8vXoVDVBTp9xxKz8AsCQQDA5q+eq1OK6j/MduWGBG9iKMjfa7OUqaQr6dXE6Ivi4X+o8K5+9xEIgJiRllt9iGlt0G3A+jqLNqBjEoQzvZHnAkBfCp+UovDQU483aDW0SgGuNLKMAiVh6aZa9fwnYTJvB8y/b4Qa4mEqAT0Y7JHjTllImO1QwEd0a28U4uRmnE6lAkEAunkGAhNKgjoqDERPYns9FR2p+NiLU8Wdz1mPbXcDawJjvvNTK6c4jwiI9AvuS26nxCE9R9Rc7aCT8NHAfKfftwJBALdbGtSUSHred8oTk7AFPwCMJ4gdigQaAaqnQ/rtHfuXQSHw9URgzHIy+vRBB4zHS+W2iPCE5/r98m83B5c5bN4=";
}
