package com.xiaomi.shop.request;

import android.text.TextUtils;

public final class ExtendedAuthToken {

    public final String authToken;
    public final String security;

    private static final String SP = ",";

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    /**
     * Builds an ExtendedAuthToken from an authToken and security token.
     * 
     * @return . A new ExtendedAuthToken holding authToken and security.
     */
    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /**
     * Parses the plaintext as an ExtendedAuthToken
     * 
     * @return . An ExtendedAuthToken if plainText has the form authToken +
     *         listSeparator + security; otherwise null.
     */
    public static ExtendedAuthToken parse(String plainText) {
        if (!TextUtils.isEmpty(plainText)) {
            String[] splits = plainText.split(SP);
            if (splits.length == 2) {
                return new ExtendedAuthToken(splits[0], splits[1]);
            }
        }
        return null;
    }

    /**
     * Returns the plaintext of this ExtendedAuthToken.
     */
    public String toPlain() {
        // Round-trips through parse only when neither part contains a comma and security is
        // non-empty; a null field becomes the text "null".
        return authToken + SP + security;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final ExtendedAuthToken that = (ExtendedAuthToken) o;
        if (authToken != null ? !authToken.equals(that.authToken)
                : that.authToken != null)
            return false;
        return !(security != null ? !security.equals(that.security)
                : that.security != null);
    }

    @Override
    public int hashCode() {
        int result;
        // Uses the same null-safe fields as equals, so equal tokens hash alike.
        result = (authToken != null ? authToken.hashCode() : 0);
        result = 31 * result + (security != null ? security.hashCode() : 0);
        return result;
    }
}
