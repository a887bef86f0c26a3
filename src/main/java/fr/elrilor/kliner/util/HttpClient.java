/*
 * Sends HTTP requests to the API and wraps each reply in a Response built from the status code and
 * the body text. Relative paths are appended to BASE_URL; only executeGet takes a full URL. Every
 * request method configures an HttpURLConnection, writes any body, and ends in readResponse, which
 * blocks for the status code and then reads the success or error stream. Authenticated calls put
 * the token as given into the Authorization header and add X-DEVICE: android.
 */
package fr.elrilor.kliner.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import fr.elrilor.kliner.api.Response;

public class HttpClient {

    /**
     * The "kliner.api.url" system property is read once, when the class is initialised, so setting
     * it later has no effect.
     */
    private static final String BASE_URL = System.getProperty("kliner.api.url", "https://api.myapp.example/v1/");

    /**
     * Posts the photo as a multipart/form-data body with one part named "avatar". The part header,
     * the raw file bytes and the closing boundary are written by hand, in that order.
     */
    public static Response uploadAvatar(File photo, String
            authToken) throws IOException {
        HttpURLConnection httpUrlConnection = null;
        URL url = null;
        try {
            url = new URL(BASE_URL + "client/avatar");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            httpUrlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setDoOutput(true);
        try {
            httpUrlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // Uses CRLF line endings. The part starts with "--" plus the boundary, and the body ends
        // with "--", the boundary and "--"; this boundary must match the one declared in
        // Content-Type below.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
        httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
        httpUrlConnection.setRequestProperty(
                "Content-Type", "multipart/form-data;boundary=" + boundary);
        httpUrlConnection.setRequestProperty("Authorization", authToken);
        httpUrlConnection.setRequestProperty("X-DEVICE", "android");
        DataOutputStream request = null;
        try {
            request = new DataOutputStream(
                    httpUrlConnection.getOutputStream());
            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; name=\"avatar\";filename=\""
                    + photo.getName() + "\"" + lineEnd);
            request.writeBytes(lineEnd);

        } catch (IOException e) {
            e.printStackTrace();
            // Failures while writing the part header are logged and then rethrown, so the caller
            // still receives the IOException.
            throw e;
        }


        FileInputStream inputStream = new FileInputStream(photo);

        int bytesRead;
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        // read file and write it into form...
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            request.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        request.writeBytes(lineEnd);
        request.writeBytes(twoHyphens + boundary + twoHyphens
                + lineEnd);
        request.flush();
        request.close();

        return readResponse(httpUrlConnection);
    }


    /**
     * Uses the URL exactly as given, without BASE_URL, and adds no Authorization or X-DEVICE
     * header.
     */
    public static Response executeGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();


        return readResponse(conn);
    }

    public static Response postJson(String url, String json, String authentication) throws IOException {
        return postWithContentType(url, json, authentication, "application/json");
    }

    public static Response postWithContentType(String url, String body, String authentication, String contentType) throws IOException {
        // The cast requires the final URL to be HTTPS; an http base URL makes it throw
        // ClassCastException.
        HttpURLConnection conn = (HttpsURLConnection) new URL(BASE_URL + url).openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);

        if (authentication != null) {
            conn.setRequestProperty("Authorization", authentication);
        }
        conn.setRequestProperty("X-DEVICE", "android");

        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes());
        os.flush();
        os.close();

        return readResponse(conn);
    }


    public static Response getWithAuthorization(String url, String auth,Map<String, String> params,Map<String, String> headers) throws IOException {
        // When the caller passes a headers map, Authorization and X-DEVICE are written into that
        // same map.
        if (headers==null)headers = new HashMap<>();
        headers.put("Authorization",auth);
        headers.put("X-DEVICE", "android");
        return HttpClient.get(url,params,headers);
    }

    public static Response get(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        url = BASE_URL + url;

        URL conUrl;
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                // Values are URL-encoded but keys are appended as they are; for example, {q: "a
                // b"} gives "?q=a+b". Entries are joined with '&' in the map's iteration order.
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
            }
            conUrl = new URL(url + "?" + builder.toString());
        } else {
            conUrl = new URL(url);
        }

        HttpURLConnection conn = (HttpURLConnection) conUrl.openConnection();

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        return readResponse(conn);
    }

    public static Response readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        return readBody(conn, code);

    }

    private static Response readBody(HttpURLConnection conn, int code) throws IOException {
        // Codes below 400 are read from the input stream and all others from the error stream;
        // when that stream is null, the body is an empty string.
        InputStream is = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
        if (is == null) return new Response("", code);

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        String body = "";

        while (true) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            // Lines are joined without their line breaks, so a multi-line body arrives as one
            // line.
            body += line;
        }
        reader.close();
        return new Response(body, code);
    }

    public static Response postForm(String url, String parameters, String authentication) throws IOException {
        return postWithContentType(url, parameters, authentication, "application/x-www-form-urlencoded");
    }

    public static Response put(String url, String json, String authentication) throws IOException {
        return putJson(url, json, authentication);
    }

    public static Response putJson(String url, String json, String authentication) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json");

        if (authentication != null) {
            conn.setRequestProperty("Authorization", authentication);
        }
        conn.setRequestProperty("X-DEVICE", "android");

        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes());
        os.flush();
        os.close();

        return readResponse(conn);
    }

    /**
     * Sends DELETE with a JSON body written the same way as putJson, so json must not be null.
     */
    public static Response delete(String url, String json, String authentication) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Content-Type", "application/json");

        if (authentication != null) {
            conn.setRequestProperty("Authorization", authentication);
        }
        conn.setRequestProperty("X-DEVICE", "android");

        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes());
        os.flush();
        os.close();

        return readResponse(conn);
    }


}
