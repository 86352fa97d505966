/*
 * Lets an HttpClient Cookie go through Java serialization by writing eight of its properties by
 * hand. Both cookie fields are transient, so only what writeObject emits is stored. readObject
 * rebuilds a BasicClientCookie from that data, and getCookie returns the rebuilt copy when
 * present, else the wrapped original.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie 的序列化句柄，扩展 Serializable。
 */
public class SerializableCookie implements Serializable {
    /**
     * Kept fixed so streams written earlier still match this class when read.
     */
    private static final long serialVersionUID = 6374381828722046732L;
    private transient final org.apache.http.cookie.Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * 反序列化读取该对象，需要与 writeObject 方法保持顺序一致
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();

        clientCookie = new BasicClientCookie(name, value);
        // The remaining reads follow the write order: comment, domain, expiry, path, then the int
        // version and the boolean secure flag.
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setExpiryDate((Date) in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }

    /**
     * 序列化对象 Cookie 某些成员变量，注意顺序需要与读出时保持一致
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    public Cookie getCookie() {
        // After deserialization the final cookie field is null, because transient fields are not
        // restored, so the rebuilt clientCookie is returned.
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }
}
