/*
 * Checked exception recording how many bytes were written and how many remained, with both counts
 * appended to the message, e.g. "x writeSize: 3 remainingSize: 5".
 */
package com.yy.ent.commons.yypclient.exception;

public class IncompleteWriteException extends Exception {

    protected int writeSize;
    protected int remainingSize;

    public IncompleteWriteException(String msg, int writeSize, int remainingSize) {
        super(msg + " writeSize: " + writeSize + " remainingSize: " + remainingSize);
        this.writeSize = writeSize;
        this.remainingSize = remainingSize;
    }

}
