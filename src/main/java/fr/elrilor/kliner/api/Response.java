/*
 * Result of one call: the raw body, the status code, and an optional parsed object in data.
 */
package fr.elrilor.kliner.api;

public class Response {
    public String body;
    public int statusCode;
    public Object data;

    public Response(String body, int statusCode){
        this.body = body;
        this.statusCode = statusCode;
    }
}
