/*
 * Joins a consumer key and secret as key:secret and returns that text Base64-encoded, or an empty
 * string if either caught exception is thrown.
 */
package classutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;

/**
 * Classe utilitaire
 * Permet d'encoder les clés api
 */

public class Encoding
{
    public static String encodeKeys(String consumerKey, String consumerSecret)
    {
        String encodedKeys = null;
        try
        {
            URLEncoder.encode(consumerKey, "UTF-8");
            URLEncoder.encode(consumerSecret, "UTF-8");
            String concatKeys = consumerKey + ":" + consumerSecret;
            // The bytes come from the platform default charset; for example key ab and secret cd
            // give ab:cd, which encodes to YWI6Y2Q=.
            byte[] concatKeysbyte = Base64.encodeBase64(concatKeys.getBytes());
            encodedKeys = new String(concatKeysbyte);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            encodedKeys = "";
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            encodedKeys = "";
        }
        return encodedKeys;
    }
}
