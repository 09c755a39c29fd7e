/*
 * Unchecked exception that tags a failure with the server ip, port and url; toString prints those
 * three plus the message, so the endpoint shows up wherever the exception is logged.
 */
package com.yy.ent.commons.yypclient.exception;

public class ServerException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    public String ip;
    public int port;
    public String url;

    /**
     * Sets no message or cause, so toString ends with "msg : null".
     */
    public ServerException(String ip, int port, String url) {
        this.ip = ip;
        this.port = port;
        this.url = url;
    }

    public ServerException(String message, String ip, int port, String url, Throwable cause) {
        super(message, cause);
        this.ip = ip;
        this.port = port;
        this.url = url;
    }

    public ServerException(String message, String ip, int port, String url) {
        super(message);
        this.ip = ip;
        this.port = port;
        this.url = url;
    }

    /**
     * As with Throwable, the message becomes cause.toString() when the cause is not null.
     */
    public ServerException(String ip, int port, String url, Throwable cause) {
        super(cause);
        this.ip = ip;
        this.port = port;
        this.url = url;
    }

    public String toString() {
        return "ip : " + ip + " port : " + port + " url : " + url + " msg : " + this.getMessage();
    }

}
