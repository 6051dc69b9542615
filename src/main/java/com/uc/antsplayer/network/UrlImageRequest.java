package com.uc.antsplayer.network;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.security.MessageDigest;

/**
 * An ImageRequest for a server logo whose bytes must match the MD5 the server sent with it
 * (secret); a body with another digest is delivered as an error.
 */
public class UrlImageRequest extends ImageRequest {
    private final String secret;

    public UrlImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                           Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String secret) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.secret = secret;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        if (secret != null && !secret.equalsIgnoreCase(md5(response.data))) {
            return Response.error(new ParseError(response));
        }
        return super.parseNetworkResponse(response);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
