/*
 * Mutable pair of an integer code and its text, held in public fields.
 */
package cn.m4399.recharge.model;

/**
 * @文件描述: <p>简单类型封装</p>
 */
public final class CodedText {
    public int code;
    public String text;

    public CodedText(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
