/*
 * The operate SDK's front class; the gift code dialog tells the game through its listener.
 */
package cn.m4399.operate;

public class SingleOperateCenter {

    /**
     * Told once a gift code is exchanged: the code and the gift's key from the gift server.
     */
    public interface OnGiftCodeValidatedListener {
        void onValidated(String giftCode, String key);
    }
}
