package cn.m4399.ad.api;

/**
 * The media (app) that shows the ads, known to the ad server by its key.
 */
public class AdMedia {
    public enum Type {
        App
    }

    private Type type = Type.App;
    private String key;

    public AdMedia withType(Type type) {
        this.type = type;
        return this;
    }

    public AdMedia withKey(String key) {
        this.key = key;
        return this;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
