/*
 * Carries one HTTP response as status code, reason message, raw header map and body stream, each
 * set and read through plain accessors. Status starts at 0 and message starts empty until set,
 * while headers and content stay null until set.
 */
package app.http;

import java.io.InputStream;
import java.util.HashMap;

public class HttpResponse {
    private HashMap headers;
    private String message = "";
    private InputStream content;
    private int statusCode =0;

    public HashMap getHeaders() {
        return headers;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getContent() {
        return content;
    }


    public void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }
}
