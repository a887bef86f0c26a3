/*
 * Holder for one API call that ApiRequests passes to ApiTask: an integer method code, a path, a
 * body, and either a file or optional headers and query parameters. The no-argument form leaves
 * every field null and method 0.
 */
package fr.elrilor.kliner.api;

import java.io.File;
import java.util.Map;

public class Request {
    public String body;
    public Map<String,String> headers;
    public int method;
    public String path;
    public File file;
    public Map<String,String> queryParams;

    public Request(){

    }

    /**
     * File form: headers and queryParams stay null.
     */
    public Request(int method, String path, String body, File file){
        this.body = body;
        this.path = path;
        this.method = method;
        this.file = file;
    }

    public Request(int method, String path, String body, Map<String,String> headers, Map<String,String> queryParams){
        this.body = body;
        this.path = path;
        this.headers = headers;
        this.method = method;
        this.queryParams = queryParams;
    }
}
