/* Stand-in for xUtils 2's DbException (not served by any registry): checked exception every DbUtils call throws on a database failure. */
package com.lidroid.xutils.exception;

/**
 * xUtils 2's DbException extends its BaseException.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
