package com.taltavik.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The game's web calls: pages the device opens, and the score request to the studio's server.
 */
public final class WebUtils
{
    /**
     * Asks the device to open the url, with the score passed along as its query.
     */
    public static void openUrl(final int score, final String url) {
        try {
            // The url must carry no query yet, since "?score=" is appended.
            GameMIDlet.instance.platformRequest(url + "?score=" + score);
        }
        catch (ConnectionNotFoundException e) {
            System.out.println("errorOpenUrl->" + url + ":" + e);
        }
    }

    /**
     * Sends uuid, name and score to url by HTTP GET and returns the reply body, or null when the
     * request fails or the server does not answer 200.
     */
    public static String submitScore(final String url, final String uuid, final String name, final String score) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            // Each value is encoded; the url itself is used as given. This blocks the calling
            // thread until the server answers.
            connection = (HttpConnection) Connector.open(url + "?uuid=" + encode(uuid) + "&name=" + encode(name) + "&score=" + encode(score));
            // Asking for the response code sends the request.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[512];
            // Reads 512 bytes at a time until end of stream, so a reply without a length is still
            // read in full.
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                body.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever type the server names.
            return new String(body.toByteArray(), "UTF-8");
        }
        catch (Exception e) {
            System.out.println("errorSubmitScore->" + url + ":" + e);
            return null;
        }
        finally {
            // Stream first, then connection; close errors are ignored so the result stands.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * URL-encodes text as UTF-8; null is sent as the empty text.
     */
    static String encode(final String text) throws IOException {
        final StringBuffer encoded = new StringBuffer();
        final byte[] bytes = text == null ? new byte[0] : text.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; ++i) {
            final int b = bytes[i] & 0xFF;
            // Only these bytes pass as they are; every other byte, multibyte UTF-8 included,
            // becomes %XX, so a space becomes %20 and "é" %C3%A9.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                encoded.append((char) b);
            }
            else {
                // High nibble, then low nibble, in uppercase hex: byte 0x2F gives "%2F".
                encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return encoded.toString();
    }
}
