package com.seldeno.next.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * Carries an OkHttp Cookie through Java serialization. Both fields are transient, so all cookie
 * data moves only through writeObject and readObject.
 */
public class SerializableOkHttpCookies implements Serializable {
    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        // After deserialization the final field is null, so the rebuilt cookie is returned
        // whenever it exists.
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }


    /**
     * 自定义序列化
     *
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        //写入网络请求的cookie name
        out.writeObject(cookies.name());
        // Fields are positional, so readObject must read them in exactly this order and with these
        // types.
        out.writeObject(cookies.value());
        //写入 Cookie 的过期时间，必选。
        out.writeLong(this.cookies.expiresAt());
        //写入 Cookie 的域。
        out.writeObject(cookies.domain());
        //写入 Cookie 的路径。
        out.writeObject(cookies.path());
        //写入是否仅在 https 中使用
        out.writeBoolean(this.cookies.secure());
        //写入是否不允许 js 操作 Cookie
        out.writeBoolean(this.cookies.httpOnly());
        //写入是否仅作用于与该域名精确相等的情况，而不匹配子域名。
        out.writeBoolean(this.cookies.hostOnly());
        //写入是否是长期的、持久的 Cookie，处于 Session 会话中的值为 false。
        out.writeBoolean(this.cookies.persistent());
    }

    /**
     * 自定义反序列化
     *
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        //读取网络请求的cookie name
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        //读取 Cookie 的过期时间
        long expiresAt = in.readLong();
        //读取 Cookie 的域。
        String domain = (String) in.readObject();
        //读取 Cookie 的路径。
        String path = (String) in.readObject();
        //读取是否仅在 https 中使用
        boolean secure = in.readBoolean();
        // value 中是否不允许 js 操作 Cookie
        boolean httpOnly = in.readBoolean();
        //读取是否仅作用于与该域名精确相等的情况，而不匹配子域名
        boolean hostOnly = in.readBoolean();
        //读取是否持久，构建时不使用
        in.readBoolean();
        //构建者模式
        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name).value(value).expiresAt(expiresAt);
        // The builder has no hostOnly setter. Choosing hostOnlyDomain or domain is what restores
        // that flag.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);

        // secure() and httpOnly() can only set a flag to true, so a false value is kept by
        // skipping the call.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        clientCookies = builder.build();
    }

}
