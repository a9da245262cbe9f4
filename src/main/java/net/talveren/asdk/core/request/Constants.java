/*
 * Request options shared by the request classes. OAUTH_TYPE decides whether GreeRequest signs a
 * connection.
 */
package net.talveren.asdk.core.request;

public class Constants {

    /**
     * _NONE sends a request unsigned, _3_LEGGED signs it with the consumer and the user's access
     * token.
     */
    public enum OAUTH_TYPE {
        _NONE, _3_LEGGED
    }
}
