/*
 * Lets an OkHttp Cookie, which is not Serializable, be stored with Java serialization. writeObject
 * writes its fields by hand, and readObject rebuilds a new Cookie from them, which getCookies then
 * prefers.
 */
package com.minovex.restful.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

class SerializableHttpCookies implements Serializable {

    /**
     * The field is final and transient, so after deserialization it stays null and only
     * decodedCookie holds the value.
     */
    private final transient Cookie cookie;

    private transient Cookie decodedCookie;

    SerializableHttpCookies(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Prefers the rebuilt cookie, so this works both for instances made by the constructor and for
     * those read back from a stream.
     */
    Cookie getCookies() {
        Cookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }

    /**
     * Writes nine values in a fixed order that readObject must mirror exactly. Changing either
     * side alone misreads every stored cookie.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // the persistent flag is read but not used by the builder
        in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // hostOnly decides whether the domain is rebuilt as host-only or as a domain cookie that
        // also matches subdomains.
        if (hostOnly) {
            builder = builder.hostOnlyDomain(domain);
        } else {
            builder = builder.domain(domain);
        }
        builder = builder.path(path);
        if (secure) {
            builder = builder.secure();
        }
        if (httpOnly) {
            builder = builder.httpOnly();
        }

        decodedCookie = builder.build();
    }
}
