package com.brirator.framework.base;

import java.util.HashMap;

public class BaseMapParam {

    private HashMap<String, Object> param = null;

    public BaseMapParam() {
        param = new HashMap<>();
    }

    /**
     * 构造参数
     *
     * @param map 参数集合
     */
    public BaseMapParam(HashMap<String, Object> map) {
        if (map != null) {
            param = map;
        } else {
            param = new HashMap<>();
        }
    }

    /**
     * 参数中是否存在
     *
     * @param key 键名
     * @return 是否存在
     */
    public boolean hasKey(String key) {
        synchronized (param) {
            return param.containsKey(key);
        }
    }

    /**
     * 移除参数
     *
     * @param key 键名
     */
    public void removeKey(String key) {
        if (key == null) {
            return;
        }
        synchronized (param) {
            param.remove(key);
        }
    }

    /**
     * 按key获取被保存的对象
     *
     * @param key 键名
     * @return 返回值
     */
    public Object getObject(String key) {
        synchronized (param) {
            return param.get(key);
        }
    }

    /**
     * 按key保存对象
     *
     * @param key           键名
     * @param value         值
     */
    public void putObject(String key, Object value) {
        synchronized (param) {
            param.put(key, value);
        }
    }

    /**
     * 按key获取string，默认""
     *
     * @param key 键名
     * @return 返回值
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * 获取string类型的key的值
     *
     * @param key      键名
     * @param defValue 默认值
     * @return 返回值
     */
    public String getString(String key, String defValue) {
        Object object = param.get(key);
        if (object != null) {
            return object.toString();
        }
        return defValue;
    }

    /**
     * 设置key的值为string
     *
     * @param key   键名
     * @param value 新值
     */
    public void setString(String key, String value) {
        putObject(key, value);
    }

    /**
     * 获取int类型的key的值
     *
     * @param key      键名
     * @param nDefault 默认值
     * @return 返回值
     */
    public int getInt(String key, int nDefault) {
        Object object = getObject(key);
        if (object != null) {
            if (int.class.isAssignableFrom(object.getClass())
                    || Integer.class.isAssignableFrom(object.getClass())) {
                return (int) object;
            } else if (String.class.isAssignableFrom(object.getClass())) {
                try {
                    return Integer.parseInt((String) object);
                } catch (Throwable throwable) {
                }
            } else if (boolean.class.isAssignableFrom(object.getClass())
                    || Boolean.class.isAssignableFrom(object.getClass())) {
                return (boolean) object ? 1 : 0;
            }
        }
        return nDefault;
    }

    /**
     * 设置key的int值
     *
     * @param key   键名
     * @param value 新值
     */
    public void setInt(String key, int value) {
        putObject(key, value);
    }

    /**
     * 获取boolean类型的key的值
     *
     * @param key      键名
     * @param nDefault 默认值
     * @return 返回值
     */
    public boolean getBoolean(String key, boolean nDefault) {
        Object object = getObject(key);
        if (object != null) {
            if (boolean.class.isAssignableFrom(object.getClass())
                    || Boolean.class.isAssignableFrom(object.getClass())) {
                return (boolean) object;
            } else if (String.class.isAssignableFrom(object.getClass())) {
                try {
                    return Boolean.parseBoolean((String) object);
                } catch (Throwable throwable) {
                }
            } else if (int.class.isAssignableFrom(object.getClass())
                    || Integer.class.isAssignableFrom(object.getClass())) {
                return (int) object == 0 ? false : true;
            }
        }
        return nDefault;
    }

    /**
     * 设置key的boolean值
     *
     * @param key   键名
     * @param value 新值
     */
    public void setBoolean(String key, boolean value) {
        putObject(key, value);
    }

}
